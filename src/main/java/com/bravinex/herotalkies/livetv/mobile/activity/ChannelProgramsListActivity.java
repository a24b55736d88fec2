/*
 * Shows one channel's programme schedule as seven swipeable day tabs, today first and six days
 * back last, and starts playback of that channel. dayPrograms maps each tab index to a
 * ChannelPrograms that loads that day's programmes page by page. The map is built in
 * fillPagerAdapter, or restored from the saved state, before the pager is set up. Each DayFragment
 * calls back through DayListener: requestDayData fills the shown tab, preloadDayData adds the next
 * page while scrolling, and loadDay fetches the first page of the following day ahead of time.
 * play_live_channel turns today's already started programmes into a track list for the player.
 */
package com.bravinex.herotalkies.livetv.mobile.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import base.com.bravinex.herotalkies.ContentItem;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.TrackList;
import base.com.bravinex.herotalkies.model2.Channel;
import base.com.bravinex.herotalkies.model2.Programme;

import com.mikepenz.iconics.view.IconicsImageView;
import com.bravinex.herotalkies.component.BaseActivity;
import com.bravinex.herotalkies.component.DisplayUtils;
import com.bravinex.herotalkies.epg.EpgNavigator;
import com.bravinex.herotalkies.epg.R;
import com.bravinex.herotalkies.epg.TimeUtils;
import com.bravinex.herotalkies.epg.data.DateItem;
import com.bravinex.herotalkies.epg.data.EpgChannel;
import com.bravinex.herotalkies.epg.data.EpgRepository;
import com.bravinex.herotalkies.htplayer.CastFunctions.CastManager;
import com.bravinex.herotalkies.livetv.ChannelPrograms;
import com.bravinex.herotalkies.livetv.mobile.adapter.TabPagerAdapter;
import com.bravinex.herotalkies.livetv.mobile.channels.DayFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ChannelProgramsListActivity extends BaseActivity implements DayFragment.DayListener {

    ViewPager viewPager;
    TabLayout tabLayout;
    TextView titleView;
    IconicsImageView backButton;
    Channel channel;
    /**
     * Keys run 0 to 6 without gaps, 0 being today; fillPagerAdapter and loadDay read keys 0 up to
     * size - 1 and treat size as one past the last day.
     */
    HashMap<Integer, ChannelPrograms> dayPrograms = new HashMap<>();
    View buttonHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_LAYOUT_NO_LIMITS lets the window lay out under the system bars, which is why the
        // logo margin and the button holder's bottom padding below are raised by the bar heights.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setContentView(R.layout.activity_channel_program_list);

        ViewGroup.MarginLayoutParams logoParams = (ViewGroup.MarginLayoutParams) ((ImageView) findViewById(R.id.ivLebaraLogo)).getLayoutParams();
        logoParams.bottomMargin = DisplayUtils.getBottomBarHeight(this);

        backButton = (IconicsImageView) findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        buttonHolder = findViewById(R.id.buttonHolder);
        buttonHolder.setPadding(buttonHolder.getPaddingLeft(), buttonHolder.getPaddingTop(), buttonHolder.getPaddingRight(),
                DisplayUtils.getNavigationBarHeightIfPresent(this));
        findViewById(R.id.epgButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EpgNavigator.openEpg(ChannelProgramsListActivity.this);
            }
        });

        // The channel is always read from the launching intent, even on recreation, because the
        // copy put into outState is not read back; the intent must carry HT_CHANNEL or getName
        // below throws on null.
        channel = getIntent().getParcelableExtra("HT_CHANNEL");
        if (savedInstanceState != null) {
            // Restoring the map keeps whatever ChannelPrograms state was serialized, so
            // fillPagerAdapter rebuilds the tabs from it instead of creating fresh days.
            dayPrograms = (HashMap<Integer, ChannelPrograms>) savedInstanceState.getSerializable("HASH_MAP");
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(channel.getName());
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        setupViewPager();
    }

    private void setupViewPager() {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        fillPagerAdapter(adapter);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // Must run after fillPagerAdapter has filled dayPrograms; with seven days the limit is 6.
        viewPager.setOffscreenPageLimit(dayPrograms.size() - 1); // keep all pages for smooth scroll
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0, false);
    }

    /**
     * Both branches add one DayFragment per key, with the fragment index equal to the key, so a
     * fragment's dayIndex can be used directly as a dayPrograms key.
     */
    private void fillPagerAdapter(TabPagerAdapter adapter) {
        if (dayPrograms != null && dayPrograms.size() > 0) {
            // from onSaveInstanceState
            // Add Fragments to adapter one by one
            for (int i = 0; i < dayPrograms.size(); i++) {
                // A missing key here would give null and throw at days.channelId, so restored maps
                // must keep keys 0 to size - 1.
                ChannelPrograms days = dayPrograms.get(i);
                adapter.addPage(DayFragment.newInstance(i), days.channelId);
            }
        } else {
            dayPrograms = new HashMap<>();
            DateItem[] dayInfos = createDayInfos();
            // fresh
            for (int i = 0; i < 7; i++) {
                // dayInfos[i] and getDateDaysAgo(i) describe the same day: i = 0 is today, i = 6
                // is six days ago.
                DateItem dateItem = dayInfos[i];
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                String d = channel.getDateDaysAgo(i);
                ChannelPrograms days = new ChannelPrograms(dateItem.getTitle(), channel.getId(), d, "");
                dayPrograms.put(i, days);
                adapter.addPage(DayFragment.newInstance(i), days.channelId);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("HT_CHANNEL", channel);
        outState.putSerializable("HASH_MAP", dayPrograms);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        onSaveInstanceState(new Bundle());
    }

    /**
     * Hands over already loaded programmes at once. Otherwise it starts one page load, unless no
     * more pages exist or a load is already running; in that case the fragment gets nothing from
     * this call, and a running prefetch fills the open tab when it ends.
     */
    @Override
    public void requestDayData(final DayFragment dayFragment, final int index) {
        final ChannelPrograms channelPrograms = dayPrograms.get(index);
        if (channelPrograms.programs.size() != 0) {
            dayFragment.setPrograms(channelPrograms.programs);
            // Once a tab has data, the following day is prefetched; loadDay stops by itself after
            // the last day.
            loadDay(index + 1);
        } else if (channelPrograms.hasMore && !channelPrograms.loading) {
            channelPrograms.loadNext(new ChannelPrograms.OnLoadedListener() {
                @Override
                public void onLoaded() {
                    dayFragment.setPrograms(channelPrograms.programs);
                    loadDay(index + 1);
                }
            });
        }
    }

    /**
     * Called when a tab is scrolled to its end: loads the next page of the same day and hands the
     * day's whole programs list to the fragment again; with no more pages or a load running it
     * does nothing.
     */
    @Override
    public void preloadDayData(final DayFragment dayFragment, final int index) {
        final ChannelPrograms channelPrograms = dayPrograms.get(index);
        if (channelPrograms.hasMore && !channelPrograms.loading) {
            channelPrograms.loadNext(new ChannelPrograms.OnLoadedListener() {
                @Override
                public void onLoaded() {
                    dayFragment.setPrograms(channelPrograms.programs);
                }
            });
        }
    }

    @Override
    public void loadDay(final int index) {
        // The last tab has no following day: with seven days, loadDay(7) returns here.
        if (index == dayPrograms.size())
            return;
        ChannelPrograms channelPrograms = dayPrograms.get(index);
        // Prefetch fetches only the first page, and only when the day has nothing loaded and no
        // load running. A tab opened while it ran found the load running, so it is filled now.
        if (channelPrograms != null && channelPrograms.programs.size() == 0 && channelPrograms.hasMore && !channelPrograms.loading) {
            channelPrograms.loadNext(new ChannelPrograms.OnLoadedListener() {
                @Override
                public void onLoaded() {
                    if (viewPager.getCurrentItem() == index) {
                        // The open tab's fragment is fetched from the adapter by position;
                        // requestDayData then finds programmes loaded, hands them over and
                        // prefetches the next day, so loading walks forward one day at a time
                        // while the user stays on a tab.
                        requestDayData((DayFragment) viewPager.getAdapter().instantiateItem(viewPager, index), index);
                    }
                }
            });
        }
    }

    /**
     * Without login, without an EPG entry for the channel, or when that entry is not playable,
     * only the channel's overlay message is shown; with a cast session the channel is cast;
     * otherwise today's programmes decide between playing the running programme with a track list
     * and plain live playback.
     */
    public void play_live_channel(View view) {
        EpgChannel envEpgChannel = EpgRepository.findChannel(this, channel.getId());
        if (!HerotalkiesSdk.isLoggedIn() || envEpgChannel == null || !envEpgChannel.isPlayable()) {
            getAppInstance().onActivityMessage(this, channel.getOverlay());
            return;
        }
        if (CastManager.getInstance(this).isConnected2())
            CastManager.getInstance(this).castScheduled(channel, null);
        else {
            ArrayList<ContentItem> items = new ArrayList<>();
            int startAt = -1;
            Programme selectedProgramme = null;
            // Only today's list (key 0) is used; nothing loaded there means plain live playback.
            if (dayPrograms != null && dayPrograms.size() > 0) {
                ChannelPrograms cp = dayPrograms.get(0);
                if (cp == null || cp.programs.size() <= 0) {
                    EpgNavigator.playChannel(this, channel);
                    return;
                }
                int len = cp.programs.size();
                // Example: today holds A (ended), B (running) and C (not started); A and B become
                // items, B with end 0, C is skipped, and startAt ends as 1. If two programmes
                // overlap now, the later one in the list is selected.
                for (int i = 0; i < len; i++) {
                    Programme programme = cp.programs.get(i);
                    ContentItem item;
                    try {
                        // sm and em come from parsing the programme's text times, while the checks
                        // below use getStartMillis and getEndMillis; a parse failure skips this
                        // programme through the catch.
                        long sm = TimeUtils.parseMillis(programme.getStartAt());
                        long em = TimeUtils.parseMillis(programme.getEndAt());
                        if (programme.getStartMillis() < System.currentTimeMillis()) {
                            if (programme.getEndMillis() > System.currentTimeMillis()) {
                                // live now: playback starts here
                                em = 0;
                                selectedProgramme = programme;
                                startAt = i;
                            }
                            item = ContentItem.createTimed(programme.getId(), programme.getChannel().getId(),
                                    programme.getChannel().getTimezoneOffset(), programme.getChannel().isTimeshifted(),
                                    sm, em, "LIVETV", programme.getImage());
                            item.setTimedLabels(programme.getTitle(), programme.getChannel().getName(), null);
                            items.add(item);
                            if (selectedProgramme == programme) {
                                // startAt is reset to the item's position, which differs from i
                                // when earlier programmes were skipped.
                                startAt = items.size() - 1;
                            }
                        }
                        // else ignore
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (selectedProgramme == programme) {
                            // the live programme did not make it into items
                            selectedProgramme = null;
                            startAt = -1;
                        }
                    }
                }
                TrackList trackList = null;
                if (items.size() > 0) {
                    trackList = TrackList.ofTracks(startAt, items, 0);
                }
                // With no running programme in items, startAt is -1, so the channel plays live.
                if (selectedProgramme == null)
                    EpgNavigator.playChannel(this, channel);
                else
                    EpgNavigator.playProgramme(this, selectedProgramme, trackList);
            } else
                EpgNavigator.playChannel(this, channel);
        }
    }

    /**
     * Offsets 0 to -6 line up with tab indices 0 to 6; only the first two get fixed titles, the
     * rest take what the one-argument DateItem constructor gives.
     */
    private DateItem[] createDayInfos() {
        DateItem[] dateItems = new DateItem[7];
        dateItems[0] = new DateItem(0, "Today");
        dateItems[1] = new DateItem(-1, "Yesterday");
        dateItems[2] = new DateItem(-2);
        dateItems[3] = new DateItem(-3);
        dateItems[4] = new DateItem(-4);
        dateItems[5] = new DateItem(-5);
        dateItems[6] = new DateItem(-6);
        return dateItems;
    }

}
