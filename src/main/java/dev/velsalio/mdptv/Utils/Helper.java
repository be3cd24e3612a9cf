/*
 * Tests whether a Wi-Fi, mobile or Ethernet network is connected and reports each result to a
 * HelperListener through isAvail or notAvail. Callers chain Helper.load(activity), one check-mode
 * method, withListener, then check(), and the interface return types allow only that order.
 * check() either tests once right away or starts a Handler loop that tests every milliseconds.
 * With checkWithTimerWithUI, the loop stops after maxTries checks and, when the last check finds
 * no network, shows the given status text and retry button. handler and runnable are static, so
 * onActivityDestroy stops whichever loop was started last.
 */
package dev.velsalio.mdptv.Utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public final class Helper implements HelperBuilder, HelperBuilder.isInternetAvail, HelperBuilder.isInternetAvailListener, View.OnClickListener {
    private static Handler handler;
    private static Timer timer;
    private static Runnable runnable;

    private HelperListener listener = new BaseHelperListener();
    private boolean checkInternetWithTimer =false;
    /**
     * A maxTries of 0 means no limit. Only checkWithTimerWithUI sets it, and that method also
     * turns the timer on, so handler exists whenever checkInternet uses it. tries counts every
     * check, connected or not, and is never reset.
     */
    private int milliseconds=2000,maxTries =0, tries = 0;
    private Activity activity;
    private Context context;
    private TextView textView;
    private Button button;

    Helper(Activity activity) {
        this.activity=activity;
        // The base context serves the ConnectivityManager lookup, while activity is kept for
        // runOnUiThread.
        this.context=activity.getBaseContext();
        milliseconds=2000;
        maxTries =0;
        tries=0;
        textView=null;
        button=null;
        handler=null;
        runnable=null;
    }

    public static isInternetAvail load(Activity activity) {
        return new Helper(activity);
    }

    @Override
    public isInternetAvailListener checkWithTimer(boolean input) {
        checkInternetWithTimer =input;
        return this;
    }

    @Override
    public isInternetAvailListener checkWithTimer(boolean input, int milliseconds) {
        checkInternetWithTimer =input;
        this.milliseconds=milliseconds;
        return this;
    }

    @Override
    public isInternetAvailListener checkRapidly(int milliseconds) {
        checkInternetWithTimer =true;
        this.milliseconds=milliseconds;
        return this;
    }

    @Override
    public isInternetAvailListener checkWithTimerWithUI(int delayInmilliseconds, int maxTries, TextView status, Button button) {
        checkInternetWithTimer =true;
        milliseconds=delayInmilliseconds;
        this.maxTries =maxTries;
        textView=status;
        this.button=button;
        return this;
    }

    @Override
    public HelperBuilder withListener(HelperListener listener) {
        this.listener=listener;
        return this;
    }

    @Override
    public void check() {
        if (checkInternetWithTimer) checkInternetWithTimer();
        else checkInternet();
    }

    /**
     * The first check runs after the given delay. The runnable reposts itself with the same delay
     * before each check, so removeCallbacks in checkInternet ends the loop. new Handler() binds to
     * the calling thread's looper.
     */
    void checkInternetWithTimer() {
        handler = new Handler();
        handler.postDelayed(runnable = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(runnable, milliseconds);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkInternet();
                    }
                });
            }
        }, milliseconds);
    }

    /**
     * Example with checkWithTimerWithUI(1000, 3, …): checks run at about 1, 2 and 3 seconds. After
     * the third, tries is 3 and the loop is removed. If that last check found no network, the
     * status text and retry button appear. A connected result at the limit stops the loop and
     * leaves the views as they are.
     */
    void checkInternet() {
        if (isNetworkAvailable(context))
        { tries++;
            listener.isAvail();
            if (maxTries !=0) {
                if (tries>=maxTries )
                    handler.removeCallbacks(runnable);
            }
        }
        else
        {
            tries++;
            listener.notAvail();
            if (maxTries !=0) {
                // The limit stops the loop here only when both views were given. Without them, an
                // unavailable network keeps being checked.
                if (tries>=maxTries && textView!=null && button!=null)
                {
                    handler.removeCallbacks(runnable);
                    textView.setText("No Internet!!");
                    button.setText("Try Again");
                    textView.setVisibility(View.VISIBLE);
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(this);
                }
            }
        }
    }

    /**
     * Static, so an activity's onDestroy can call it without holding the Helper. It removes only
     * the runnable stored in the static field.
     */
    public static void onActivityDestroy()
    {
        if (handler!=null)
        {
            handler.removeCallbacks(runnable);
            Log.i("rrLOG", "splashActivity timerCancelled");
        }
    }

    public boolean isNetworkAvailable(Context context) {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Starts empty, so a missing ConnectivityManager gives false instead of looping over null.
        NetworkInfo[] netInfo = new NetworkInfo[]{};
        if (cm != null) netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
            // Ethernet sets haveConnectedMobile. Only the OR of the two flags is returned, so it
            // counts as connected.
            if (ni.getTypeName().equalsIgnoreCase("Ethernet"))
                if (ni.isConnected()) haveConnectedMobile = true;
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    @Override
    public void onClick(View view) {
        // tries is not reset on retry, so it already meets maxTries. The one check below either
        // reports the network or shows the retry UI again.
        if (view.getId()==button.getId())
        {
            textView.setText("Checking Again...");
            button.setVisibility(View.GONE);
            Timer newTimer= new Timer();
            // A one-element array lets the anonymous classes change the count. The first tick, at
            // 1000 ms, runs checkInternet; the second, at 3000 ms, cancels the timer.
            final int[] run = {0};
            // Run one more check after a second, then stop the timer
            newTimer.scheduleAtFixedRate(new TimerTask()
            {
                @Override
                public void run()
                {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            run[0] =run[0]+1;
                            if (run[0]<=1)
                                checkInternet();
                            else
                            {
                                newTimer.cancel();
                                newTimer.purge();
                            }

                        }
                    });
                }
            },1000L, 2000 ) ;
        }
    }
}
