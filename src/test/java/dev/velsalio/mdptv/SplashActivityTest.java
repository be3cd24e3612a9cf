/*
 * Checks that the package's launch intent resolves to SplashActivity, and that a splash built from
 * that intent inflates a layout with the retry button and shows "Loading..." as its first status.
 * It runs without AppTest, so no backend is started and no network is set.
 */
package dev.velsalio.mdptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.matchdaypass.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void launcherOpensSplashWithItsLayout() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertNotNull(splash.findViewById(R.id.splashRetry));
        assertEquals("Loading...", ((TextView) splash.findViewById(R.id.splashStatus)).getText().toString());
    }
}
