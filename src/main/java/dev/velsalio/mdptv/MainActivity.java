/*
 * Runs the TV home screen for a logged-in user. It reads the saved login into static fields and
 * fills one vertical container with a Live match grid, an Upcoming match grid and a channel grid.
 * Timer tasks keep these grids current, and each task moves onto the UI thread before it sends its
 * request. An Ably channel keyed by the user hash triggers session checks, and periodic
 * subscription and app-version checks can show blocking dialogs. Most exits to LoginActivity clear
 * the saved login first, and a connectivity watcher recreates the activity through reload() once
 * the server answers again.
 */
package dev.velsalio.mdptv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.matchdaypass.live.R;

import dev.velsalio.mdptv.Adapters.Channels;
import dev.velsalio.mdptv.Adapters.Home2;
import dev.velsalio.mdptv.CustomView.CustomGridLayoutManager;
import dev.velsalio.mdptv.Utils.Helper;
import dev.velsalio.mdptv.Utils.HelperListener;
import dev.velsalio.mdptv.http.IServiceResult;
import dev.velsalio.mdptv.http.ServiceManager;

import io.ably.lib.realtime.AblyRealtime;
import io.ably.lib.realtime.Channel;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.Message;
import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so onClick picks its action by view id; only the unpair
 * button is registered here.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener{

    Toolbar toolbar;
    /**
     * Static, so one Ably client is shared by every instance of this activity; initAbly closes the
     * previous client before it creates the next.
     */
    static AblyRealtime realtime;
    /**
     * These static login values are filled by withdrawFromBank in onCreate and read later by the
     * unpair, subscription and session requests and by the Ably channel name.
     */
    static String userID = null;
    static String sessionToken = null;
    static String userName = null;
    static String userEmail = null;
    static String userHash = null;
    /**
     * alert holds the connectivity dialog; null means none is showing, and the Helper callbacks
     * use that as their guard. logoutAlert is tracked separately so logout() can avoid stacking
     * dialogs.
     */
    AlertDialog alert, logoutAlert;
    Channel channel;
    /**
     * Each timer is created in remainedSubscription, MakeChannel or MakeHome and cancelled in
     * onDestroy, so an instance started by reload() runs its own timers only.
     */
    Timer subscriptionTimer, channelTimer, homeTimer;
    LinearLayout llContainerLayout;

    /**
     * These lists are the same objects the adapters were built with, so refreshes must clear and
     * refill them in place rather than assign new lists, or the grids stop updating.
     */
    ArrayList<Constant.Home> liveList= new ArrayList<>();
    ArrayList<Constant.Home> upcomingList= new ArrayList<>();
    ArrayList<Constant.Channels> channelList= new ArrayList<>();
    Home2 liveAdapter, upcomingAdapter;
    Channels channelAdapter;
    SwipeRefreshLayout swipeRefreshLayout2;

    TextView inplayLabel;

    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Set once on the first failed check; a reload() builds a new instance where it starts false
     * again.
     */
    boolean internetNotAvail = false;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Sentry.init("https://YOUR_SENTRY_KEY@sentry.io/YOUR_PROJECT_ID", new AndroidSentryClientFactory(this));
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        llContainerLayout = findViewById(R.id.ID_VIEW);
        // Must run before remainedSubscription, init and the timers, since each of them reads the
        // static fields this call fills.
        withdrawFromBank();
        setSupportActionBar(toolbar);
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.toolbar_view, null);
        TextView toolbarLeft = mCustomView.findViewById(R.id.toolbarLeft);
        TextView toolbarRight = mCustomView.findViewById(R.id.toolbarRight);
        toolbarLeft.setText(getResources().getString(com.log.R.string.app_name) +" "+ Constant.VERSION);
        ActionBar mActionBar = getSupportActionBar();
        // enable custom tool bar
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        // set custom tool bar view
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
        // Empties the container first. MakeHome then MakeChannel give the on-screen order: Live
        // label and grid, Upcoming label and grid, then the channel label and grid.
        setupViewPager(viewPager);
        MakeHome();
        MakeChannel();
        Button unpairbtn = findViewById(R.id.unpairButton);
        unpairbtn.setOnClickListener(this);
        toolbarRight.setText("");
        // The right toolbar text starts empty and is set only by the subscription poll, which
        // writes "Subscription Expired!" or clears it again.
        remainedSubscription(toolbarRight);
        appNeedUpdate();
        init();
        // Connectivity callbacks: a failure shows one non-cancelable dialog, and recovery
        // dismisses it and recreates the activity.
        Helper.load(this).checkRapidly(2000).withListener(new HelperListener() {
            @Override
            public void isAvail() {
                // Acts only after a failure has shown the dialog, so repeated success callbacks
                // while everything is fine do nothing.
                if (internetNotAvail && alert != null) {
                    alert.dismiss();
                    alert = null;
                    reload();
                }
            }

            @Override
            public void notAvail() {
                // Only the first failure creates a dialog; later failures see internetNotAvail
                // true or alert non-null and return.
                if (!internetNotAvail && alert == null) {
                    internetNotAvail = true;
                    alert = makeAlert(MainActivity.this, "Server not responding! Please try again...", "Refresh", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Refresh recreates the whole activity instead of re-sending
                            // individual requests, so all timers and subscriptions start fresh.
                            reload();
                        }
                    }).show();


                }
            }
        }).check();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.unpairButton:
                // The form body holds only the user id under the same key used for the saved
                // preference.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(Constant.PREF_USERID, userID);
                StringRequest request = new StringRequest(Request.Method.POST, Constant.API_UNPAIR_TV_LOGIN, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The parsed object is not read; parsing only decides the outcome.
                            // Valid JSON of any content logs the user out, and a non-JSON body is
                            // logged and leaves the screen as it is.
                            JSONObject obj = new JSONObject(response);
                            setNullBank();
                            Intent shiftPage = new Intent(MainActivity.this, LoginActivity.class);
                            startActivity(shiftPage);
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("rrLOG", e.getMessage());
                        }
                    }
                }, new ErrorListener(MainActivity.this) {

                    // Network failures are only logged, so the user stays on this screen and can
                    // press unpair again.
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
                        // Only 400 and 401 get their own log line; other codes fall through to
                        // default without action.
                        switch (error) {
                            case 401:
                                Log.e("rrLOG", "error 401");
                                break;
                            case 400:
                                Log.e("rrLOG", "error 400");
                                break;
                            default:
                                break;
                        }
                    }
                }) {
                    // Volley sends this map as URL-encoded form fields in the POST body.
                    @Override
                    protected Map<String, String> getParams() {
                        return params;
                    }
                };
                // Not cached, so each press reaches the server.
                request.setShouldCache(false);
                request.setRetryPolicy(new RetryPolicy() {
                    // The counter lives in this policy object, which is built new for each button
                    // press, so counts never carry over between presses.
                    int retries = 0;

                    @Override
                    public int getCurrentTimeout() {
                        // Each attempt gets a fixed 60 000 ms timeout that never grows between
                        // retries.
                        return 60000;
                    }

                    @Override
                    public int getCurrentRetryCount() {
                        // Returns the limit rather than the attempts made so far; retry() compares
                        // its own counter against it.
                        return 5;
                    }

                    @Override
                    public void retry(VolleyError error) throws VolleyError {
                        // After 5 retries the error goes to the error listener.
                        if (++retries > getCurrentRetryCount()) throw error;
                    }
                });
                VolleySingleton.getInstance(this).addToRequestQueue(request);
                break;
        }
    }

    /**
     * Builds a dialog from the shared alert layout with one button and returns the builder, so
     * callers call show() and keep the AlertDialog it returns.
     */
    private AlertDialog.Builder makeAlert(Context context, String description, String buttonText, View.OnClickListener btnListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
        alert.setView(view);
        TextView text = view.findViewById(R.id.alertText);
        Button btn = view.findViewById(R.id.alertButton);
        text.setText(description);
        btn.setText(buttonText);
        btn.setOnClickListener(btnListener);
        // When focused the button turns black and otherwise appRed, so the focused button stands
        // out.
        btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    btn.setBackgroundColor(getBaseContext().getResources().getColor(R.color.black));
                } else {
                    btn.setBackgroundColor(getBaseContext().getResources().getColor(R.color.appRed));
                }
            }
        });
        // Not cancelable: Back does not close it, and the button's listener is the only way out.
        alert.setCancelable(false);
        alert.create();
        return alert;
    }
    /**
     * Restarts this activity with its own intent; the zero transitions and the no-animation flag
     * make the swap happen without animation.
     */
    public void reload() {
        Intent intent = getIntent();
        overridePendingTransition(0,0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0,0);
        startActivity(intent);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (alert != null) {
            alert.dismiss();
            alert = null;
        }
        // The timers and the login channel belong to this instance; reload() starts new ones.
        subscriptionTimer.cancel();
        channelTimer.cancel();
        homeTimer.cancel();
        channel.unsubscribe();
    }
    /**
     * Keeps fragments and titles in two parallel lists, where index i of each belongs to page i.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Adding to both lists in the same call keeps them the same length, which getItem and
         * getPageTitle rely on for each position.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
    /**
     * Clears every child of the container so the rows added next by MakeHome and MakeChannel are
     * its only content.
     */
    private void setupViewPager(ViewPager viewPager) {
        llContainerLayout.removeAllViews();
    }
    /**
     * A missing key yields null, so after setNullBank every field here becomes null on the next
     * start.
     */
    private void withdrawFromBank() {
        userID = Bank.manager.getString(Constant.PREF_USERID, null);
        userName = Bank.manager.getString(Constant.PREF_USERNAME, null);
        userEmail = Bank.manager.getString(Constant.PREF_USEREMAIL, null);
        userHash = Bank.manager.getString(Constant.PREF_USERHASH, null);
        sessionToken= Bank.manager.getString(Constant.PREF_SESSION, null);
    }
    /**
     * Writes null for all five login keys, each with its own synchronous commit, before any caller
     * starts LoginActivity.
     */
    private void setNullBank() {
        Bank.editor.putString(Constant.PREF_USERID, null).commit();
        Bank.editor.putString(Constant.PREF_USERNAME, null).commit();
        Bank.editor.putString(Constant.PREF_USEREMAIL, null).commit();
        Bank.editor.putString(Constant.PREF_USERHASH, null).commit();
        Bank.editor.putString(Constant.PREF_SESSION, null).commit();
    }
    /**
     * The task runs right away and then every 10 × 60 × 1000 = 600 000 ms (10 minutes), each time
     * on the UI thread.
     */
    private void remainedSubscription(final TextView textView) {
        subscriptionTimer = new Timer();
        subscriptionTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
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
                                            if (response.getInt("status") == 200) {
                                                // The expiry date has no time part, so it parses as
                                                // midnight at the start of that day in the device's
                                                // time zone.
                                                Date expire = new SimpleDateFormat("yyyy-MM-dd").parse(response.getString("expiredate"));
                                                Date currentDate = new Date();
                                                long difference = currentDate.getTime() - expire.getTime();
                                                // Dividing by 86 400 000 ms and casting truncates
                                                // toward zero. Example: 30 hours past expiry
                                                // midnight gives 1, so it shows expired. 20 hours
                                                // past gives 0, and any time before expiry is 0 or
                                                // negative, so not expired. Expiry therefore shows
                                                // from the day after the expire date.
                                                int days = (int) (difference / (1000 * 60 * 60 * 24));
                                                if (days > 0) {
                                                    textView.setText("Subscription Expired!");
                                                    subscriptionExpired();
                                                } else {
                                                    textView.setText("");
                                                }
                                            } else {
                                                // Any status other than 200 is treated the same as a
                                                // past expiry date, but the toolbar text is left
                                                // unchanged.
                                                subscriptionExpired();
                                            }
                                        } catch (JSONException | ParseException e) {
                                            e.printStackTrace();
                                            Log.e("rrLOG", e.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                        Log.e("rrLOG", anError.getErrorDetail());
                                    }
                                });
                        // The channel list is refreshed here too, in addition to its own
                        // one-minute timer.
                        getChannels();
                    }
                });
            }
        }, 0, 10 * 60 * 1000);
    }
    /**
     * Each call closes the shared static client and replaces it with a new one.
     */
    private static void initAbly() throws AblyException {
        if (realtime != null) realtime.close();
        realtime = new AblyRealtime(Constant.ABLY_KEY);
    }
    /**
     * Even when creating the client throws, connectAbly still runs against whatever realtime
     * holds.
     */
    private void init()
    {
        try
        {
            initAbly();
        }
        catch (AblyException e)
        {
            e.printStackTrace();
        }
        connectAbly();
    }
    private void connectAbly()
    {
        // The channel is keyed by the user hash, so only login events for this account reach the
        // listener.
        channel = realtime.channels.get("user-login-channel-" + userHash);
        try
        {
            // Each "user-login" message triggers a session check. A non-200 status clears the
            // stored login and opens the login screen on the UI thread, leaving this one.
            channel.subscribe("user-login", new Channel.MessageListener() {
                @Override
                public void onMessage(Message messages)
                {
                    // The check sends the stored user id and session token. A 200 status keeps the
                    // user here, and a network error is only logged.
                    AndroidNetworking.post(Constant.API_CHECK_SESSION)
                            .addBodyParameter("user_id",userID)
                            .addBodyParameter("session_token",sessionToken)
                            .setTag("checkSession")
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response)
                                {
                                    try
                                    {
                                        if(response.getInt("status")!=200)
                                        {
                                            // Ably delivers messages off the main thread, so
                                            // clearing the login and starting an activity is
                                            // posted to the UI thread.
                                            runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    setNullBank();
                                                    Intent shiftMainPage = new Intent(MainActivity.this, LoginActivity.class);
                                                    startActivity(shiftMainPage);
                                                    finish();
                                                }
                                            });
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(ANError anError)
                                {
                                    Log.e("ablySource",anError.getErrorDetail());
                                }
                            });
                }
            });
        }
        catch (AblyException e)
        {
            e.printStackTrace();
            Log.e("rrLOG",e.errorInfo.message);
        }
    }
    /**
     * Non-cancelable. Ok clears the saved login and opens the login screen; there is no other way
     * out of the dialog.
     */
    private void subscriptionExpired() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Your TV session has expired.");
        alert.setMessage("Please place a minimum bet to reactivate your session.");
        alert.setCancelable(false);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                setNullBank();
                Intent shiftMainPage = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(shiftMainPage);
                finish();
            }
        });
        alert.create();
        alert.show();
    }
    /**
     * Ok clears the login, opens the app's store page with a market: URI and closes this screen,
     * so the user returns only through a fresh login.
     */
    private void appNeedUpdateAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Your MTP TV app requires an update.");
        alert.setMessage("Please go to the Google PlayStore and update your app before you can continue to use it.");
        alert.setCancelable(false);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                setNullBank();
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.matchdaypass.live")));
                finish();
            }
        });
        alert.create();
        alert.show();
    }
    /**
     * Posts the compiled version string. Status 200 means the version is accepted, and a network
     * error is only logged, so the screen stays usable offline.
     */
    private void appNeedUpdate() {
        AndroidNetworking.post(Constant.API_CHECK_VERSION)
                .addBodyParameter("app_version", Constant.VERSION)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("updateVersion", String.valueOf(response));
                        try {
                            if (!(response.getInt("status") == 200)) {
                                appNeedUpdateAlert();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.e("rrLOG", anError.getErrorDetail());
                    }
                });
    }
    // initializing channel adapter
    private void MakeChannel()
    {
        // A four-column grid whose adapter shares channelList; makeChannelArray refills that list
        // on each poll.
        RecyclerView recyclerView = new RecyclerView(this);
        channelAdapter= new Channels(getBaseContext(), channelList,null);
        CustomGridLayoutManager mLayoutManager = new CustomGridLayoutManager(getBaseContext().getApplicationContext(), 4);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(channelAdapter);

        // Polls the channel list right away and then every 60 000 ms, always posting the request
        // to the UI thread.
        channelTimer = new Timer();
        channelTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getChannels();
                    }
                });
            }
        },0,60*1000);

        // The label and grid are appended after the home rows, so channels appear below Upcoming.
        TextView channelLabel= new TextView(this);
        channelLabel.setTextSize(26);
        channelLabel.setTypeface(null, Typeface.BOLD);
        channelLabel.setTextColor(Color.WHITE);
        channelLabel.setPadding(35,30,10,5);
        channelLabel.setLayoutParams(new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llContainerLayout.addView(channelLabel);
        llContainerLayout.addView(recyclerView);
    }

    /**
     * Channel data comes through Volley in doVolley, while match data goes through ServiceManager.
     */
    private void getChannels()
    {
        doVolley(Constant.API_GET_CHANNELS);
        Log.e("rrLOG", Constant.API_GET_CHANNELS);
    }
    private void makeChannelArray(JSONArray array) throws JSONException
    {
        // The whole list is rebuilt on every poll. If parsing fails partway, the list stays partly
        // filled, and doVolley then notifies the adapter.
        channelList.clear();
        for(int i=0;i<array.length();i++)
        {
            JSONObject object=array.getJSONObject(i);
            Constant.Channels channel=new Constant.Channels();
            boolean active=false;
            // Only an integer 1 marks a channel active; any other number leaves it inactive.
            if(object.getInt("active")==1)
                active=true;
            String[] splitUrl = object.getString("channel_url").split("/");
            channel.addChannel(object.getInt("channel_id"),object.getString("channel_name"),object.getJSONObject("channel_url").getString("SD"),object.getJSONObject("channel_url").getString("HD"),Constant.API_GET_CHANNEL_THUMB +splitUrl[3].substring(0,8)+splitUrl[4].substring(0,5)+"_1.jpg",active);
            Log.e("channellist",Constant.API_GET_CHANNEL_THUMB +splitUrl[3].substring(0,8)+splitUrl[4].substring(0,5)+"_1.jpg");

            channelList.add(channel);
        }
        // The list is refilled in place, so notifying the adapter is enough to redraw the grid.
        channelAdapter.notifyDataSetChanged();
    }
    /**
     * This shows the session dialog, unless it is already showing, but leaves the stored login
     * values in place.
     */
    private void logout(){
        // Polling can call this every minute; the guard keeps a second dialog from opening while
        // one is showing.
        if (logoutAlert != null && logoutAlert.isShowing()) return;
        logoutAlert = makeAlert(MainActivity.this, "Session Expired!", "Login Again", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Login Again opens the login screen and closes this one.
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                finish();
            }
        }
        ).show();
    }
    /**
     * Parses the Volley body, shows the session dialog on a bad status, then rebuilds the channel
     * list from the "response" array.
     */
    private void volleyResult(String response)throws JSONException {
        JSONObject obj=new JSONObject(response);

        // getString converts a numeric status to text, so both 200 and "200" pass this comparison.
        if(!obj.getString("status").equals("200")){
            logout();
        }
        // Parsing continues after a bad status. If "response" is missing, the JSONException
        // reaches doVolley's handler.
        makeChannelArray(obj.getJSONArray("response"));
    }
    private void doVolley(final String url) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    volleyResult(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("rrLOG", e.getMessage());
                    channelAdapter.notifyDataSetChanged();
                }
            }
        }, new ErrorListener(getApplicationContext()) {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void responsePreparation() {

            }

            // Only 400 and 401 get their own log line; the channel grid keeps its last contents on
            // any client error.
            @Override
            public void clientErrors(int error) {
                Log.v("rrLOG error msg", String.valueOf(error));
                switch (error) {
                    case 401:
                        Log.e("rrLOG", "error 401");
                        break;
                    case 400:
                        Log.e("rrLOG", "error 400");
                        break;
                    default:
                        break;
                }
            }
        });
        request.setShouldCache(false);
        // Volley's default timeout, doubled (a backoff multiplier of 1) on each of the 5 retries.
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The application context is used here, so the request queue does not hold this activity.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }
    // initializing  home_adapter
    private void MakeHome() {
        RecyclerView recyclerView1 = new RecyclerView(this);
        RecyclerView recyclerView2 = new RecyclerView(this);
        liveAdapter = new Home2(getBaseContext(), liveList, null);
        upcomingAdapter = new Home2(getBaseContext(), upcomingList, null);

        CustomGridLayoutManager mLayoutManager1 = new CustomGridLayoutManager(getBaseContext().getApplicationContext(), 4);
        recyclerView1.setLayoutManager(mLayoutManager1);
        recyclerView1.setAdapter(liveAdapter);
        CustomGridLayoutManager mLayoutManager2 = new CustomGridLayoutManager(getBaseContext().getApplicationContext(), 4);
        recyclerView2.setLayoutManager(mLayoutManager2);
        recyclerView2.setAdapter(upcomingAdapter);

        // Both tasks share this one Timer, so they run one after another on its thread; each posts
        // its real work to the UI thread.
        homeTimer = new Timer();

        // Match data is fetched right away and then every 55 × 1000 = 55 000 ms.
        homeTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                });
            }
        }, 0, 55*1000);
        // The version check repeats every 900 × 1000 = 900 000 ms (15 minutes), starting at once.
        homeTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appNeedUpdate();
                    }
                });
            }
        },0,900*1000);
        // Kept as a field because processJSON hides it when there are no live matches.
        inplayLabel= new TextView(this);
        inplayLabel.setText("Live");
        inplayLabel.setTypeface(null, Typeface.BOLD);
        inplayLabel.setTextSize(26);
        inplayLabel.setTextColor(Color.WHITE);
        inplayLabel.setPadding(35,30,10,15);
        inplayLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        llContainerLayout.addView(inplayLabel);
        llContainerLayout.addView(recyclerView1);

        // The Upcoming label is local and is always shown, even when its grid is empty.
        TextView upcomingLabel= new TextView(this);
        upcomingLabel. setText("Upcoming");
        upcomingLabel.setTypeface(null, Typeface.BOLD);
        upcomingLabel.setTextSize(26);
        upcomingLabel.setTextColor(Color.WHITE);
        upcomingLabel.setPadding(35,30,10,15);
        upcomingLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llContainerLayout.addView(upcomingLabel);
        llContainerLayout.addView(recyclerView2);


    }
    private void getData() {
        // Only a 200 code is handled. Any other code is ignored, so both grids keep their previous
        // contents.
        ServiceManager.getResult(
                Constant.API_GET_HOME,
                new IServiceResult() {
                    @Override
                    public void onResponse(int code, String result) {
                        switch (code) {
                            case 200:
                                try {
                                    JSONObject response = new JSONObject(result);
                                    // Match data sits under the "response" key; a JSON error is
                                    // logged and the grids stay unchanged.
                                    processJSON(response.getJSONObject("response"));
                                } catch (JSONException e) {
                                    Log.e("Get Home Data Error", e.toString());
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                }
        );
    }
    /**
     * The raw object maps category to sport to an array of matches. Matches whose session is
     * "INPLAY" go to the Live row and everything else goes to Upcoming. Results are collected in
     * local lists first and the rows are cleared only after, so a JSONException leaves both rows
     * as they were.
     */
    private void processJSON(final JSONObject raw) throws JSONException {
        ArrayList<Constant.Home> inplay = new ArrayList<Constant.Home>();
        ArrayList<Constant.Home> upnext = new ArrayList<Constant.Home>();
        Iterator<String> iter = raw.keys();
        while (iter.hasNext()) {
            String category = iter.next();

            Constant.Home home = new Constant.Home();
            home.addCategory(category);
            JSONObject sports = raw.getJSONObject(category);
            Iterator<String> sportsIter = sports.keys();

            while (sportsIter.hasNext()) {
                String sport = sportsIter.next();

                Constant.Home sportHome = new Constant.Home();
                sportHome.addSports(sport);
                JSONArray matches = sports.getJSONArray(sport);
                for (int i = 0; i < matches.length(); i++) {
                    JSONObject match = matches.getJSONObject(i);
                    Constant.Home matchHome = new Constant.Home();
                    // Matches with a broadcast_id use the overload that also stores it, and both
                    // branches pass the category. Every listed field must be present, or a
                    // JSONException abandons the whole refresh.
                    if (match.has("broadcast_id")) {
                        matchHome.addMatch(match.getInt("broadcast_id"), match.getString("session"), match.getString("match_title"), match.getString("match_datetime"), match.getString("match_venue"),
                                match.getString("match_countdown"), match.getJSONObject("stream").getString("SD"), match.getJSONObject("stream").getString("HD"),
                                match.getString("icon"), match.getString("liveicon"), category);
                    } else {
                        matchHome.addMatch(match.getString("session"), match.getString("match_title"), match.getString("match_datetime"), match.getString("match_venue"),
                                match.getString("match_countdown"), match.getJSONObject("stream").getString("SD"), match.getJSONObject("stream").getString("HD"),
                                match.getString("icon"), match.getString("liveicon"), category);
                    }
                    // The comparison is exact and case-sensitive. For example, a match with
                    // session "INPLAY" goes to Live, while "inplay" or "UPCOMING" goes to
                    // Upcoming.
                    if (match.getString("session").equals("INPLAY")) {
                        inplay.add(matchHome);
                    } else {
                        upnext.add(matchHome);
                    }
                }
            }
        }
        // Clearing and refilling keeps the same list objects the adapters hold, so they see the
        // new data after notification.
        liveList.clear();
        upcomingList.clear();
        liveList.addAll(inplay);
        upcomingList.addAll(upnext);

        // With an empty Live list the label is removed from the layout (GONE), so no space is left
        // where the row would be.
        if (liveList.size()>0){
            inplayLabel.setVisibility(View.VISIBLE);
        }
        else {
            inplayLabel.setVisibility(View.GONE);
        }
        // Both grids are notified on every successful refresh, even when one of them did not
        // change.
        liveAdapter.notifyDataSetChanged();
        upcomingAdapter.notifyDataSetChanged();
    }
}
