/*
 * Runs EPGSyncService under Robolectric against the backend replacement, then checks each stage of
 * the live TV guide. The provider's channels must match the backend's channel list. Today's synced
 * programmes must fill a ChannelGuide whose entries cover the day without gaps. The guide screen
 * must mark and play the programme the backend reports as live. startSync is the shared step: it
 * creates the service, gives it one start command, then waits for isSyncing to turn false. find
 * walks a view tree depth-first to pick cells by text or background.
 */
package com.bravinex.herotalkies.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.com.bravinex.herotalkies.BackendTestBase;
import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.model2.Channel;
import base.com.bravinex.herotalkies.model2.Programme;

import com.bravinex.herotalkies.epg.activity.TVLiveTVEPGMobileViewActivity;
import com.bravinex.herotalkies.epg.data.ChannelGuide;
import com.bravinex.herotalkies.epg.data.DateItem;
import com.bravinex.herotalkies.epg.data.EpgChannel;
import com.bravinex.herotalkies.epg.data.EpgRepository;
import com.bravinex.herotalkies.epg.data.HerotalkiesLiveTVProvider;
import com.bravinex.herotalkies.epg.data.LiveTVContract;
import com.bravinex.herotalkies.epg.sync.EPGSyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * The sync writes the backend's channels and programmes into the live TV provider; a started
 * EpgController reloads the guide's channels when they arrive, and the guide reads them back. The
 * guide screen marks on air, and plays, the programme that Live Now shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTvGuideSyncTest extends BackendTestBase {

    private EPGSyncService startSync(Intent intent) throws Exception {
        // startCommand is given flags 0 and start id 1, and waitFor from the base class polls
        // until the sync has finished.
        final EPGSyncService service = Robolectric.buildService(EPGSyncService.class, intent).create().startCommand(0, 1).get();
        waitFor(() -> !service.isSyncing());
        return service;
    }

    /** The first text view under root that passes the test. */
    private static TextView find(View root, Predicate<TextView> test) {
        // The root is tested before its children, so the outermost match wins, and null means no
        // text view matched.
        if (root instanceof TextView && test.test((TextView) root)) return (TextView) root;
        // The instanceof test in the loop condition ends it at once for a leaf view, before any
        // cast.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void syncedChannelsAndProgrammesMakeTheGuide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The provider is registered under the contract's authority, so the repository and the
        // sync service resolve it.
        Robolectric.setupContentProvider(HerotalkiesLiveTVProvider.class, LiveTVContract.AUTHORITY);
        // Hero Movies isn't free: a paid account can play it from the guide.
        register("guide@example.com", "Guide", "secret12");
        server.markPaid("guide@example.com", "standard-monthly");

        final EpgRepository repository = new EpgRepository(app);
        EpgController controller = new EpgController(repository);
        final List<String> heard = new ArrayList<>();
        controller.addListener(new EpgController.EpgControllerListener() {
            @Override
            public void onBrowsableChannelListChanged() {
                heard.add("channels");
            }
        });
        // The listener is added and the controller started before the sync, so the sync's channel
        // change can be heard.
        controller.start();

        startSync(new Intent("com.bravinex.herotalkies.livetv.ACTION_SYNC_ON_APP_START"));
        // The wait needs both the listener's notice and a finished repository load, so getChannel
        // reads the reloaded channels.
        waitFor(() -> !heard.isEmpty() && !repository.isLoading());

        final List<List<Channel>> listed = new ArrayList<>();
        // Page "1" of the backend's channels is fetched directly, and any error fails the test
        // with the error's message.
        sdk.requestQueue.add(sdk.apiClient.getAllChannels("1", new Callbacks.PageListCallback() {
            @Override
            public void onResult(ArrayList<Channel> channels, String next, String previous, boolean hasMore) {
                listed.add(channels);
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                fail(error.getDefaultMessage());
            }
        }));
        waitFor(() -> !listed.isEmpty());
        assertFalse(listed.get(0).isEmpty());
        // Each channel on that page must be stored in the repository under its id, with the same
        // name.
        for (Channel channel : listed.get(0)) {
            EpgChannel stored = repository.getChannel(channel.getId());
            assertNotNull("channel " + channel.getId() + " stored", stored);
            assertEquals(channel.getName(), stored.getName());
        }

        // The DateItem built with 0 supplies the start and end times used for both the timeline
        // sync and the guide.
        DateItem today = new DateItem(0);
        Intent timeline = new Intent("com.bravinex.herotalkies.livetv.ACTION_SYNC_TIMELINE_FOR_TIME_PERIOD");
        timeline.putExtra("start_time", today.getStartTime());
        timeline.putExtra("end_time", today.getEndTime());
        EPGSyncService sync = startSync(timeline);

        // The programmes are read from the provider for the same range the sync was given.
        List<ChannelGuide.Program> programs = EpgRepository.findPrograms(app, today.getStartTime(), today.getEndTime());
        assertFalse(programs.isEmpty());
        ChannelGuide guide = new ChannelGuide(repository.getChannels(), programs, today.getStartTime(), today.getEndTime());
        for (ChannelGuide.Program program : programs) {
            assertNotNull("programme's channel in the guide", guide.getChannel(program.getChannelId()));
        }
        EpgChannel first = guide.getChannels().get(0);
        // The entries must cover the range edge to edge: each starts where the one before ended,
        // beginning at the day's start time.
        int count = guide.getProgramCount(first);
        boolean anyProgramme = false;
        long time = today.getStartTime();
        for (int i = 0; i < count; i++) {
            ChannelGuide.GuideEntry entry = guide.getEntry(first, i);
            assertEquals("entries follow each other", time, entry.startTime);
            time = entry.endTime;
            // The |= means one titled programme anywhere in the row is enough, since entries may
            // hold a null program.
            anyProgramme |= entry.program != null && entry.program.getTitle() != null;
        }
        assertEquals(today.getEndTime(), time);
        assertTrue(anyProgramme);

        // Hero Movies airs its schedule 5:30 after the times it lists: the guide shows, and marks on
        // air, what Live Now shows at the time it airs, and plays that programme.
        final List<Programme> live = new ArrayList<>();
        // The unqualified TimeUtils further down is the one in this package, while this call uses
        // the base package's by its full name.
        sdk.requestQueue.add(sdk.apiClient.getLivePrograms("1", base.com.bravinex.herotalkies.TimeUtils.currentIsoTime(),
                new Callbacks.BookListCallback() {
            @Override
            public void onResult(ArrayList<Programme> list, String total, String nextPage, boolean hasMore) {
                live.addAll(list);
            }
        }, null));
        waitFor(() -> !live.isEmpty());
        // The second live programme is taken, and the next line checks it belongs to Hero Movies.
        Programme movies = live.get(1);
        assertEquals("Hero Movies", movies.getChannel().getName());
        // The system connects the guide to the running sync service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EPGSyncService.class), sync.onBind(null));
        // openGuide records its start on the base activity's shadow, and the screen is then built
        // from that recorded intent.
        EpgNavigator.openGuide(activity);
        final TVLiveTVEPGMobileViewActivity screen = Robolectric.buildActivity(TVLiveTVEPGMobileViewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // contentEquals compares the CharSequence text directly, without building a String.
        final Predicate<TextView> heroMovies = view -> "Hero Movies".contentEquals(view.getText());
        waitFor(() -> find(screen.findViewById(R.id.epg_guide), heroMovies) != null);
        // The parent of the channel name's text view is taken as that channel's row.
        View row = (View) find(screen.findViewById(R.id.epg_guide), heroMovies).getParent();
        // The on-air cell is found only by a ColorDrawable background of exactly this colour.
        TextView cell = find(row, view -> view.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) view.getBackground()).getColor() == Color.rgb(0xba, 0x1c, 0x14));
        assertNotNull("a programme marked on air", cell);
        // The cell's text is the title, a newline, then the start time in this package's
        // TIME_FORMAT.
        assertEquals(movies.getTitle() + "\n" + TimeUtils.TIME_FORMAT.format(new Date(movies.getStartMillis())), cell.getText().toString());

        cell.performClick();
        // The click must start playback with the live programme's id in the EPG_ID extra.
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(movies.getId(), play.getStringExtra("EPG_ID"));
    }
}
