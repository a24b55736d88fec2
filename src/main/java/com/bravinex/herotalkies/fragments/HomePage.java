/*
 * Builds the home screen: a swipe-to-refresh scroll view whose layout holds a spotlight carousel
 * followed by content rows, plus a cast button or a trial button chosen by paywall state.
 * onViewCreated starts the chain: loadSpotlight fetches spotlight items, fills the carousel and
 * starts its timed auto-slide, then on success or failure calls loadContent, which builds rows
 * through HomeRowsManager and afterwards runs update, download and indexing tasks. Scrolling down
 * reports a visible row index to HomeRowsManager until all rows are loaded. currentPage is shared
 * by the auto-slide runnable and the page listener, and pull-to-refresh clears the rows and reruns
 * the chain.
 */
package com.bravinex.herotalkies.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.SpotlightItem;
import base.com.bravinex.herotalkies.model.ContentRow;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.bravinex.herotalkies.DialogHelper;
import com.bravinex.herotalkies.HomeRowsManager;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.BaseActivity;
import com.bravinex.herotalkies.component.DisplayUtils;
import com.bravinex.herotalkies.epg.EpgNavigator;
import com.bravinex.herotalkies.htplayer.CastFunctions.CastManager;
import com.bravinex.herotalkies.widget.CirclePageIndicator;
import com.bravinex.herotalkies.widget.SwipeDetectViewPager;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class HomePage extends Fragment {
    @BindView(R.id.toolbar_home)
    Toolbar toolbar;
    @BindView(R.id.progressBar)
    AVLoadingIndicatorView progressBar;
    @BindView(R.id.startTrial)
    Button startTrial;
    public MediaRouteButton castButton;
    public HomeRowsManager contentAdapter;


    SwipeDetectViewPager spotlightPager;

    /**
     * Index of the spotlight page shown; written by SpotlightPageListener on selection and by the
     * auto-slide runnable, so after a manual swipe the next timed step continues from the
     * swiped-to page.
     */
    int currentPage;

    private LinearLayout mainLayout;
    @BindView(R.id.scrollView)
    NestedScrollView scrollView;

    private Handler handler = new Handler();
    private Runnable slideRunnable = null;
    /**
     * Milliseconds between automatic spotlight advances.
     */
    int slideDelay = 5000;

    private SwipeRefreshLayout swipeRefresh;
    private View rootView;

    /**
     * Scroll offset at which rows were last notified; the scroll listener fires again only after
     * moving more than scrollThreshold past it.
     */
    private int lastScrollY = 0;
    /**
     * Minimum downward scroll in pixels between row notifications; onCreate replaces this 30 with
     * 30 dp in pixels, e.g. 90 px on a density-3 screen.
     */
    private int scrollThreshold = 30;

    /**
     * Counts spotlight adapters created by this instance; each new adapter takes the next value as
     * the upper 32 bits of its item ids.
     */
    private int spotlightAdapterGeneration = 0;

    int spotlightPadding = 0;


    public HomePage() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so fields such as currentPage and the
        // adapter generation survive while the views are recreated.
        setRetainInstance(true);

        scrollThreshold = (int) DisplayUtils.dpToPx(30, getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // Removes the pending auto-slide so it does not keep running against the pager of a
        // destroyed view.
        if (slideRunnable != null) {
            handler.removeCallbacks(slideRunnable);
        }
        super.onDestroyView();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        if (menuVisible) {
            // A non-null currentContent in the shared data store triggers a continue-watching
            // refresh; clearing it afterwards makes the refresh happen once per recorded item.
            if (HerotalkiesSdk.getInstance().dataStore.currentContent != null) {
                if (contentAdapter != null) {
                    contentAdapter.refreshContinueWatching();
                }

                HerotalkiesSdk.getInstance().dataStore.currentContent = null;
            }

            // The views may not be bound yet, so the paywall choice is applied only when both
            // exist; onViewCreated applies the same choice on first display.
            if (castButton != null && startTrial != null) {

                if (HerotalkiesSdk.shouldShowPaywall()) {
                    castButton.setVisibility(View.GONE);
                    startTrial.setVisibility(View.VISIBLE);
                } else {
                    castButton.setVisibility(View.VISIBLE);
                    startTrial.setVisibility(View.GONE);
                }
            }

            // Restarts only a slide that loadSpotlight already scheduled; scheduleAutoSlide
            // cancels the old runnable first, so showing the page repeatedly never stacks timers.
            if (handler != null && slideRunnable != null) {
                scheduleAutoSlide();
            }

        } else {
            if (handler != null && slideRunnable != null) {
                // Stops the slide; showing the page again restarts it.
                handler.removeCallbacks(slideRunnable);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // contentAdapter is created in onCreateView, which runs before onResume, so it is set
        // here.
        if (HerotalkiesSdk.getInstance().dataStore.currentContent != null) {
            contentAdapter.refreshContinueWatching();
            HerotalkiesSdk.getInstance().dataStore.currentContent = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_home, container, false);
        ButterKnife.bind(this, rootView);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setProgressBackgroundColorSchemeColor(Color.BLACK);
        swipeRefresh.setColorSchemeResources(R.color.herotalkies_red);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull indicator is turned off at once; progressBar shows progress while
                // loadSpotlight reloads.
                swipeRefresh.setRefreshing(false);
                resetContent();
            }


        });

        castButton = (MediaRouteButton) rootView.findViewById(R.id.mrCast);

        contentAdapter = new HomeRowsManager((BaseActivity) getActivity());

        startTrial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Signed-out users go to signup and signed-in premium users get no action; others
                // are routed by plan type: 0 opens the account screen, 1 offers renewal, any other
                // value goes through the region check.
                if (HerotalkiesSdk.isLoggedIn()) {
                    if (!HerotalkiesSdk.isPremium()) {
                        int planType = HerotalkiesSdk.getCurrentUser().getPlanType();
                        if (planType == 0) {
                            IntentHelper.openAccount(getActivity());
                        } else if (planType == 1) {
                            DialogHelper.showRenewSubscriptionDialog(getActivity());
                        } else {
                            showRegionRestriction();
                        }

                    }
                } else {
                    IntentHelper.openSignup(getActivity(), "Home page");
                }
            }
        });

        return rootView;
    }

    /**
     * Keeps the first child of mainLayout, where loadSpotlight finds the pager and indicator, and
     * removes every row after it; e.g. with 6 children, removeViews(1, 5) leaves only index 0.
     */
    private void resetContent() {
        if (mainLayout.getChildCount() > 1) {
            mainLayout.removeViews(1, mainLayout.getChildCount() - 1);
        }

        spotlightPager.removeAllViews();

        // Resets the scroll baseline so the threshold counts from the top of the new content.
        lastScrollY = 0;

        // Reloads spotlights, which in turn reload the rows.
        loadSpotlight();
    }

    private void showRegionRestriction() {
        // Compares the country case-insensitively; the dialog is not cancelable so only Ok closes
        // it, while any other country goes to the plan screen.
        if (HerotalkiesSdk.getCurrentUser().country.equalsIgnoreCase("india")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("HeroTalkies is not yet available in India. You can’t access our App now. Sorry.")
                    .setNegativeButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                    .setCancelable(false);
            AlertDialog alert2 = builder.create();
            alert2.show();
        } else {
            IntentHelper.openNewPlan(getActivity(), null, true);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mainLayout = (LinearLayout) rootView.findViewById(R.id.llMain);
        // Top padding makes room for the toolbar; from API 24, where isInMultiWindowMode exists,
        // multi-window mode replaces it with 15 px.
        int actionBarHeight = (int) getActivity().getResources().getDimension(R.dimen.ActionBarSize);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (getActivity().isInMultiWindowMode()) {
                int statusBarHeight = (int) DisplayUtils.dpToPx(50, getActivity());
                actionBarHeight = 15;
            }
        }
        mainLayout.setPadding(0, actionBarHeight, 0, DisplayUtils.getBottomBarHeight(getActivity()));

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Notifies only while rows remain and only after downward movement past the
                // threshold; scrolling up gives a negative difference and never triggers. E.g.
                // threshold 90, baseline 0: scrollY 60 does nothing, scrollY 120 notifies and
                // moves the baseline to 120.
                if(!contentAdapter.allRowsLoaded()) {
                    if (scrollView.getScrollY() - lastScrollY > scrollThreshold) {
                        lastScrollY = scrollView.getScrollY();
                        int centerIndex = findCenteredChildIndex();

                        contentAdapter.onRowScrolled(centerIndex);
                    }
                }
            }
        });

        CastManager castManager = CastManager.getInstance(getActivity());
        castManager.attachMediaRouteButton(castButton);

        swipeRefresh.setRefreshing(false);

        // Starts the load chain; rows are requested only after the spotlight request finishes.
        loadSpotlight();

        if (HerotalkiesSdk.shouldShowPaywall()) {
            castButton.setVisibility(View.GONE);
            startTrial.setVisibility(View.VISIBLE);
        } else {
            castButton.setVisibility(View.VISIBLE);
            startTrial.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the index of the last child whose top lies strictly between 0 and centerY, the
     * scroll offset plus viewport height, or 0 when none matches. E.g. scrollY 600 and height 1000
     * give 1600; children with tops 0, 500, 1200, 1800 give index 2, since 0 is excluded and 1800
     * is past the limit.
     */
    private int findCenteredChildIndex() {
        int childIndex = 0;

        int scrollHeight = scrollView.getHeight();
        int centerY = scrollView.getScrollY() + scrollHeight;

        int childCount = mainLayout.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = mainLayout.getChildAt(i);

            if (child.getY() > 0 && child.getY() < centerY) {
                childIndex = i;
            }
        }

        return childIndex;
    }

    private void loadSpotlight() {
        progressBar.show();

        // Pager and indicator are looked up on each call so they belong to the current view
        // hierarchy after views are recreated.
        spotlightPager = (SwipeDetectViewPager) mainLayout.findViewById(R.id.viewPagerSpotlight);

        final CirclePageIndicator indicator = (CirclePageIndicator) mainLayout.findViewById(R.id.indicatorSpotlight);

        Request request = HerotalkiesSdk.getInstance().dataStore.fetchSpotlights(new Callbacks.SpotlightsCallback() {
            @Override
            public void onSpotlights(ArrayList<SpotlightItem> spotlights) {

                // The response can arrive after the fragment has left its activity; then nothing
                // is updated and rows are not loaded.
                if (getActivity() != null) {
                    progressBar.hide();

                    if (spotlights.size() > 0) {
                        spotlightPager.setVisibility(View.VISIBLE);
                        indicator.setVisibility(View.VISIBLE);
                        // Pages are added to this fragment's child manager.
                        SpotlightPagerAdapter pagerAdapter = new SpotlightPagerAdapter(getChildFragmentManager());

                        for (int i = 0; i < spotlights.size(); i++) {
                            pagerAdapter.addPage(SpotlightFragment.newInstance(spotlights.get(i)), "Spotlight " + i);
                        }

                        WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                        DisplayMetrics metrics = new DisplayMetrics();
                        wm.getDefaultDisplay().getMetrics(metrics);

                        // Pager width is the full screen width in pixels.
                        spotlightPager.getLayoutParams().width = metrics.widthPixels;

                        // Height follows a 16:9 ratio of the padded width
                        int mWidth = spotlightPager.getLayoutParams().width - 2 * (int) getActivity().getResources().getDimension(R.dimen.spotlight_padding);
                        // E.g. width 1080 and padding 40 give 1000, and 1000 × 0.5625 = 562.5
                        // truncates to a height of 562.
                        int mHeight = (int) ((mWidth / (int) 1) * 0.5625);

                        spotlightPager.getLayoutParams().height = mHeight;

                        spotlightPager.setAdapter(pagerAdapter);
                        // Keeps every spotlight page alive so sliding never rebuilds pages.
                        spotlightPager.setOffscreenPageLimit(spotlights.size());
                        // Opens on the second page without animation.
                        spotlightPager.setCurrentItem(1, false);

                        SpotlightPageListener pageListener = new SpotlightPageListener();

                        spotlightPadding = (int) getActivity().getResources().getDimension(R.dimen.spotlight_padding);
                        // Side padding with clipping off lets neighbouring pages show at the
                        // edges, separated by the page margin.
                        spotlightPager.setPadding(spotlightPadding, 0, spotlightPadding, 0);
                        spotlightPager.setClipToPadding(false);
                        spotlightPager.setPageMargin((int) getActivity().getResources().getDimension(R.dimen.spotlight_page_margin));
                        spotlightPager.addOnPageChangeListener(pageListener);

                        indicator.setViewPager(spotlightPager);
                        indicator.setOnPageChangeListener(pageListener);

                        // Scheduled after setAdapter because the runnable stops without
                        // rescheduling while the pager has no adapter.
                        scheduleAutoSlide();

                    } else {
                        spotlightPager.setVisibility(View.GONE);
                        indicator.setVisibility(View.GONE);
                    }

                    // Rows load after spotlights, both here and in the error listener.
                    loadContent();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                spotlightPager.setVisibility(View.GONE);
                indicator.setVisibility(View.GONE);
                loadContent();

                progressBar.hide();
            }
        });

        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

    /**
     * Cancels any pending runnable, then posts a new one after slideDelay; each run advances one
     * page and reschedules itself, so only one timer is pending. With 4 pages, currentPage 3
     * satisfies 4 - 1 <= 3 and wraps to 0; otherwise it moves forward with animation. A missing
     * pager or adapter ends the cycle.
     */
    private void scheduleAutoSlide() {
        if (slideRunnable != null) {
            handler.removeCallbacks(slideRunnable);
        }

        slideRunnable = new Runnable() {
            @Override
            public void run() {
                if (spotlightPager != null) {
                    if (spotlightPager.getAdapter() != null) {
                        if (spotlightPager.getAdapter().getCount() - 1 <= currentPage) {
                            currentPage = 0;
                        } else {
                            currentPage++;
                        }

                        slideDelay = 5000;
                        spotlightPager.setCurrentItem(currentPage, true);
                        scheduleAutoSlide();
                    }
                }
            }
        };

        handler.postDelayed(slideRunnable, slideDelay);
    }

    protected class SpotlightPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Records manual and automatic page changes so the next timed step starts from the
            // page shown.
            currentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private void loadContent() {

        Request request = HerotalkiesSdk.getInstance().dataStore.fetchHomePageItems(new Callbacks.HomeItemsCallback() {
            @Override
            public void onHomeItems(ArrayList<ContentRow> contentRows) {
                swipeRefresh.setRefreshing(false);

                // Rows are added to mainLayout after the spotlight section, then the manager loads
                // more and is told which child is in view.
                contentAdapter.createRows(contentRows, mainLayout);
                contentAdapter.loadMoreRows();
                contentAdapter.onRowScrolled(findCenteredChildIndex());

                // Stops before the follow-up tasks if the activity is gone; the row work above
                // runs even then.
                if (getActivity() == null || DisplayUtils.isActivityDestroyed(getActivity())) {
                    return;
                }

                // These tasks run each time rows load, including after a pull-to-refresh.
                checkForUpdate();

                EpgNavigator.initialize(getActivity());

                IntentHelper.startDownloadService(getActivity());
                IntentHelper.startAppIndexing(getActivity());

                // Shows an in-app message only when the analytics service holds one.
                if (HerotalkiesSdk.getInstance().analytics.getPeople().getNotificationIfAvailable() != null) {
                    HerotalkiesSdk.getInstance().analytics.getPeople().showNotificationIfAvailable(getActivity());
                }

            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {

            }
        });

        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

    /**
     * Asks the session manager whether an update prompt is due; if so, a non-cancelable dialog's
     * UPDATE button opens the store listing for this app's package name. Errors are only printed.
     */
    public void checkForUpdate() {
        final Request request = HerotalkiesSdk.getInstance().sessionManager.checkAppUpdate(getActivity(), new Callbacks.BooleanCallback() {
            @Override
            public void onResult(boolean shouldShowDialog) {
                if (shouldShowDialog) {
                    new MaterialDialog.Builder(getActivity())
                            .title("Update Available")
                            .content("Visit the play store to update ")
                            .cancelable(false)
                            .positiveText("UPDATE").onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                        }
                    })
                            .show();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                error.printStackTrace();
            }
        });

        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

    /**
     * Holds spotlight pages in insertion order; loadSpotlight adds all pages before setAdapter,
     * and getCount reads the list size directly.
     */
    class SpotlightPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();
        /**
         * E.g. the second adapter gets 2 << 32 = 8589934592, so its position 3 has id 8589934595.
         */
        private final long idBase = ((long) ++spotlightAdapterGeneration) << 32;

        public SpotlightPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * FragmentPagerAdapter tags its fragments by item id and reuses one already in the
         * fragment manager with that tag, so distinct ids per adapter keep a refreshed carousel
         * from showing the previous load's pages.
         */
        @Override
        public long getItemId(int position) {
            return idBase + position;
        }

        public void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }


}
