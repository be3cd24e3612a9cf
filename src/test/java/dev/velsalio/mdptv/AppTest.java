package dev.velsalio.mdptv;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import backend.Backend;

import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

/** Runs the app against the backend stand-in, as the start command does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        backend.reset();
        FirebaseDatabase.getInstance().values.clear();
        FirebaseDatabase.getInstance().onDisconnectValues.clear();
    }

    /** Runs the main looper, its clock a little ahead of real time, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Waits until the app starts an activity of the given class, and returns its intent. */
    protected static Intent started(Class<?> activity) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Asserts that the timer was cancelled: it takes no more tasks. */
    protected static void assertCancelled(Timer timer) {
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    /** Opens an activity as the host does, on a connected network. */
    protected static <T extends Activity> T open(Class<T> activity, Intent intent) {
        T opened = Robolectric.buildActivity(activity, intent).setup().get();
        Host.network(opened.getBaseContext(), true);
        return opened;
    }

    /** A showing dialog that shows the text, or null. */
    private static Dialog showing(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && Host.texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    protected static boolean dialogShows(String text) {
        return showing(text) != null;
    }

    /** Waits until a dialog that shows the text is up, and returns it. */
    protected static Dialog shown(String text) throws InterruptedException {
        waitFor(() -> dialogShows(text));
        return showing(text);
    }

    /** Calls the backend as another client (the phone, or another TV) does. */
    protected static JSONObject post(String endpoint, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Constant.API + endpoint).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Logs a TV in for the user through the backend, and returns the login answer. */
    protected static JSONObject tvLogin(String userId) throws Exception {
        String code = post("get_secret_code", "").getString("secret_code");
        post("link_device", "user_id=" + userId + "&secret_code=" + code);
        return post("tv_login", "user_id=" + userId + "&secret_code=" + code);
    }

    /** Stores a fresh login of the user, as LoginActivity stores it. */
    protected static String signIn(String userId) throws Exception {
        JSONObject login = tvLogin(userId);
        JSONObject profile = login.getJSONObject("user_profile");
        Bank.editor.putString(Constant.PREF_SESSION, login.getString("session_token"))
                .putString(Constant.PREF_USERID, userId)
                .putString(Constant.PREF_USERNAME, profile.getString("name"))
                .putString(Constant.PREF_USEREMAIL, profile.getString("email"))
                .putString(Constant.PREF_USERHASH, profile.getString("user_hash"))
                .putString(Constant.PREF_STOPVIEW, login.getString("stop_timer")).commit();
        return login.getString("session_token");
    }
}
