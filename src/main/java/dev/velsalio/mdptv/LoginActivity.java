/*
 * Shows a login code and its QR image fetched from the server, then waits on a realtime channel
 * named after that code for a message carrying a user id. The id and code are posted to the login
 * endpoint, and the returned session and profile values are written through Bank.editor. The user
 * is then marked online in Firebase and MainActivity opens. Control runs onCreate, initLogin,
 * doVolley type 0, volleyResult case 0, connectAbly, then a message, login, doVolley type 1,
 * volleyResult case 1. The static secretCode and userID carry the code and id between these steps.
 * A failed request shows a Refresh dialog that restarts the screen through reload.
 */
package dev.velsalio.mdptv;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.matchdaypass.live.R;

import dev.velsalio.mdptv.Utils.Helper;
import dev.velsalio.mdptv.Utils.HelperListener;

import io.ably.lib.realtime.AblyRealtime;
import io.ably.lib.realtime.Channel;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.Message;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Static, so each value outlives the instance that set it: secretCode comes from the type 0
     * response and userID from the realtime message, and login() reads both.
     */
    public static String secretCode = "", userID = "";
    /**
     * One realtime client shared by every instance; initAbly closes the previous one, so a
     * reloaded screen does not leave an older connection open.
     */
    static AblyRealtime realtime;
    Toolbar toolbar;
    TextView secretCodeView;
    ImageView qrCode;
    ProgressDialog loading;
    Channel channel;
    AlertDialog alert;
    /**
     * Together with alert being null, this flag lets the watch show at most one "Server not
     * responding" dialog at a time.
     */
    boolean internetNotAvail = false;
    private FirebaseAuth mAuth;

    /**
     * Closes the shared realtime client and replaces it on every call.
     */
    private static void initAbly() throws AblyException {
        if (realtime != null) realtime.close();
        realtime = new AblyRealtime(Constant.ABLY_KEY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        secretCodeView = findViewById(R.id.secretCode);
        toolbar = findViewById(R.id.toolbar);
        qrCode = findViewById(R.id.qrCode);

        secretCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }

        });
        setSupportActionBar(toolbar);

        loading = new ProgressDialog(this);

        initLogin();
        // connectivity watch is switched off
        int pingCheck = 0;
        if (pingCheck != 0) {
            Helper.load(this).checkRapidly(20000).withListener(new HelperListener() {
                @Override
                public void isAvail() {
                    if (internetNotAvail && alert != null) {
                        alert.dismiss();
                        alert = null;
                        reload();
                    }
                }

                @Override
                public void notAvail() {
                    if (!internetNotAvail && alert == null) {
                        internetNotAvail = true;
                        alert = makeAlert(LoginActivity.this, "Server not responding! Please try again...", "Refresh", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                reload();
                            }
                        }).show();
                    }
                }
            }).check();
        }
    }

    /**
     * Returns the builder, not a dialog; callers call show() on it and keep the dialog it returns.
     * The dialog cannot be cancelled, so its button is the only way out. The button turns black
     * while it has focus and appRed otherwise, which marks it when moving by focus.
     */
    private AlertDialog.Builder makeAlert(Context context, String description, String buttonText, View.OnClickListener btnListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
        alert.setView(view);
        TextView text = view.findViewById(R.id.alertText);
        final Button btn = view.findViewById(R.id.alertButton);
        text.setText(description);
        btn.setText(buttonText);
        btn.setOnClickListener(btnListener);
        btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    btn.setBackgroundColor(getBaseContext().getResources().getColor(R.color.black));
                } else {
                    btn.setBackgroundColor(getBaseContext().getResources().getColor(R.color.appRed));
                }
            }
        });
        alert.setCancelable(false);
        alert.create();
        return alert;
    }

    /**
     * Restarts this screen with its own intent and no transition animations; the new instance runs
     * onCreate again and so fetches a fresh code, while this one's onDestroy unsubscribes from the
     * old channel.
     */
    public void reload() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (alert != null) {
            alert.dismiss();
            alert = null;
        }
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
        // A code of a closed screen no longer logs in.
        if (channel != null) {
            channel.unsubscribe();
        }
    }

    /**
     * The progress dialog stays up until the code response arrives (case 0) or a request fails. An
     * AblyException is only printed, so the code request is still sent.
     */
    private void initLogin() {
        loading.show();
        try {
            initAbly();
        } catch (AblyException e) {
            e.printStackTrace();
        }
        getSecretCode();
    }

    private void getSecretCode() {
        HashMap<String, String> sendMap = new HashMap<>();
        sendMap.put("any_var", "any_val");
        // Type 0 sends the response to the first case of volleyResult.
        doVolley(Constant.API_GET_SECRET_CODE, sendMap, 0, 0);
    }

    private void connectAbly() {
        // The channel name joins a fixed prefix and the current code, e.g. code "AB12" gives
        // "tv-login-AB12", so this must run only after secretCode is set.
        channel = realtime.channels.get("tv-login-" + secretCode);
        try {
            channel.subscribe("user-links-device", new Channel.MessageListener() {
                @Override
                public void onMessage(final Message messages) {
                    // Strips the JSON text down to the bare value: {"user_id":"42"} loses the
                    // quoted key, then the colons, quotes and braces, leaving 42. Any other key in
                    // the data would stay in the result.
                    final String user_id = ((String.valueOf(messages.data).trim()).replace("\"user_id\"", "")).replace(":", "").replace("\"", "").replace("{", "").replace("}", "");
                    // The message callback may come on the client's own thread; login() shows the
                    // progress dialog, so it is posted to the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            userID = user_id;
                            login();
                        }
                    });
                }
            });
        } catch (AblyException e) {
            e.printStackTrace();
            Log.e("rrLOG", e.errorInfo.message);
        }
    }

    /**
     * Posts the id from the message together with the code this screen showed; type 1 sends the
     * response to the second case of volleyResult.
     */
    private void login() {
        loading.show();
        HashMap<String, String> sendMap = new HashMap<>();
        sendMap.put("user_id", userID);
        sendMap.put("secret_code", secretCode);
        doVolley(Constant.API_TV_LOGIN, sendMap, 1, 0);
    }

    /**
     * Finishing after starting MainActivity keeps the login screen out of the back stack.
     */
    private void startActivity() {
        loading.dismiss();
        startActivity(new Intent(LoginActivity.this, MainActivity.class));
        LoginActivity.this.finish();
    }

    /**
     * Shows the non-cancelable "Session Expired!" dialog; its button starts a new LoginActivity,
     * which requests a new code, and closes this one.
     */
    private void logout() {
        makeAlert(LoginActivity.this, "Session Expired!", "Login Again", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, LoginActivity.class));
                LoginActivity.this.finish();
            }
        }).show();
    }

    /**
     * Type 0 handles the code response and type 1 the login response; any other type does nothing.
     * A missing key or non-JSON text throws JSONException, which doVolley catches and logs, so
     * nothing further happens on screen.
     */
    private void volleyResult(String response, int type, int extra) throws JSONException {
        switch (type) {
            case 0: {
                JSONObject object = new JSONObject(response);
                // getString returns the status as text, so it is compared with the string "200";
                // any other value shows the expired-session dialog.
                if (!object.getString("status").equals("200")) {
                    logout();
                    break;
                }
                secretCode = object.getString("secret_code");
                secretCodeView.setText(secretCode);

                // Skipping both the disk and memory cache makes Glide fetch the image each time,
                // even when a new code comes with the same URL.
                Glide.with(this)
                        .load(object.getString("qr_code_url"))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(qrCode);

                loading.dismiss();
                // Subscribing only after secretCode is set makes the channel name match the code
                // on screen.
                connectAbly();
                break;
            }
            case 1: {
                JSONObject obj = new JSONObject(response);
                if (!obj.getString("status").equals("200")) {
                    logout();
                    break;
                }
                // Each value is committed on its own, so a key missing further down throws after
                // the earlier values are already stored, and before getLogin and startActivity
                // run.
                Bank.editor.putString(Constant.PREF_SESSION, obj.getString("session_token")).commit();
                Bank.editor.putString(Constant.PREF_USERID, obj.getString("user_id")).commit();
                Bank.editor.putString(Constant.PREF_USERNAME, obj.getJSONObject("user_profile").getString("name")).commit();
                Bank.editor.putString(Constant.PREF_USEREMAIL, obj.getJSONObject("user_profile").getString("email")).commit();
                Bank.editor.putString(Constant.PREF_USERHASH, obj.getJSONObject("user_profile").getString("user_hash")).commit();
                Bank.editor.putString(Constant.PREF_STOPVIEW, obj.getString("stop_timer")).commit();
                getLogin(obj.getJSONObject("user_profile").getString("email"));
                startActivity();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sends params as the form body of a POST and passes the text response with its type to
     * volleyResult. Caching is off, so every call goes to the server.
     */
    private void doVolley(final String url, final Map<String, String> params, final int type, final int extra) {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (url.contains(Constant.API_TV_LOGIN)) {
                        // A login response that is not JSON throws here, before volleyResult
                        // writes any preference.
                        new JSONObject(response).optJSONObject("user_profile");
                    }
                    volleyResult(response, type, extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("rrLOG", e.getMessage());
                }
            }
        }, new ErrorListener(LoginActivity.this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("rrLOG", String.valueOf(error.getMessage()));
                // A closed screen shows nothing; an open one offers to load again.
                if (loading == null) return;
                // loading becomes null only in onDestroy, which is what the check above relies on.
                loading.dismiss();
                // Kept in alert so onDestroy can dismiss it if the screen closes while it is
                // shown.
                alert = makeAlert(LoginActivity.this, "Server not responding! Please try again...", "Refresh", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        reload();
                    }
                }).show();
            }

            @Override
            public void responsePreparation() {

            }

            @Override
            public void clientErrors(int error) {
                // Only 400 and 401 get an extra error log; every code is logged at verbose level.
                Log.v("Error message", String.valueOf(error));
                switch (error) {
                    case 400:
                        Log.e("rrLOG", "error 400");
                        break;
                    case 401:
                        Log.e("rrLOG", "error 401");
                        break;
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads these as the form fields of the POST body.
                return params;
            }
        };
        request.setShouldCache(false);
        // Every attempt uses a fixed 60,000 ms timeout, with up to 5 retries.
        request.setRetryPolicy(new RetryPolicy() {
            int retries = 0;

            @Override
            public int getCurrentTimeout() {
                return 60000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 5;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // After 5 retries the error goes to the error listener.
                if (++retries > getCurrentRetryCount()) throw error;
            }
        });
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    @Override
    public void onBackPressed() {
        // Finishing runs onDestroy, which unsubscribes from the login channel.
        finish();
    }

    public void getLogin(String uemail) {
        String uid = uemail.replaceAll("\\.", "~");
        DatabaseReference userStatus = FirebaseDatabase.getInstance().getReference("users/" + uid + "/status");
        userStatus.setValue("online");
        // The server writes "offline" when this client's connection drops, so status follows the
        // connection after this call.
        userStatus.onDisconnect().setValue("offline");
        DatabaseReference userName = FirebaseDatabase.getInstance().getReference("users/" + uid + "/username");
        // Stored as "email:address", with an empty address part when getIPAddress finds none.
        userName.setValue(uemail + ":" + getIPAddress(true));
    }

    /**
     * Returns the first non-loopback address of the wanted family, scanning interfaces and their
     * addresses in the order the system lists them. A ':' marks IPv6. An IPv6 address loses its
     * zone and is upper-cased: "fe80::1%wlan0" gives "FE80::1". No match, or any exception, gives
     * "".
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
