/*
 * Tests the path from launch to the main screen. SplashActivity chooses LoginActivity or
 * MainActivity from the stored session. LoginActivity shows a six-character code and logs in once
 * that code is linked, and presence is written to the Firebase database. Each test drives the
 * backend through AppTest's post, tvLogin and signIn as another client would, then checks started
 * intents, stored preferences, presence values and dialogs. Checks on timing wait out a real delay
 * and then assert that no further activity was started.
 */
package dev.velsalio.mdptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.matchdaypass.live.R;

import io.ably.lib.realtime.AblyRealtime;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LoginTest extends AppTest {
    /**
     * The test user's presence path in the database; in the key the dots of the address appear as
     * tildes, while the stored username value keeps them.
     */
    private static final String PRESENCE = "users/ann~lee@example~com/";

    @Test
    public void withoutStoredLoginTheSplashOpensLoginAndALinkedCodeOpensMain() throws Exception {
        open(SplashActivity.class, null);
        // The intent the splash started is handed to open, so LoginActivity runs as the splash
        // launched it.
        LoginActivity login = open(LoginActivity.class, started(LoginActivity.class));
        TextView code = login.findViewById(R.id.secretCode);
        // The code arrives from the backend asynchronously; a length of six means it has been
        // shown.
        waitFor(() -> code.getText().length() == 6);

        // Linking the code as the phone would is all it takes: the test then expects MainActivity
        // to start without any input on the TV.
        post("link_device", "user_id=1001&secret_code=" + code.getText());
        started(MainActivity.class);
        String session = Bank.manager.getString(Constant.PREF_SESSION, null);
        // The stored session must be one the backend accepts (status 200), not just any stored
        // string.
        assertEquals(200, post("check_session", "user_id=1001&session_token=" + session).getInt("status"));
        assertEquals("a1b2c3d4", Bank.manager.getString(Constant.PREF_USERHASH, null));
        // Login sets the status to online and registers offline as the on-disconnect value, so the
        // user shows offline once the connection drops.
        assertEquals("online", FirebaseDatabase.getInstance().values.get(PRESENCE + "status"));
        assertEquals("offline", FirebaseDatabase.getInstance().onDisconnectValues.get(PRESENCE + "status"));
    }

    @Test
    public void aStoredValidSessionOpensMainOnceAndWritesPresence() throws Exception {
        signIn("1001");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Host.network(splash.get().getBaseContext(), true);
        Intent next = started(MainActivity.class);
        // The splash finishes after starting MainActivity, so it is not left behind it.
        assertTrue(splash.get().isFinishing());
        assertTrue(String.valueOf(FirebaseDatabase.getInstance().values.get(PRESENCE + "username")).startsWith("ann.lee@example.com:"));

        // as a device does: the splash pauses, the main screen starts, then the splash stops
        splash.pause();
        MainActivity main = open(MainActivity.class, next);
        splash.stop().destroy();
        // Six real seconds pass while the looper runs; no second activity may start in that time,
        // which shows that the splash started MainActivity only once.
        long later = System.currentTimeMillis() + 6000;
        waitFor(() -> System.currentTimeMillis() > later);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Dropping the network on the main screen brings up the server-not-responding dialog with
        // its Refresh button.
        Host.network(main.getBaseContext(), false);
        shown("[Server not responding! Please try again...] [Refresh]");
    }

    @Test
    public void aRefusedSessionSendsTheSplashToLogin() throws Exception {
        signIn("1001");
        // Replaces the stored session with a value the backend does not accept.
        Bank.editor.putString(Constant.PREF_SESSION, "ended").commit();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Host.network(splash.get().getBaseContext(), true);
        started(LoginActivity.class);
        splash.pause().stop().destroy();
        // one more session timer period passes: the splash has gone, so no second login screen opens
        long later = System.currentTimeMillis() + 10500;
        waitFor(() -> System.currentTimeMillis() > later);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aRefusedLoginShowsSessionExpiredAndAFailingBackendOffersRefresh() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        TextView code = login.findViewById(R.id.secretCode);
        waitFor(() -> code.getText().length() == 6);
        // the message comes without the phone having linked the code to this user
        new AblyRealtime("test").channels.get("tv-login-" + code.getText()).publish("user-links-device", "{\"user_id\":\"1002\"}");
        // The login for that user with a code that was never linked is refused, which shows the
        // session-expired dialog.
        shown("[Session Expired!] [Login Again]");

        // Without a users section the backend fails rather than refusing, so a new LoginActivity
        // offers Refresh instead.
        backend.data.remove("users");
        open(LoginActivity.class, null);
        shown("[Server not responding! Please try again...] [Refresh]");
    }

    @Test
    public void withoutNetworkTheSplashOffersTryAgainWhichChecksAgain() throws Exception {
        SplashActivity splash = open(SplashActivity.class, null);
        // The network goes down right after the splash is set up, so its check finds no connection
        // and shows the retry button with the status text.
        Host.network(splash.getBaseContext(), false);
        Button retry = splash.findViewById(R.id.splashRetry);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("No Internet!!", ((TextView) splash.findViewById(R.id.splashStatus)).getText().toString());
        assertEquals("Try Again", retry.getText().toString());

        Host.network(splash.getBaseContext(), true);
        // Retry checks again; with the network back and no login stored, the splash goes on to
        // LoginActivity.
        retry.performClick();
        started(LoginActivity.class);
    }
}
