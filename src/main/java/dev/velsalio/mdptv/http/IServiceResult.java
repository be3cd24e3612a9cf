package dev.velsalio.mdptv.http;

/**
 * Status 402 means a network or parse failure; response is empty then.
 */
public interface IServiceResult {
  /*
   * onResponse handler must be implemented at the method call.
   * onResponse(status,response): on status 200 the response is the JSONObject in string format,
   * otherwise it is empty.
   */
  void onResponse(int status, String response);
}
