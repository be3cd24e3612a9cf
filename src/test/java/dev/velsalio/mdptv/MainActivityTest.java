/*
 * Tests MainActivity, the screen shown after login. It fills a live list, an upcoming list and a
 * channel grid from the backend, checks the app version and the subscription, lets the user
 * unpair, and reacts to a lost network or a login on another TV. Each test stores a login with
 * signIn, sets the backend's data or subscription, opens the screen on a connected network, and
 * then checks lists, toolbar texts, dialogs, started intents and stored preferences. Some tests
 * build the activity through an ActivityController so they can pause, stop and destroy it and
 * check that its timer stops.
 */
package dev.velsalio.mdptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.matchdaypass.live.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;


public class MainActivityTest extends AppTest {

    /**
     * Reads a text from the custom action bar view: the left id holds the app title with its
     * version, and the right id holds the subscription label.
     */
    private static String toolbar(MainActivity main, int id) {
        return ((TextView) main.getSupportActionBar().getCustomView().findViewById(id)).getText().toString();
    }

    @Test
    public void gridsFillFromTheBackendAndTheLiveLabelHidesWhenNothingIsLive() throws Exception {
        signIn("1001");
        MainActivity main = open(MainActivity.class, null);
        // The test waits for the drawn text as well, since the lists can fill before the grid has
        // bound its views.
        waitFor(() -> main.channelList.size() == 3 && main.liveList.size() == 1
                && Host.texts(main.getWindow().getDecorView()).contains("[Sports Three]"));
        assertEquals("MDP TV 1.0", toolbar(main, R.id.toolbarLeft));
        assertEquals("Reds v Blues", main.liveList.get(0).getTitle());
        assertEquals(2, main.upcomingList.size());
        // The in-play label is shown while at least one match is live.
        assertEquals(View.VISIBLE, main.inplayLabel.getVisibility());
        assertEquals(Constant.API_GET_CHANNEL_THUMB + "stream01chan1_1.jpg", main.channelList.get(0).getImage());
        assertEquals("null", main.channelList.get(1).getStreamHd());

        // Moving the only live match to upcoming leaves nothing live, so upcoming grows from 2 to
        // 3 and the label is hidden.
        backend.data.getJSONObject("home").getJSONObject("Football").getJSONArray("Premier League")
                .getJSONObject(0).put("session", "UPNEXT");
        // A new screen is opened instead of reloading, so its first load already reads the changed
        // data.
        MainActivity nothingLive = open(MainActivity.class, null);
        waitFor(() -> nothingLive.upcomingList.size() == 3);
        assertEquals(View.GONE, nothingLive.inplayLabel.getVisibility());
    }

    @Test
    public void aReloadThatFailsToParseKeepsTheMatchesAndRedrawsTheChannels() throws Exception {
        signIn("1001");
        MainActivity main = open(MainActivity.class, null);
        View screen = main.getWindow().getDecorView();
        waitFor(() -> main.upcomingList.size() == 2 && Host.texts(screen).contains("[Sports Three]"));
        // Removing one match's title makes the home answer fail to parse, and removing the second
        // channel's name changes what the channel answer holds.
        backend.data.getJSONObject("home").getJSONObject("Cricket").getJSONArray("Test Series")
                .getJSONObject(0).remove("match_title");
        backend.data.getJSONArray("channels").getJSONObject(1).remove("channel_name");
        // Both loads are called by reflection so that the home list and the grid reload together.
        ReflectionHelpers.callInstanceMethod(main, "getData");
        ReflectionHelpers.callInstanceMethod(main, "getChannels");
        waitFor(() -> !ShadowLog.getLogsForTag("Get Home Data Error").isEmpty());
        // The failed home parse leaves both match lists as they were: one live and two upcoming.
        assertEquals(1, main.liveList.size());
        assertEquals(2, main.upcomingList.size());
        // The channel reload still redraws the grid: afterwards the screen shows "Sports One" and
        // no longer shows "Sports Three".
        waitFor(() -> Host.texts(screen).contains("[Sports One]") && !Host.texts(screen).contains("[Sports Three]"));
    }

    @Test
    public void aDestroyedMainScreenStopsItsSubscriptionCheck() throws Exception {
        signIn("1001");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.network(main.get().getBaseContext(), true);
        // Taking the screen through its whole lifecycle to destroy must cancel the subscription
        // timer, and assertCancelled proves this by trying to schedule onto it.
        main.pause().stop().destroy();
        assertCancelled(main.get().subscriptionTimer);
    }

