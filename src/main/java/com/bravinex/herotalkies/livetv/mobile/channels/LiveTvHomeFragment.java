/*
 * Hosts a tabbed pager with the live programme list as the first page and a channel grid as the
 * second, plus a sort menu and a button that asks the parent to switch to the guide. A timer
 * created in onAttach fires on each full minute, then every minute, and posts refreshContent to
 * the UI thread, which refreshes the tab titles and asks the list to reload once its earliest
 * programme has ended. A sort choice passes the same comparator to both pages so they keep one
 * order. The timer is cancelled in onDetach.
 */
package com.bravinex.herotalkies.livetv.mobile.channels;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bravinex.herotalkies.component.DisplayUtils;
import com.bravinex.herotalkies.component.MenuAdapterFactory;
import com.bravinex.herotalkies.epg.R;
import com.bravinex.herotalkies.livetv.mobile.adapter.TabPagerAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import base.com.bravinex.herotalkies.model2.Channel;

public class LiveTvHomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Set by the parent fragment; while null, a tap on the guide button does nothing.
     */
    private LiveTvSelectorFragment.SelectionListener selectionListener;
    /**
     * Kept so that a selectTab call made before the view exists still takes effect when setupTabs
     * runs.
     */
    private int selectedTab = 0;
    private ViewPager viewPager;
    /**
     * Null until setupTabs runs; refreshContent checks for this.
     */
    private ChannelListFragment epgFragment = null;
    private ChannelGridFragment channelsFragment;
    private PopupWindow sortPopup;
    private static final long refreshIntervalMs = TimeUnit.MINUTES.toMillis(1);
    /**
     * Runs on its own background thread, so its task must not touch views directly.
     */
    private Timer refreshTimer;
    public LiveTvHomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            // Cancels any timer left from an earlier attach so that only one schedule runs at a
            // time.
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
            // First refresh is aligned to the next full minute
            long now = System.currentTimeMillis();
            // Example: at 10:15:42.300, now % 60000 is 42300, so the delay is 17700 ms and the
            // first refresh falls at 10:16:00.000.
            long alignedDelay = refreshIntervalMs - (now % refreshIntervalMs);

            refreshTimer = new Timer();
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // The fragment may already be detached when the task runs, so it only posts
                    // work while an activity is present and moves that work to the UI thread.
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshContent();
                            }
                        });
                    }
                }
            }, alignedDelay, refreshIntervalMs);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_livetv_home, container, false);
        // Both clicks go to onClick, which tells them apart by view id.
        v.findViewById(R.id.epgSelectClick).setOnClickListener(this);
        v.findViewById(R.id.ivSort).setOnClickListener(this);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ImageView ivLogo = (ImageView) view.findViewById(R.id.ivLebaraLogo);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ivLogo.getLayoutParams();
        // Raises the logo above the bottom bar by the bar's height.
        params.bottomMargin = DisplayUtils.getBottomBarHeight(getActivity());

        // setupTabs looks its views up through getView, so it can only run once the view has been
        // created.
        setupTabs();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Stops the minute timer so it does not keep running after the fragment leaves the
        // activity.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    private void refreshContent() {
        // notifyDataSetChanged makes the TabLayout linked in setupTabs rebuild its tabs from
        // getPageTitle, so the "Live Now" time advances each minute.
        if (viewPager.getAdapter() != null)
            viewPager.getAdapter().notifyDataSetChanged();

        if (epgFragment != null)
            epgFragment.reloadIfStale();
    }

    public void setSelectionListener(LiveTvSelectorFragment.SelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Both pages are new instances on each call, and the references kept here are the ones that
     * refreshContent and the sort menu act on.
     */
    private void setupTabs() {
        viewPager = (ViewPager) getView().findViewById(R.id.viewpagerLiveTVHome);
        TabPagerAdapter adapter = new HomePagerAdapter(getChildFragmentManager());
        epgFragment = new ChannelListFragment();



        channelsFragment = new ChannelGridFragment();

        // The empty title is never shown, because HomePagerAdapter builds the first page's title
        // itself.
        adapter.addPage(epgFragment, "");
        adapter.addPage(channelsFragment, "TV Channels");



        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(selectedTab);
        // A limit of 1 keeps the other page alive, so with two pages both fragments stay created
        // and can be sorted even when not visible.
        viewPager.setOffscreenPageLimit(1);

        TabLayout tabLayout = (TabLayout) getView().findViewById(R.id.tabLayoutLiveTVHome);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.setCurrentItem(selectedTab, false);

    }

    /**
     * Stores the tab and, once the pager exists, moves to it at once.
     */
    public void selectTab(int tab) {
        selectedTab = tab;

        if (viewPager != null) {
            viewPager.setCurrentItem(tab);
        }
    }

    @Override
    public void onClick(View v) {
        if( v.getId() == R.id.epgSelectClick){
            if( selectionListener != null )
                selectionListener.onSelected("epg");
        }else if( v.getId() == R.id.ivSort){
            sort_clicked(v);
        }
    }

    /**
     * A new popup is built on each tap and kept in sortPopup so the item listener can dismiss it;
     * it drops 10dp below the anchor, aligned to its right edge.
     */
    public void sort_clicked(View view){
        sortPopup = createSortPopup();
        int yOffset = (int) DisplayUtils.dpToPx(10.0F, getActivity());
        PopupWindowCompat.showAsDropDown(sortPopup, view, 0, yOffset, Gravity.RIGHT);
    }

    public PopupWindow createSortPopup(){
        PopupWindow popupWindow = new PopupWindow(getActivity());

        ListView listView = new ListView(getActivity());
        // The row order here decides which comparator each index in SortOptionListener applies.
        final String[] breadCrumbs = new String[]{"Default", "A - Z", "Z - A"};
        ListAdapter listAdapter = new MenuAdapterFactory().createMenuAdapter(breadCrumbs, getActivity());
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new SortOptionListener());

        popupWindow.setFocusable(true);
        popupWindow.setWidth(getResources().getInteger(R.integer.DropDownWindowWidth));
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listView);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.popup_window_border));

        return popupWindow;
    }

    /**
     * Index 0 applies score order, 1 name order and 2 reverse name order, always to both pages,
     * then closes the popup.
     */
    class SortOptionListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Context ctx = adapterView.getContext();

            Animation anim = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
            // A 10 ms fade gives brief feedback on the tapped row.
            anim.setDuration(10);
            view.startAnimation(anim);

            switch (i){
                case 0: Channel.ChannelScoreComparator scoreComparator = new Channel.ChannelScoreComparator(ctx);
                    epgFragment.setComparator(scoreComparator);
                    channelsFragment.setSortOrder(scoreComparator); break;
                case 1: Channel.ChannelNameComparator nameComparator = new Channel.ChannelNameComparator(ctx);
                    epgFragment.setComparator(nameComparator);
                    channelsFragment.setSortOrder(nameComparator); break;
                case 2: Channel.ChannelNameDescComparator nameDescComparator = new Channel.ChannelNameDescComparator(ctx);
                    epgFragment.setComparator(nameDescComparator);
                    channelsFragment. setSortOrder(nameDescComparator); break;
                case 3: Channel.ChannelNumberComparator numberComparator = new Channel.ChannelNumberComparator(ctx);
                    epgFragment.setComparator(numberComparator);
                    channelsFragment.setSortOrder(numberComparator); break;
                default: break;
            }
            sortPopup.dismiss();
        }
    }

    private class HomePagerAdapter extends TabPagerAdapter {
        /**
         * hh with aa gives 12-hour time with AM/PM, such as 03:07 PM; Locale.ENGLISH keeps the
         * AM/PM marker in English whatever the device locale.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                // The time is read on each call, so the title shows the clock at the most recent
                // tab refresh.
                return "Live Now - " + dateFormat.format(new Date());
            }
            else
                return super.getPageTitle(position);
        }
    }
}
