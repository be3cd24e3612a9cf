// Stand-in for the Android host (the app's start): brings up the backend stand-in, opens the
// manifest's launcher activity under Robolectric, and for a bounded time runs the main looper,
// opens each activity that the app starts and prints what each screen shows. Run it with the
// README's start command; -Dseconds=N sets how long it runs (90 by default).

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import backend.Backend;

import dev.velsalio.mdptv.Host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Backend.start();
        System.out.println("Backend on http://localhost:" + Backend.PORT + "/api/ (link a user: POST link_device with user_id and secret_code)");
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> current = null;
        String shown = "";
        long end = System.currentTimeMillis() + Long.getLong("seconds", 90) * 1000;
        while (System.currentTimeMillis() < end) {
            if (next != null && next.getComponent() != null) {
                // This host keeps no back stack: when the current activity finishes without
                // starting another, it stays on screen as closed, whereas Android would resume the
                // previous activity.
                if (current != null) {
                    current.pause().stop();
                    if (current.get().isFinishing()) {
                        current.destroy();
                    }
                }
                current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                Host.network(current.get().getBaseContext(), true);
            } else if (next != null) {
                System.out.println("-- opens " + next.getData());
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            String screen = describe(current.get());
            if (!screen.equals(shown)) {
                System.out.println(screen);
                shown = screen;
            }
            next = shadowOf(app).getNextStartedActivity();
        }
    }

    private static String describe(Activity activity) {
        StringBuilder text = new StringBuilder("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closed)" : "") + ":");
        text.append(Host.texts(activity.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("\n   dialog:").append(Host.texts(dialog.getWindow().getDecorView()));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            text.append("\n   toast: ").append(ShadowToast.getTextOfLatestToast());
        }
        return text.toString();
    }
}
