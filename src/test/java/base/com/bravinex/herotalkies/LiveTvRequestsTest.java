/*
 * Checks live-TV requests: one page of channels, one channel's programmes for a day, and the
 * programme currently live. Values beyond the list, such as the total and hasMore, are captured in
 * arrays because the anonymous callbacks cannot assign to plain locals.
 */
package base.com.bravinex.herotalkies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import base.com.bravinex.herotalkies.model2.Channel;
import base.com.bravinex.herotalkies.model2.Programme;

/** Live TV as the channel screens page through it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveTvRequestsTest extends BackendTestBase {

    @Test
    public void channelsAndTheProgrammesOfOneChannelsDay() {
        final Answer<ArrayList<Channel>> channels = new Answer<>();
        // One slot is reused, first for the channel total and then for the programme total, and
        // each total arrives as a string.
        final String[] count = new String[1];
        final boolean[] more = new boolean[1];
        send(sdk.apiClient.getAllChannels("1", new Callbacks.PageListCallback() {
            @Override
            public void onResult(ArrayList<Channel> list, String total, String nextPage, boolean hasMore) {
                count[0] = total;
                more[0] = hasMore;
                channels.set(list);
            }
        }, channels), channels);
        assertEquals(3, channels.value.size());
        assertEquals("3", count[0]);
        assertFalse(more[0]);
        // Index 1 is the channel whose id the programme request uses.
        Channel movies = channels.value.get(1);
        assertEquals("Hero Movies", movies.getName());

        final Answer<ArrayList<Programme>> programmes = new Answer<>();
        send(ApiRequestBuilder.getChannelPrograms(movies.getId(), "2024-03-01", "1", new Callbacks.BookListCallback() {
            @Override
            public void onResult(ArrayList<Programme> list, String total, String nextPage, boolean hasMore) {
                count[0] = total;
                programmes.set(list);
            }
        }, programmes), programmes);
        // A six-hour schedule repeated over 24 hours runs four times, so a total of 12 means three
        // programmes in each run.
        assertEquals("a 6-hour schedule repeated over the day", "12", count[0]);
        assertEquals("The River Road", programmes.value.get(0).getTitle());
        assertEquals("2024-03-01T00:00:00Z", programmes.value.get(0).getStartAt());
        assertEquals("Monsoon Letters", programmes.value.get(1).getTitle());
        // The first two programmes start two hours apart, in title order from the head of the
        // schedule.
        assertEquals("2024-03-01T02:00:00Z", programmes.value.get(1).getStartAt());
    }

    @Test
    public void liveNowOnATimeshiftedChannelIsTheProgrammeItsScreenMarksLive() {
        final Answer<ArrayList<Programme>> live = new Answer<>();
        // The current ISO time is the reference the live programmes are chosen against.
        send(sdk.apiClient.getLivePrograms("1", TimeUtils.currentIsoTime(), new Callbacks.BookListCallback() {
            @Override
            public void onResult(ArrayList<Programme> list, String total, String nextPage, boolean hasMore) {
                live.set(list);
            }
        }, live), live);
        Programme movies = live.value.get(1);
        assertEquals("Hero Movies", movies.getChannel().getName());
        long now = System.currentTimeMillis();
        // The range is half-open, with the start included and the end excluded. The failure
        // message prints the programme's time range.
        assertTrue(movies.getTimeRange(), movies.getStartMillis() <= now && now < movies.getEndMillis());
    }
}
