/*
 * Runs a three-pane TV browse screen with a channel list, a list of seven days and a programme
 * list, and acts as the listener for all three fragments. onCreate wires the fragments found in
 * the layout, reads optional starting values from extras, then requests the first channel page.
 * Selecting a channel builds one ChannelPrograms group per day, keyed 0 to 6, and picking a day
 * shows that group's cached programmes or loads them, then prefetches the next older day. Clicking
 * a programme or a channel checks login and subscription through EpgRepository, builds a TrackList
 * and hands it to EpgNavigator; otherwise a dialog explains the refusal. More channel pages come
 * through onLoadMore2, which the loadingMore flag keeps to one request at a time.
 */
package com.bravinex.herotalkies.livetv.tv.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ContentItem;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.TrackList;
import base.com.bravinex.herotalkies.model2.Channel;
import base.com.bravinex.herotalkies.model2.Programme;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.bravinex.herotalkies.component.BaseActivity2;
import com.bravinex.herotalkies.epg.EpgNavigator;
import com.bravinex.herotalkies.epg.R;
import com.bravinex.herotalkies.epg.TimeUtils;
import com.bravinex.herotalkies.epg.data.DateItem;
import com.bravinex.herotalkies.epg.data.EpgChannel;
import com.bravinex.herotalkies.epg.data.EpgRepository;
import com.bravinex.herotalkies.livetv.ChannelPrograms;
import com.bravinex.herotalkies.livetv.tv.fragment.TVBrowseChannelFragment;
import com.bravinex.herotalkies.livetv.tv.fragment.TVBrowseProgramsFragment;
import com.bravinex.herotalkies.livetv.tv.fragment.TVDaylistFragment;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class TVBrowseChannelActivity extends BaseActivity2 implements
        TVBrowseChannelFragment.ChannelListener,
        TVBrowseProgramsFragment.ProgramsListener,
        TVDaylistFragment.DaylistListener {

    /**
     * Made visible when loadChannels starts and hidden in the result and error callbacks of both
     * channel requests.
     */
    AVLoadingIndicatorView loadingIndicator;

    private TVBrowseChannelFragment channelsFragment;
    private TVDaylistFragment daylistFragment;
    private TVBrowseProgramsFragment programsFragment;

    /**
     * Seeded from the HT_CHANNELS extra, replaced by a non-empty first page in loadChannels and
     * extended by each page in onLoadMore2; onChannelClicked builds its playlist from it, so the
     * playlist covers every page loaded so far.
     */
    ArrayList<Channel> channels = new ArrayList<>();
    /**
     * Its id picks which row of the first page gets selected, through findChannelIndex.
     */
    Channel selectedChannel = null;

    boolean hasNextPage = false;
    String nextPage = "1";

    /**
     * Set by onChannelSelected; its days and programmes are the ones on screen.
     */
    Channel focusedChannel = null;
    /**
     * Keyed by day position 0 to 6 as built in loadDaysFor; each value holds one day's programmes,
     * paging state and loading flag for the focused channel. loadDaysFor replaces the whole map on
     * every channel selection.
     */
    HashMap<Integer, ChannelPrograms> channelGroups = new HashMap<>();

    /**
     * Set when onLoadMore2 sends a request and cleared by either of its callbacks; isLoading
     * reports it to the channel fragment.
     */
    private boolean loadingMore;

    /**
     * The fragments get their listeners before loadChannels runs, because that method clears them
     * at once and its callbacks push results into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tv_activity_browse_channel);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar);
        channelsFragment =
                (TVBrowseChannelFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_channels);
        channelsFragment.setListener(this);
        daylistFragment = (TVDaylistFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_daylist);
        daylistFragment.setListener(this);

        programsFragment =
                (TVBrowseProgramsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_programs);
        programsFragment.setListener(this);

        // Each key is optional; any value missing from extras keeps the field's initial value.
        if (extras.containsKey("HT_CHANNELS")) {
            channels = extras.getParcelableArrayList("HT_CHANNELS");
        }

        if (extras.containsKey("SELECTED_CHANNEL")) {
            selectedChannel = (Channel) extras.getParcelable("SELECTED_CHANNEL");
        }
        if (extras.containsKey("NEXT_PAGE")) {
            nextPage = extras.getString("NEXT_PAGE");
        }
        if (extras.containsKey("HAS_NEXT_PAGE")) {
            hasNextPage = extras.getBoolean("HAS_NEXT_PAGE");
        }

        loadChannels();
    }

    /**
     * Paging state from the latest channel response: currentPage feeds the total label, hasMore
     * switches the channel fragment's load-more, and nextPageKey is the token onLoadMore2 asks for
     * next.
     */
    private String currentPage;
    private boolean hasMore;
    private String nextPageKey;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Clears all three panes first so days and programmes of an earlier list do not stay beside
     * the new channels. It always asks for page "1", and the request only runs once it is added to
     * the SDK request queue.
     */
    public void loadChannels() {
        this.loadingIndicator.setVisibility(View.VISIBLE);

        if (channelsFragment != null)
            channelsFragment.clearChannels();

        if (daylistFragment != null)
            daylistFragment.clearSelection();

        if (programsFragment != null)
            programsFragment.clearPrograms();

        Request request = HerotalkiesSdk.getInstance().apiClient
                .getAllChannels("1", new Callbacks.PageListCallback() {
                    @Override
                    public void onResult(ArrayList<Channel> channels, String currentPage, String nextPage, boolean hasMore) {
                        // An empty first page leaves the current list and paging state as they
                        // were; only the indicator is hidden.
                        if (channels.size() > 0) {
                            TVBrowseChannelActivity.this.channels.clear();
                            TVBrowseChannelActivity.this.channels.addAll(channels);
                            TVBrowseChannelActivity.this.currentPage = currentPage;
                            TVBrowseChannelActivity.this.hasMore = hasMore;
                            TVBrowseChannelActivity.this.nextPageKey = nextPage;

                            if (channelsFragment != null) {
                                channelsFragment.setHasMoreChannels(hasMore);
                                // For example, if selectedChannel's id matches the third channel
                                // of the page, row 2 is selected; with no match or no
                                // selectedChannel, row 0 is.
                                channelsFragment.replaceChannelsAndSelect(channels,
                                        findChannelIndex(channels, selectedChannel));
                                channelsFragment.setTotalLabel(currentPage);
                            }
                        }
                        loadingIndicator.setVisibility(View.GONE);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError response) {
                        Toast.makeText(TVBrowseChannelActivity.this, response.getDefaultMessage(),
                                Toast.LENGTH_LONG).show();
                        loadingIndicator.setVisibility(View.GONE);
                    }
                });

        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

    /**
     * Scans in order and returns the first index whose id equals the target's id ignoring case, so
     * with duplicate ids the earliest wins; a null target or no match gives 0.
     */
    private int findChannelIndex(ArrayList<Channel> channels, Channel targetChannel) {
        int selectedChannelIndex = 0;
        if (targetChannel == null) {
            return selectedChannelIndex;
        }
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getId().equalsIgnoreCase(targetChannel.getId())) {
                selectedChannelIndex = i;
                break;
            }
        }
        return selectedChannelIndex;
    }

    /**
     * Starts from a fresh map, so programmes cached for the previous channel are dropped and every
     * day is fetched again for this one.
     */
    private void loadDaysFor(Channel selectedChannel) {
        channelGroups = new HashMap<>();
        DateItem[] days = createDays();

        // Create a channel program group for each day
        for (int i = 0, n = days.length; i < n; i++) {
            DateItem day = days[i];

            // Position i takes the token for i days ago, matching the DateItem with offset -i; for
            // example, position 3 is labelled offset -3 and gets the token for three days back.
            String pageToken =
                    selectedChannel.getDateDaysAgo(i);
            ChannelPrograms channelPrograms =
                    new ChannelPrograms(day.getDateText(), selectedChannel.getId(),
                            pageToken, "");

            channelGroups.put(i, channelPrograms);
        }

        // The old selection is cleared before the new days are set so no highlighted day carries
        // over from the previous channel.
        if (daylistFragment != null) {
            daylistFragment.clearSelection();
            daylistFragment.setDays(days);
        }

        // Opens today, position 0, at once; showing it also prefetches yesterday.
        showProgramsAt(0);
    }

    /**
     * Shows cached programmes at once. Otherwise it loads the group's first page, but only if the
     * group has more and no load is already running. While a load is running, this call changes
     * nothing; a running prefetch shows the picked day when it ends.
     */
    public void showProgramsAt(final int position) {
        if (channelGroups == null) {
            return;
        }
        // The position must be one built by loadDaysFor, 0 to 6.
        ChannelPrograms channelPrograms = channelGroups.get(position);
        if (channelPrograms.programs.size() != 0) {
            if (programsFragment != null) {
                programsFragment.setLoadMoreEnabled(channelPrograms.hasMore);
                programsFragment.setPrograms(channelPrograms.programs);
                // The date text shown is the group's pageToken, the per-day value from
                // getDateDaysAgo.
                programsFragment.setDateText(channelPrograms.pageToken);

                // The scroll happens only when the day list's selected day has offset 0.
                if (daylistFragment != null && daylistFragment.getSelectedDay() != null) {
                    if (daylistFragment.getSelectedDay().getDayOffset() == 0) {
                        // we are viewing todays programs, need to scroll to
                        // show current playing
                        programsFragment.scrollToCurrentProgram();
                    }
                }
            }

            // Only the next older day is prefetched; days further back load when picked, or when a
            // prefetched day turns out to be the selected one.
            prefetchPrograms(position + 1);
        } else if (channelPrograms.hasMore && !channelPrograms.loading) {
            if (programsFragment != null) {
                // The pane is emptied before the load so the previous day's programmes are not
                // shown under the newly picked day.
                programsFragment.clearPrograms();
            }

            channelPrograms.loadNext(new ChannelPrograms.OnLoadedListener() {
                @Override
                public void onLoaded() {
                    // The group is looked up again by position, so it reads whichever map
                    // channelGroups holds when the load ends.
                    ChannelPrograms channelPrograms =
                            channelGroups.get(position);
                    if (programsFragment != null) {
                        programsFragment.setLoadMoreEnabled(channelPrograms.hasMore);
                        programsFragment.setPrograms(channelPrograms.programs);
                        programsFragment.setDateText(channelPrograms.pageToken);

                        if (daylistFragment != null && daylistFragment.getSelectedDay() != null) {
                            if (daylistFragment.getSelectedDay().getDayOffset() == 0) {
                                // we are viewing todays programs, need to scroll to
                                // show current playing
                                programsFragment.scrollToCurrentProgram();
                            }
                        }
                    }
                    prefetchPrograms(position + 1);
                }
            });
        }
    }

    /**
     * Loads only groups that are empty, have more to fetch and have no load running. The result
     * fills the cache for a later showProgramsAt, and is shown at once when its day was picked
     * while it loaded, as showProgramsAt then found the load running. Stops at the map size,
     * which is 7 for the days built here.
     */
    public void prefetchPrograms(final int position) {
        // Position 6 prefetches position 7, which equals the map size and ends here.
        if (position == channelGroups.size()) {
            return;
        }
        ChannelPrograms channelPrograms =
                channelGroups.get(position);
        // Groups that already hold programmes or report no more pages need no fetch.
        if (channelPrograms != null &&
                channelPrograms.programs.size() == 0 && channelPrograms.hasMore) {
            if (!channelPrograms.loading) {
                channelPrograms.loadNext(new ChannelPrograms.OnLoadedListener() {
                    @Override
                    public void onLoaded() {
                        // Day offsets run 0 down to -6 for positions 0 to 6.
                        if (daylistFragment != null && daylistFragment.getSelectedDay() != null
                                && daylistFragment.getSelectedDay().getDayOffset() == -position) {
                            // Showing the day through showProgramsAt also prefetches position + 1,
                            // so the chain goes on only for the selected day.
                            showProgramsAt(position);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onLoadMore() {
        if (loadingMore) {
            return;
        }
    }

    @Override
    public void onLoadMore2() {
        if (loadingMore) {
            return;
        }
        loadingMore = true;

        Request request = HerotalkiesSdk.getInstance().apiClient
                .getAllChannels(this.nextPageKey, new Callbacks.PageListCallback() {
                    @Override
                    public void onResult(ArrayList<Channel> channels,
                                                                    String currentPageN,
                                                                    String nextPage, boolean hasMore) {
                        loadingMore = false;
                        // New channels are appended even when the page is empty, but currentPage
                        // only changes for a non-empty page, so the label keeps the last page that
                        // had channels.
                        TVBrowseChannelActivity.this.channels.addAll(channels);
                        if (channels.size() > 0) {
                            TVBrowseChannelActivity.this.currentPage = currentPageN;
                        }
                        TVBrowseChannelActivity.this.hasMore = hasMore;
                        TVBrowseChannelActivity.this.nextPageKey = nextPage;
                        if (channelsFragment != null) {
                            channelsFragment.setHasMoreChannels(hasMore);
                            // The fragment receives only this page's channels, while the
                            // activity's own list keeps every page.
                            channelsFragment.replaceChannels(channels);
                            // The label reads the field rather than currentPageN, so after an
                            // empty page it shows the previous value.
                            channelsFragment.setTotalLabel(currentPage);
                        }
                        loadingIndicator.setVisibility(View.GONE);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError response) {
                        loadingMore = false;
                        Toast.makeText(TVBrowseChannelActivity.this, response.getDefaultMessage(),
                                Toast.LENGTH_LONG).show();
                        loadingIndicator.setVisibility(View.GONE);
                    }
                });

        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

    @Override
    public boolean isLoading() {
        return this.loadingMore;
    }

    // program view click listener
    @Override
    public void onProgramClicked(Programme pm,
                                 TVBrowseProgramsFragment caller) {
        // The clock is read once and compared with the programme's start; a programme starting
        // exactly now counts as started and plays.
        long now = System.currentTimeMillis();

        try {
            // The pattern reads a UTC timestamp ending in a literal Z; a ParseException is logged
            // and the click goes on.
            SimpleDateFormat FILE_DATE_FORMAT =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            FILE_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));

            long start = FILE_DATE_FORMAT.parse(pm.getStartAt()).getTime();

        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("Parse error", e.getMessage().toString());
        }

        long target = pm.getStartMillis();

        if (target <= now) {
            playProgram(pm, caller);
        } else {
            new MaterialDialog.Builder(this).title("Future Program")
                    .content("Grab your bowl of popcorn! We''ll stream the future in a short bit.")
                    .positiveText("Ok").show();
        }
    }

    /**
     * Playing needs a signed-in user, an EpgChannel from EpgRepository for the programme's channel
     * id and a subscription on it. The queue is built from the caller's whole programme list, not
     * from the clicked item alone.
     */
    private void playProgram(Programme pm,
                             TVBrowseProgramsFragment caller) {
        EpgChannel epgChannel =
                EpgRepository.findChannel(this,
                        pm.getChannel().getId());

        if (HerotalkiesSdk.isLoggedIn() && epgChannel != null && epgChannel.isSubscribed()) {
            ArrayList<ContentItem> contentItems
                    = new ArrayList<>();

            // Index within the queue, not the programme list, because programmes that have not
            // started are skipped; for example, an ended A, an airing B and a future C with B
            // clicked give the queue [A, B] and index 1.
            int currentIndex = 0;
            ArrayList<Programme> programs = caller.getPrograms();
            if (programs != null) {
                for (int i = 0, n = programs.size(); i < n; i++) {
                    Programme program = programs.get(i);
                    try {
                        // Any exception from parsing start or end skips just that programme
                        // through the catch below, so the queue may hold fewer items than started
                        // programmes.
                        TimeUtils.parseMillis(program.getStartAt());
                        // only programmes that have already started are queued
                        if (program.getStartMillis() < System.currentTimeMillis()) {
                            long end =
                                    TimeUtils.parseMillis(program.getEndAt());
                            // Only the programme still airing gets end 0; ones already over keep
                            // their parsed end time.
                            if (program.getEndMillis() >= System.currentTimeMillis()) {
                                // end time is current, this is where we can run the live stream
                                end = 0;
                            }


                            ContentItem itm = ContentItem
                                    .createTimed(program.getId(),
                                            program.getChannel().getId(),
                                            program.getChannel().getTimezoneOffset(),
                                            program.getChannel().isTimeshifted(),
                                            TimeUtils.parseMillis(
                                                    program.getStartAt()), end, "LIVETV",
                                            program.getImage());

                            itm.setTimedLabels(program.getTitle(), program.getChannel().getName(), null);

                            contentItems.add(itm);

                            // The match is by reference, so pm must be the same object the
                            // caller's list holds; otherwise the index stays 0.
                            if (pm == program) {
                                currentIndex = contentItems.size() - 1;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            TrackList trackList = null;
            // With nothing queued, playProgramme still runs, with a null track list.
            if (contentItems.size() > 0) {
                trackList = TrackList.ofTracks(currentIndex, contentItems, 0);
            }

            EpgNavigator
                    .playProgramme(this, pm, trackList);
        } else {
            // A signed-in user whose channel has no EpgChannel entry also lands here and sees the
            // Not Subscribed dialog.
            if (!HerotalkiesSdk.isLoggedIn()) {
                new MaterialDialog.Builder(this).title("Login")
                        .content("You have to login to access this content").positiveText("Login").show();
            } else {
                new MaterialDialog.Builder(this).title("Not Subscribed")
                        .content("You are not subscribed to TV pack. Please contact our support.")
                        .positiveText("Ok").show();
            }
        }
    }

    // daylist selection listener
    @Override
    public void onDaySelected(DateItem day, int position) {
        // The position indexes channelGroups directly, so the day list must present days in
        // createDays order.
        showProgramsAt(position);
    }

    // channelview click listener
    @Override
    public void onChannelSelected(Channel channel) {
        // Each selection rebuilds every day group for this channel, even when it is the channel
        // already shown.
        focusedChannel = channel;
        loadDaysFor(focusedChannel);
    }

    @Override
    public void onChannelClicked(Channel channel) {
        // Uses the same login and subscription checks as playProgram, here for the clicked
        // channel's id.
        EpgChannel epgChannel =
                EpgRepository.findChannel(this,
                        channel.getId());

        if (HerotalkiesSdk.isLoggedIn() && epgChannel != null && epgChannel.isSubscribed()) {
            // build a track list of all loaded channels
            ArrayList<ContentItem> channelList =
                    new ArrayList<>();

            int n = this.channels.size();
            // indexOf relies on Channel's equals and gives -1 when no element matches; the result
            // becomes the TrackList's starting position.
            int position = this.channels.indexOf(channel);

            for (int i = 0; i < n; i++) {
                Channel ch = this.channels.get(i);
                try {
                    // Every channel becomes an item with start and end 0; any exception from
                    // createTimed drops that channel without a message.
                    ContentItem channelItem = ContentItem
                            .createTimed(ch.getId(), ch.getId(), ch.getTimezoneOffset(),
                                    ch.isTimeshifted(), 0, 0, "LIVETV", ch.getOverlay());

                    channelItem.setTimedLabels("", ch.getName(), ch.getName());
                    channelList.add(channelItem);
                } catch (Exception e) {
                }
            }

            TrackList channels = null;
            if (channelList.size() > 0) {
                channels = TrackList.ofTracks(position, channelList, 0);
            }

            long now = Calendar.getInstance().getTimeInMillis();

            // The channel id is passed twice, in both id positions, with the current time and an
            // end of 0.
            EpgNavigator
                    .playChannel(this, channel.getName(),
                            channel.getId(),
                            channel.getId(),
                            channel.getTimezoneOffset(),
                            channel.isTimeshifted(),
                            now, 0l, channels);
        } else {
            if (!HerotalkiesSdk.isLoggedIn()) {
                new MaterialDialog.Builder(this).title("Login")
                        .content("You have to login to access this content").positiveText("Login").show();
            } else {
                new MaterialDialog.Builder(this).title("Not Subscribed")
                        .content("You are not subscribed to TV pack. Please contact our support.")
                        .positiveText("Ok").show();
            }
        }
    }


    private DateItem[] createDays() {
        // Index i always carries offset -i, which prefetchPrograms relies on when it matches the
        // selected day to a position; only the first two days get titles.
        DateItem[] days = {
                new DateItem(0, "Today"),
                new DateItem(-1, "Yesterday"),
                new DateItem(-2),
                new DateItem(-3),
                new DateItem(-4),
                new DateItem(-5),
                new DateItem(-6)
        };
        return days;
    }
}
