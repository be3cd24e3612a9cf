/*
 * Fetches a URL through HttpUtil with empty request parameters and reports the outcome to an
 * IServiceResult callback. A successful response is parsed as JSON and its status field is passed
 * on, with the raw body only for 200. A network failure and an unparseable body are both reported
 * as 402 with an empty string.
 */
package dev.velsalio.mdptv.http;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ServiceManager {

  public static void getResult(String url, final IServiceResult caller) {
    RequestParams param=new RequestParams();
    HttpUtil.get(url, param, new AsyncHttpResponseHandler() {
      @Override
      public void onSuccess(String content) {
        Log.i("ResultParamGetuser==",content);
        try {
          JSONObject json=new JSONObject(content);
          // The status comes from the JSON body, not the HTTP code; values other than 200, 401 and
          // 400 are passed on with an empty result.
          int resultCode=json.getInt("status");
          if (resultCode==200) {
            caller.onResponse(200,content);
          }
          else if(resultCode==401) {
            caller.onResponse(401,"");
          }
          else if(resultCode==400) {
            caller.onResponse(400,"");
          }
          else {
            caller.onResponse(resultCode,"");
          }
        } catch (Exception e) {
          e.printStackTrace();
          // Also reached when the body is not JSON or has no integer status field, so this 402 is
          // not a value the server sent.
          caller.onResponse(402,"");
        }
      }

      @Override
      public void onFailure(Throwable throwable) {
        caller.onResponse(402,"");
      }

      @Override
      public void onFinish() {

      }
    });
  }

}
