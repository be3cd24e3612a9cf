/*
 * Drives the streaming player under Robolectric: each test signs a user in, usually pays that
 * user's subscription on the backend, then opens the main screen or the player and checks the
 * started intent, toasts, dialogs, the player's state and whether the activity finishes. Realtime
 * warnings come either from a second TV session submitted to submit_watch_session or from a
 * message published straight onto the logout channel. The main looper is idled after each action,
 * so queued UI work runs before the assertions.
 */
package dev.velsalio.mdptv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.firebase.database.FirebaseDatabase;
import com.matchdaypass.live.R;

import dev.velsalio.mdptv.AppTest;
import dev.velsalio.mdptv.Bank;
import dev.velsalio.mdptv.Constant;
import dev.velsalio.mdptv.MainActivity;

import io.ably.lib.realtime.AblyRealtime;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PlayerTest extends AppTest {
    private static final String HD = "http://localhost:8090/stream01/chan1/hd.m3u8";

    /** Clicks a row of one of the main screen's grids: 1 Live, 3 Upcoming, 5 Channels. */
    private static void click(MainActivity main, int grid, int row) throws InterruptedException {
        RecyclerView list = (RecyclerView) ((ViewGroup) main.findViewById(R.id.ID_VIEW)).getChildAt(grid);
        // Rows are bound later, so this waits until the row's view holder exists; before that the
        // lookup gives null and the click below would throw.
        waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Idling runs the work the click posted, such as a dialog, toast or activity start, before
        // the caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private VideoPlayerActivity play(String url) {
        // Opens the player directly with the given url, channel id "Sports One" and quality "HD",
        // without going through the main screen.
        return open(VideoPlayerActivity.class, new Intent().putExtra("url", url).putExtra("id", "Sports One").putExtra("hdsd", "HD"));
    }

    @Test
    public void aChannelWithSdAndHdAsksForTheQualityAndHdPlaysTheHdStream() throws Exception {
        signIn("1001");
        backend.setSubscription("1001", "2099-12-31");
        click(open(MainActivity.class, null), 5, 0);
        // Row 0 of the Channels grid has both qualities, so a chooser showing SD and HD comes up
        // first; clicking HD is what starts the player.
        shown("[SD] [HD]").findViewById(R.id.hdBtn).performClick();
        Intent intent = started(VideoPlayerActivity.class);
        assertEquals(HD, intent.getStringExtra("url"));

        VideoPlayerActivity player = open(VideoPlayerActivity.class, intent);
        assertTrue(player.np.started);
        assertEquals(HD, player.np.inputUrl);
        assertEquals("Start Sports One-HD", FirebaseDatabase.getInstance().values.get("users/ann~lee@example~com/action"));
    }

    @Test
    public void aMatchNotYetLiveAndAnInactiveChannelDoNotPlay() throws Exception {
        signIn("1001");
        backend.setSubscription("1001", "2099-12-31");
        MainActivity main = open(MainActivity.class, null);
        click(main, 3, 0);
        assertEquals("Match not LIVE yet!", ShadowToast.getTextOfLatestToast());
        // Row 2 of the Channels grid is an inactive channel, so a toast is shown and no player
        // opens.
        click(main, 5, 2);
        assertEquals("Channel not active!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePlayerPlaysTheUrlAndClosesOnAnUnpaidSubscription() throws Exception {
        signIn("1001");
        VideoPlayerActivity player = play(HD);
        assertTrue(player.np.started);
        assertEquals(HD, player.np.inputUrl);
        // No subscription was set, so the subscription check is refused and the player closes
        // itself; waitFor allows for that request running on a background thread.
        waitFor(player::isFinishing);
    }

    @Test
    public void aLogoutMessageStopsPlaybackAndWarns() throws Exception {
        signIn("1002");
        backend.setSubscription("1002", "2099-12-31");
        VideoPlayerActivity player = play(HD);
        // Waiting half a second lets the player submit its own watch session first; if the second
        // session were recorded first, the logout would go to the other TV instead.
        long submitted = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > submitted);

        String otherTv = tvLogin("1002").getString("session_token");
        // The backend remembers the player's session as the watcher, so this submission replaces
        // it and publishes a logout to the player's session channel.
        post("submit_watch_session", "user_id=1002&platform=TV&session_token=" + otherTv);
        AlertDialog warning = (AlertDialog) shown("Usage Warning");
        assertTrue(dialogShows("This account has started watching on another device."));
        // The warning arrives with playback already stopped, before the user answers it.
        assertFalse(player.np.started);
        warning.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(player::isFinishing);
    }

    @Test
    public void aDestroyedPlayerStopsItsSubscriptionCheckAndHearsNoLogout() throws Exception {
        String session = signIn("1002");
        backend.setSubscription("1002", "2099-12-31");
        // A controller is built by hand so the test can run the lifecycle down to destroy.
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("url", HD).putExtra("id", "Sports One").putExtra("hdsd", "HD")).setup();
        player.pause().stop().destroy();
        assertCancelled(player.get().subscriptionTimer);
        new AblyRealtime("test").channels.get("logout-" + session).publish("logout", "Watching elsewhere.");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialogShows("Usage Warning"));
    }

    @Test
    public void theContinuePromptComesAtTheStopTimerAndClosesThePlayerUnanswered() throws Exception {
        signIn("1001");
        backend.setSubscription("1001", "2099-12-31");
        // The stop timer value is stored before the player opens, so the continue prompt comes up
        // at once.
        Bank.editor.putString(Constant.PREF_STOPVIEW, "1").commit();
        VideoPlayerActivity player = play(HD);
        shown("Do you want to play continue to play the stream?");
        // Moves the looper's clock 61 seconds on without answering the prompt, which is enough for
        // the unanswered prompt to close the player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(player.isFinishing());
    }
}