    @Test
    public void anOldAppVersionAsksForTheUpdateAndOkOpensTheStore() throws Exception {
        // A minimum version above the app's own makes the version check ask for an update; the
        // subscription is set far ahead so that the expiry dialog does not appear instead.
        backend.data.put("min_app_version", "2.0");
        signIn("1001");
        backend.setSubscription("1001", "2099-12-31");
        MainActivity main = open(MainActivity.class, null);
        ((AlertDialog) shown("Your MTP TV app requires an update.")).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // OK opens the store page for the app's package, clears the stored session and finishes
        // the screen.
        assertEquals("market://details?id=com.matchdaypass.live", store.getDataString());
        assertNull(Bank.manager.getString(Constant.PREF_SESSION, null));
        assertTrue(main.isFinishing());
    }

    @Test
    public void noSubscriptionExpiresTheLoginAPassedDateSetsTheLabelAndAPaidOneLeavesItEmpty() throws Exception {
        signIn("1001");
        // With no subscription set on the backend the check expires the login: a dialog appears
        // and the right toolbar label stays empty.
        ActivityController<MainActivity> unpaidScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity unpaid = unpaidScreen.get();
        Host.network(unpaid.getBaseContext(), true);
        AlertDialog expired = (AlertDialog) shown("Your TV session has expired.");
        assertEquals("", toolbar(unpaid, R.id.toolbarRight));
        // Confirming the dialog opens LoginActivity and removes the stored user id.
        expired.getButton(Dialog.BUTTON_POSITIVE).performClick();
        started(LoginActivity.class);
        assertNull(Bank.manager.getString(Constant.PREF_USERID, null));
        // the closed screen is gone before the user logs in again
        unpaidScreen.pause().stop().destroy();

        signIn("1001");
        backend.setSubscription("1001", "2099-12-31");
        MainActivity paid = open(MainActivity.class, null);
        waitFor(() -> paid.channelList.size() == 3);
        // Waiting one more real second gives the subscription answer time to arrive before the
        // test asserts that neither the label nor a dialog changed.
        long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);
        assertEquals("", toolbar(paid, R.id.toolbarRight));
        assertFalse(dialogShows("Your TV session has expired."));

        // A date in the past keeps the login but sets the right label to "Subscription Expired!".
        backend.setSubscription("1001", "2020-01-01");
        MainActivity passed = open(MainActivity.class, null);
        waitFor(() -> toolbar(passed, R.id.toolbarRight).equals("Subscription Expired!"));
    }

    @Test
    public void unpairClearsTheLoginAndOpensLogin() throws Exception {
        String session = signIn("1001");
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.unpairButton).performClick();
        started(LoginActivity.class);
        assertNull(Bank.manager.getString(Constant.PREF_SESSION, null));
        assertTrue(main.isFinishing());
        // Unpairing also ends the session on the backend: the old token now gets 401.
        assertEquals(401, post("check_session", "user_id=1001&session_token=" + session).getInt("status"));
    }

    @Test
    public void aLoginOnAnotherTvSendsThisOneToLogin() throws Exception {
        // User 1002 is signed in on this TV; tvLogin then logs the same user in on another TV, and
        // that sends this screen to login.
        signIn("1002");
        open(MainActivity.class, null);
        tvLogin("1002");
        started(LoginActivity.class);
    }

    @Test
    public void offlineShowsServerNotRespondingAndBackOnlineReloads() throws Exception {
        signIn("1001");
        backend.setSubscription("1001", "2099-12-31");
        MainActivity main = open(MainActivity.class, null);
        // Going offline shows the dialog; coming back online dismisses it and starts a new
        // MainActivity while the old one finishes.
        Host.network(main.getBaseContext(), false);
        Dialog offline = shown("[Server not responding! Please try again...] [Refresh]");
        Host.network(main.getBaseContext(), true);
        started(MainActivity.class);
        assertFalse(offline.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aRefusedChannelListShowsSessionExpired() throws Exception {
        // Without a channels section the channel request fails, and the session-expired dialog
        // shows even though the subscription is valid.
        backend.data.remove("channels");
        signIn("1001");
        backend.setSubscription("1001", "2099-12-31");
        open(MainActivity.class, null);
        shown("[Session Expired!] [Login Again]");
    }
}
