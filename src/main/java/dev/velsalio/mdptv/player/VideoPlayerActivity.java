/*
 * Plays a live stream taken from the launching intent's url extra and watches over the viewing
 * session while it plays. onCreate first loads the stored user values into static fields, then
 * starts its background work: a per-minute tick that asks the viewer whether they are still
 * watching, a ten-minute subscription check that closes the player unless the server answers
 * status 200, one watch-session post, and an Ably subscription on a channel keyed by the session
 * token that stops playback and shows the server's message. It also records the started channel
 * and quality under the user's node in Firebase. onDestroy cancels both timers, leaves the channel
 * and releases the player.
 */
package dev.velsalio.mdptv.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Button;

import cn.nodemedia.NodePlayer;
import cn.nodemedia.NodePlayerDelegate;
import cn.nodemedia.NodePlayerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.matchdaypass.live.R;

import dev.velsalio.mdptv.Application;
import dev.velsalio.mdptv.Bank;
import dev.velsalio.mdptv.Constant;

import io.ably.lib.realtime.AblyRealtime;
import io.ably.lib.realtime.Channel;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.Message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerActivity extends AppCompatActivity implements NodePlayerDelegate {
    NodePlayer np;
    String channel="1",hdsd="", playUrlText = "", messageExceeded = "";
    Timer timer, subscriptionTimer;
    Channel ablychannel;
    /**
     * Shared by every instance of this activity; initAbly closes and replaces it each time a
     * player is created.
     */
    static AblyRealtime realtime;
    /**
     * Filled from stored preferences by withdrawFromBank; being static, they are shared across
     * player instances and each new onCreate overwrites them.
     */
    static String userID=null,sessionToken = null, userName = null, userEmail = null, userHash = null, stopView = null;

    /**
     * Counts minute ticks since onCreate; the timer's first run has no delay, so this is already 1
     * right after start.
     */
    public int cnt = 0;
    /**
     * Runs on the UI thread. Shows the keep-watching prompt every stopView minutes, or every 120
     * when none is stored: with stopView "30" the prompt appears at ticks 30, 60, 90 and so on.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            cnt++;
            int intstopview = 120;
            if (stopView != null) {
                intstopview = Integer.parseInt(stopView);
            }
            if (cnt % intstopview == 0) {
                showCounterDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_player_demo);
        cnt = 0;
        timer = new Timer();
        timer.schedule(new TimerTask()				// call Timer_Tick every minute
        {
            @Override
            public void run()
            {
                TimerMethod();
            }
        }, 0, 60000);
        np = new NodePlayer(this);
        NodePlayerView npv = findViewById(R.id.live_player_view);
        npv.setRenderType(NodePlayerView.RenderType.SURFACEVIEW);
        npv.setUIViewContentMode(NodePlayerView.UIViewContentMode.ScaleAspectFit);

        // Must come before init and the two network calls, because the Ably channel name uses
        // sessionToken and both requests send userID.
        withdrawFromBank();
        init();
        remainedSubscription();
        submitWatchSessionToDB();

        // The view, delegate, buffer settings and input URL are all set before np.start().
        np.setPlayerView(npv);
        np.setNodePlayerDelegate(this);
        np.setHWEnable(true);
        Intent intent = getIntent();
        np.setBufferTime(500);
        np.setMaxBufferTime(1000);
        String playUrl = intent.getStringExtra("url");
        playUrlText = intent.getStringExtra("url");
        np.setInputUrl(playUrl);
        // channel and hdsd have to be read before setChannelData, which writes both to Firebase.
        channel = intent.getStringExtra("id");
        hdsd = intent.getStringExtra("hdsd");
        np.start();
        setChannelData();
    }

    /**
     * Reads each stored value, using null when a key is absent.
     */
    private void withdrawFromBank() {
        userID = Bank.manager.getString(Constant.PREF_USERID, null);
        userName = Bank.manager.getString(Constant.PREF_USERNAME, null);
        userEmail = Bank.manager.getString(Constant.PREF_USEREMAIL, null);
        userHash = Bank.manager.getString(Constant.PREF_USERHASH, null);
        sessionToken = Bank.manager.getString(Constant.PREF_SESSION, null);
        stopView = Bank.manager.getString(Constant.PREF_STOPVIEW, null);
    }
    /**
     * Clears the stored ID, name, email, hash and session, committing each write at once; the
     * stop-view interval is kept.
     */
    private void setNullBank() {
        Bank.editor.putString(Constant.PREF_USERID, null).commit();
        Bank.editor.putString(Constant.PREF_USERNAME, null).commit();
        Bank.editor.putString(Constant.PREF_USEREMAIL, null).commit();
        Bank.editor.putString(Constant.PREF_USERHASH, null).commit();
        Bank.editor.putString(Constant.PREF_SESSION, null).commit();
    }

    /**
     * Only the status decides the outcome: any value other than 200 closes the player, while
     * network errors and unreadable replies are just logged and playback continues.
     */
    private void remainedSubscription() {
        subscriptionTimer = new Timer();
        // Checks the subscription every ten minutes, starting immediately, until onDestroy.
        subscriptionTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                AndroidNetworking.post(Constant.API_CHECK_SUBSCRIPTION_V3)
                        .addBodyParameter("user_id", userID)
                        .setTag("checkSession")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    int status = response.getInt("status");
                                    if (status == 200) {
                                        // A 200 reply must carry expiredate in yyyy-MM-dd form;
                                        // otherwise the JSONException or ParseException is logged.
                                        String varExpire = response.getString("expiredate");
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                        dateFormat.parse(varExpire);
                                    } else {
                                        finish();
                                    }
                                } catch (JSONException | ParseException e) {
                                    e.printStackTrace();
                                    Log.e("playertimer", e.getMessage());
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                Log.e("playertimer", anError.getErrorDetail());
                            }
                        });
            }
        }, 0, 600000);    //ten minutes
    }

    /**
     * Posts the watch session at once and then every three minutes, on a Timer of its own.
     */
    private void submitWatchSession(){
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                submitWatchSessionToDB();
            }
        }, 0, 180000);    //three minutes
    }
    /**
     * Sends the user ID, session token and platform "TV"; the reply body is ignored and only
     * errors are logged.
     */
    private void submitWatchSessionToDB(){
        AndroidNetworking.post(Constant.SUBMIT_WATCH_SESSION)
                .addBodyParameter("user_id", userID)
                .addBodyParameter("session_token", sessionToken)
                .addBodyParameter("platform", "TV")
                .setTag("submitSession")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                    @Override
                    public void onError(ANError anError) {
                        Log.e("ablySourceLogoutAbly", anError.getErrorDetail());
                    }
                });
    }
    /**
     * Modal dialog that clears the stored login and closes the player once Ok is pressed.
     */
    private void subscriptionExpired() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Your TV session has expired.");
        alert.setMessage("Please place a minimum bet to reactivate your session.");
        alert.setCancelable(false);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                setNullBank();
                finish();
            }
        });
        alert.create();
        alert.show();
    }
    /**
     * Stops playback before asking; messageExceeded holds the data of the last logout message. The
     * dialog cannot be cancelled, so only Ok, which closes the activity, dismisses it.
     */
    private void exceededMaximumUser() {
        np.stop();
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Usage Warning");
        alert.setMessage(messageExceeded);
        alert.setCancelable(false);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                Log.i("messageExceeded","clicked");
                finish();
            }
        });
        alert.create();
        alert.show();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This cancels the per-minute prompt timer and the subscription timer, and leaves the
        // logout channel.
        timer.cancel();
        subscriptionTimer.cancel();
        ablychannel.unsubscribe();
        np.stop();
        np.release();
    }
    //state callback
    @Override
    public void onEventCallback(NodePlayer player, int event, String msg) {
        // Every player event is ignored.
        switch (event) {
            default:
                return;
        }
    }

    public void setChannelData(){
        String uid = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getContext()).getString(Constant.PREF_USEREMAIL, null).replaceAll("\\.", "~");
        DatabaseReference userAction = FirebaseDatabase.getInstance().getReference("users/"+uid+"/action");
        userAction.setValue("Start "+channel+"-"+hdsd);
    }

    /**
     * Asks whether to keep watching; if the button is not pressed within 60 seconds the dialog is
     * dismissed and the activity finishes.
     */
    public void showCounterDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Notification")
                .setMessage("Do you want to play continue to play the stream?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            private static final int AUTO_DISMISS_MILLIS = 60000;

            @Override
            public void onShow(final DialogInterface dialog) {
                final Button defaultButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                final CharSequence negativeButtonText = defaultButton.getText();
                // Ticks every 100 ms and shows the seconds left, rounded up: with 59,950 ms left
                // toSeconds gives 59, plus 1 shows "(60)", and in the last second it shows "(1)".
                new CountDownTimer(AUTO_DISMISS_MILLIS, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        defaultButton.setText(String.format(
                                Locale.getDefault(), "%s (%d)",
                                negativeButtonText,
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1
                        ));
                    }

                    @Override
                    public void onFinish() {
                        // Acts only if the dialog is still showing; pressing the button earlier
                        // dismisses it, so in that case the player keeps running.
                        if (((AlertDialog) dialog).isShowing()) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            finish();
                        }
                    }
                }.start();
            }
        });
        dialog.show();
    }

    private void TimerMethod()
    {
        //This method is called directly by the timer
        //and runs in the same thread as the timer.

        //We call the method that will work with the UI
        //through the runOnUiThread method.
        this.runOnUiThread(Timer_Tick);
    }
    private static void initAbly() throws AblyException {
        // The client of an earlier player is closed first.
        if (realtime != null) realtime.close();
        realtime = new AblyRealtime(Constant.ABLY_KEY);
    }
    /**
     * An AblyException is only printed, and listenAblyLogout still runs against whatever client
     * realtime holds.
     */
    private void init(){
        try {
            initAbly();
        } catch (AblyException e) {
            e.printStackTrace();
        }
        listenAblyLogout();
    }
    //Logout
    private void listenAblyLogout(){
        // One channel per session, named "logout-" plus the session token; a message named
        // "logout" on it ends viewing for this session.
        ablychannel = realtime.channels.get("logout-"+sessionToken);
        try {
            ablychannel.subscribe("logout", new Channel.MessageListener() {
                @Override
                public void onMessage(Message messages) {
                    // The listener is not on the UI thread, so the dialog is shown through
                    // runOnUiThread; an activity that is already finishing is simply finished
                    // instead.
                    messageExceeded = String.valueOf(messages.data);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()){
                                exceededMaximumUser();
                            }
                            else {
                                finish();
                            }
                        }
                    });
                }
            });
        } catch (AblyException e) {
            e.printStackTrace();
            Log.e("messageExceeded1",e.errorInfo.message);
        }
    }
}
