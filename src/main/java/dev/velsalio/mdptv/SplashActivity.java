/*
 * Decides at launch whether a stored session is still valid and routes to MainActivity or
 * LoginActivity. It reads the user id, session token and email through Bank.manager, checks once
 * for an active network and for a reply from google.com, and turns each matching indicator white
 * on success. With both id and token present, a timer posts checkSession every 10 seconds. A
 * status of 200 leads through startActivity to MainActivity, and any other answer leads through
 * doLogin to LoginActivity. Without an id or token the screen goes straight to doLogin. Both paths
 * wait for a Helper check, stop the timer and end the Helper loop before leaving.
 */
package dev.velsalio.mdptv;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.matchdaypass.live.R;

import dev.velsalio.mdptv.Utils.Helper;
import dev.velsalio.mdptv.Utils.HelperListener;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    Toolbar toolbar;
    TextView status;
    Button retry;
    /**
     * Null means the value was never stored; the id and token decide whether the session is
     * checked or login is shown.
     */
    String userID = null, sessionToken = null, userEmail = null;
    /**
     * Counts session ticks; from the second tick on, the status reads "Retry...". It is static and
     * nothing here resets it, so the count carries across splash instances in one process.
     */
    public static int retrycnt = 0;
    Timer timer;
    /**
     * Indicators for the network, google.com and server checks; each turns white only when its own
     * check passes.
     */
    TextView txtinternet, txtgoogle, txtserver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        toolbar = findViewById(R.id.toolbar);
        status = findViewById(R.id.splashStatus);
        retry = findViewById(R.id.splashRetry);

        txtinternet = findViewById(R.id.cinternet);
        txtserver = findViewById(R.id.cserver);
        txtgoogle = findViewById(R.id.cgoogle);

        setSupportActionBar(toolbar);

        userID = Bank.manager.getString(Constant.PREF_USERID, null);
        sessionToken = Bank.manager.getString(Constant.PREF_SESSION, null);
        userEmail = Bank.manager.getString(Constant.PREF_USEREMAIL, null);

        checkNetwork();
        testURL();
        if (userID != null && sessionToken != null) {
            timer = new Timer();
            // The first check runs at once, then every 10,000 ms until startActivity or doLogin cancels the
            // timer. Ticks run on the timer thread, so UI work is posted to the main thread.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            retrycnt++;
                            if (retrycnt > 1) {
                                status.setText("Retry...");
                            }
                            checkSession();
                        }
                    });

                }
            }, 0, 10000);


        } else {
            doLogin();
        }
    }

    /**
     * A single check at launch. When there is no active or connected network, the indicator keeps
     * its layout color and nothing else changes.
     */
    private void checkNetwork() {
        final ConnectivityManager mgr = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo netInfo = mgr.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected()) {
            txtinternet.setTextColor(Color.WHITE);
        }
    }

    /**
     * Same as LoginActivity.getLogin: marks the user online under the email with dots turned to
     * '~', with "offline" set for disconnect, and stores "email:address".
     */
    public void getLogin(String uemail) {
        String uid = uemail.replaceAll("\\.", "~");
        DatabaseReference userStatus = FirebaseDatabase.getInstance().getReference("users/" + uid + "/status");
        userStatus.setValue("online");
        userStatus.onDisconnect().setValue("offline");
        DatabaseReference userName = FirebaseDatabase.getInstance().getReference("users/" + uid + "/username");
        userName.setValue(uemail + ":" + getIPAddress(true));
    }

    /**
     * Same as LoginActivity.getIPAddress: the first non-loopback address of the wanted family,
     * IPv6 without its zone and upper-cased, or "" on no match or error.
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

    /**
     * A reachability probe only: success turns the google indicator white, failure is only logged,
     * and neither affects which screen opens next.
     */
    public void testURL() {

        String strUrl = "https://google.com";

        final StringRequest request = new StringRequest(Request.Method.GET, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                txtgoogle.setTextColor(Color.WHITE);
            }
        }, new ErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("rrLOG", String.valueOf(error.getMessage()));
            }

            @Override
            public void responsePreparation() {

            }

            @Override
            public void clientErrors(int error) {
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
        });
        request.setShouldCache(false);
        // Same policy as in LoginActivity: each attempt waits 60,000 ms, and the sixth failure
        // goes to the error listener.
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

    /**
     * Posts the stored id and token. A status of 200 turns the server indicator white and goes on
     * to startActivity. Any other status, or a reply without an integer status, goes to doLogin. A
     * network error is only logged, and the next timer tick sends the check again.
     */
    private void checkSession() {
        AndroidNetworking.post(Constant.API_CHECK_SESSION)
                .addBodyParameter("user_id", userID)
                .addBodyParameter("session_token", sessionToken)
                .setTag("checkSession")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("status") == 200) {
                                txtserver.setTextColor(Color.WHITE);
                                startActivity();
                            } else {
                                doLogin();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            doLogin();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.e("rrLOG", anError.getErrorDetail());
                    }
                });
    }

    /**
     * Waits for the Helper check to report availability before opening LoginActivity; notAvail
     * does nothing, so the screen stays put until isAvail fires.
     */
    void doLogin() {
        Helper.load(this).checkWithTimerWithUI(5000, 2, status, retry).withListener(new HelperListener() {
            @Override
            public void isAvail() {
                // Cancelling first stops further session checks from firing once this screen is
                // leaving.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                // Ends this screen's check loop before the next screen's Helper takes its place.
                Helper.onActivityDestroy();
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                SplashActivity.this.finish();
            }

            @Override
            public void notAvail() {
            }
        }).check();
    }

    /**
     * Follows doLogin's pattern but marks the user online in Firebase with the stored email and
     * opens MainActivity instead.
     */
    void startActivity() {
        Helper.load(this).checkWithTimerWithUI(5000, 2, status, retry).withListener(new HelperListener() {
            @Override
            public void isAvail() {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                getLogin(userEmail);
                Helper.onActivityDestroy();
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                SplashActivity.this.finish();
            }

            @Override
            public void notAvail() {
            }
        }).check();
    }

    /**
     * Stops the check loop when the splash stops without leaving. Once it is finishing, its loop
     * has ended already and the latest Helper is the next screen's, which must keep running.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isFinishing()) Helper.onActivityDestroy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers a destroy that is not a finish, such as when the system recreates the screen; on
        // a finish the loop has already ended in isAvail.
        if (!isFinishing()) Helper.onActivityDestroy();
    }
}
