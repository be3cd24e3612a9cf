/*
 * Declares the fluent steps of a connectivity check. isInternetAvail picks the mode and delay,
 * isInternetAvailListener attaches the HelperListener, and check() starts the check, in that
 * order.
 */
package dev.velsalio.mdptv.Utils;

import android.widget.Button;
import android.widget.TextView;

public interface HelperBuilder {
    interface isInternetAvail
    {
        isInternetAvailListener checkWithTimer(boolean input);
        isInternetAvailListener checkWithTimer(boolean input,int milliseconds);
        isInternetAvailListener checkRapidly(int milliseconds);
        isInternetAvailListener checkWithTimerWithUI(int delayInmilliseconds, int maxTries, TextView tv,Button btn);

    }
    interface isInternetAvailListener
    {
        HelperBuilder withListener(HelperListener listener);
    }
    void check();
}
