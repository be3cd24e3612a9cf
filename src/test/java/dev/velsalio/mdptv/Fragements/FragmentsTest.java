/*
 * Tests the Home and Channels fragments against the backend, each hosted alone in a bare
 * FragmentActivity on a connected network. The tests change backend.data between loads to steer
 * what the next request returns, trigger reloads by calling the swipe layout's listener, and then
 * wait on the fragments' lists, dialogs and timer. Removing a whole JSON section makes the request
 * fail, and the fragments answer that with the session-expired dialog.
 */
package dev.velsalio.mdptv.Fragements;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;

import dev.velsalio.mdptv.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;


public class FragmentsTest extends AppTest {

    /** Hosts the fragment in a plain support activity, as any activity of a host app would. */
    private static <T extends Fragment> T host(T fragment) {
        FragmentActivity activity = open(FragmentActivity.class, null);
        // commitNow attaches the fragment synchronously, so its view exists and its first load has
        // begun before the test goes on.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void homeListsLiveMatchesFirstThenEachCategoryAndReloadsOnPull() throws Exception {
        Home home = host(new Home());
        // Five rows: the live match first, then each category's header followed by its matches, in
        // the order listed below.
        waitFor(() -> home.dataList.size() == 5);
        String[] rows = {"Reds v Blues", "Football", "Greens v Whites", "Cricket", "East v West"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], home.dataList.get(i).getName());
        }
        assertEquals(1, home.dataList.get(1).getType());

        home.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shown("[SD] [HD]");

        // Marking the cricket match as in play moves it up among the live rows on reload, which
        // leaves "East v West" at index 1.
        backend.data.getJSONObject("home").getJSONObject("Cricket").getJSONArray("Test Series")
                .getJSONObject(0).put("session", "INPLAY");
        // The listener is read from the field "mListener" by reflection so that onRefresh can be
        // called directly, without a pull gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(home.swipeRefreshLayout, "mListener").onRefresh();
        waitFor(() -> "East v West".equals(home.dataList.get(1).getName()));

        // a reload whose match lacks its title keeps the rows shown
        backend.data.getJSONObject("home").getJSONObject("Cricket").getJSONArray("Test Series")
                .getJSONObject(0).remove("match_title");
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(home.swipeRefreshLayout, "mListener").onRefresh();
        // A failed parse changes nothing on screen, so the test waits for the logged error before
        // checking that the rows remain.
        waitFor(() -> !ShadowLog.getLogsForTag("Get Home Data Error").isEmpty());
        assertEquals(5, home.dataList.size());
    }

    @Test
    public void aRefusedHomeListShowsSessionExpired() throws Exception {
        backend.data.remove("home");
        host(new Home());
        shown("[Session Expired!] [Login Again]");
    }

    @Test
    public void channelsFillTheGridAndStopTheSpinner() throws Exception {
        Channels channels = host(new Channels());
        // The spinner is checked as well because the list can fill before refreshing is switched
        // off.
        waitFor(() -> channels.dataList.size() == 3 && !channels.swipeRefreshLayout.isRefreshing());
        assertEquals("Sports Two", channels.dataList.get(1).getName());

        // once its view is gone, the minute reload stops
        channels.getFragmentManager().beginTransaction().remove(channels).commitNow();
        // Because commitNow removed the fragment synchronously, its view is already destroyed when
        // the timer is checked.
        assertCancelled(channels.timer);
    }

    @Test
    public void aRefusedChannelListShowsSessionExpired() throws Exception {
        // Without a channels section the request fails, and the fragment shows the same
        // session-expired dialog as Home does.
        backend.data.remove("channels");
        host(new Channels());
        shown("[Session Expired!] [Login Again]");
    }
}
