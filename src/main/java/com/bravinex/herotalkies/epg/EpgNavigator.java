package com.bravinex.herotalkies.epg;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.TrackList;
import base.com.bravinex.herotalkies.model2.Channel;
import base.com.bravinex.herotalkies.model2.Programme;

import com.bravinex.herotalkies.component.BaseApplication;
import com.bravinex.herotalkies.epg.activity.TVLiveTVEPGMobileViewActivity;
import com.bravinex.herotalkies.epg.activity.TVLiveTVEPGViewActivity;
import com.bravinex.herotalkies.epg.sync.EPGSyncService;
import com.bravinex.herotalkies.htplayer.activity.VideoActivity;
import com.bravinex.herotalkies.livetv.mobile.activity.ChannelProgramsListActivity;

import tv.com.bravinex.herotalkies.activity.ActivityLauncher;

import java.text.ParseException;

/**
 * Opens the live TV screens and plays channels and programmes in the player: VideoActivity on a
 * phone, TVVideoActivity on a TV. Starting the app, the guide and the live TV tab ask
 * EPGSyncService to bring channels and programmes from the backend.
 */
public final class EpgNavigator {

    static final String ACTION_SYNC_ON_APP_START = "com.bravinex.herotalkies.livetv.ACTION_SYNC_ON_APP_START";
    static final String ACTION_SYNC_ON_LIVETV_BUTTON_CLICKED =
            "com.bravinex.herotalkies.livetv.ACTION_SYNC_ON_LIVETV_BUTTON_CLICKED";

    private EpgNavigator() {
    }

    /** On app start: the sync fetches the channel list and drops old programmes. */
    public static void initialize(Context context) {
        startSync(context, ACTION_SYNC_ON_APP_START);
    }

    /** A channel's programmes, day by day. */
    public static void openChannel(Context context, Channel channel) {
        Intent intent = new Intent(context, ChannelProgramsListActivity.class);
        intent.putExtra("HT_CHANNEL", channel);
        context.startActivity(intent);
    }

    public static void openEpg(Context context) {
        openGuide(context);
    }

    /** The guide grid: full screen on a TV, with the day strip on a phone. */
    public static void openGuide(Context context) {
        startSync(context, ACTION_SYNC_ON_LIVETV_BUTTON_CLICKED);
        context.startActivity(new Intent(context,
                isTelevision(context) ? TVLiveTVEPGViewActivity.class : TVLiveTVEPGMobileViewActivity.class));
    }

    /**
     * The live TV tab came to front: the sync refreshes channels older than an hour. The pager may
     * call this before the tab is attached, with no context; nothing is done then.
     */
    public static void resumeGuide(Context context) {
        if (context != null) {
            startSync(context, ACTION_SYNC_ON_LIVETV_BUTTON_CLICKED);
        }
    }

    /** Plays a programme picked from a list of what is on. */
    public static void openProgramme(Context context, Programme programme, TrackList trackList) {
        playProgramme(context, programme, trackList);
    }

    /**
     * Plays a programme: one still running plays live from now, one that ended plays from its
     * start to its end (times as the backend sent them; the player applies the channel's offset). With no programme, the track list's current item plays.
     */
    public static void playProgramme(Context context, Programme programme, TrackList trackList) {
        if (programme == null) {
            if (trackList != null) {
                play(context, null, null, null, 0, false, 0, 0, trackList);
            }
            return;
        }
        Channel channel = programme.getChannel();
        long start = System.currentTimeMillis();
        long end = 0;
        try {
            long endAt = TimeUtils.parseMillis(programme.getEndAt());
            if (endAt <= start) {
                start = TimeUtils.parseMillis(programme.getStartAt());
                end = endAt;
            }
        } catch (ParseException e) {
            // times that do not parse play live
        }
        playProgramme(context, programme.getTitle(), programme.getId(), channel.getId(),
                channel.getTimezoneOffset(), channel.isTimeshifted(), start, end, trackList);
    }

    /** Plays a channel live from now. */
    public static void playChannel(Context context, Channel channel) {
        playChannel(context, channel.getName(), channel.getId(), channel.getId(),
                channel.getTimezoneOffset(), channel.isTimeshifted(), System.currentTimeMillis(), 0, null);
    }

    /** Plays a channel; an end of 0 plays live from start. */
    public static void playChannel(Context context, String title, String epgId, String channelId,
                                   int timezoneOffset, boolean timeshifted, long start, long end,
                                   TrackList trackList) {
        play(context, title, epgId, channelId, timezoneOffset, timeshifted, start, end, trackList);
    }

    /** Plays a programme of a channel from start to end; an end of 0 plays live from start. */
    public static void playProgramme(Context context, String title, String epgId, String channelId,
                                     int timezoneOffset, boolean timeshifted, long start, long end,
                                     TrackList trackList) {
        play(context, title, epgId, channelId, timezoneOffset, timeshifted, start, end, trackList);
    }

    private static void play(Context context, String title, String epgId, String channelId,
                             int timezoneOffset, boolean timeshifted, long start, long end,
                             TrackList trackList) {
        HerotalkiesSdk.getInstance().dataStore.currentContent = null;

        Intent intent = isTelevision(context) ? ActivityLauncher.videoIntent(context)
                : new Intent(context, VideoActivity.class);
        intent.putExtra("ID", epgId);
        intent.putExtra("NAME", title);
        intent.putExtra("CONTENT_TYPE", "LIVETV");
        intent.putExtra("EPG_ID", epgId);
        intent.putExtra("HT_CHANNEL_ID", channelId);
        intent.putExtra("CHANNEL_TIMEZONE_OFFSET", timezoneOffset);
        intent.putExtra("CHANNEL_IS_TIMESHIFTED", timeshifted);
        intent.putExtra("HT_PROGRAM_STARTS_AT", start);
        intent.putExtra("HT_PROGRAM_ENDS_AT", end);
        if (trackList != null) {
            intent.putExtra("GRID_CONTROLLER", trackList);
        }
        context.startActivity(intent);
    }

    private static void startSync(Context context, String action) {
        Intent intent = new Intent(context, EPGSyncService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    /** A TV build or a device in television mode, as the test screen tells them apart. */
    static boolean isTelevision(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return BaseApplication.sessionKey.startsWith("tv")
                || (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
    }
}
