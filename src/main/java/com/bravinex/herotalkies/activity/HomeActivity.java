package com.bravinex.herotalkies.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.BaseActivity;
import com.bravinex.herotalkies.fragments.BottomBar;
import com.bravinex.herotalkies.fragments.BrowseFragment;
import com.bravinex.herotalkies.fragments.HomePage;
import com.bravinex.herotalkies.fragments.MoreFragment;
import com.bravinex.herotalkies.fragments.SearchFragment;
import com.bravinex.herotalkies.livetv.mobile.channels.LiveTvSelectorFragment;

/**
 * The phone app's tab host: home, live TV, browse, search and more, switched by the BottomBar
 * under a pager. "select_page" picks the tab and "select_sub_page" the live TV sub tab.
 * MigrationActivity is the name every launch uses.
 */
public class HomeActivity extends BaseActivity {

    /**
     * The tab shown when this screen resumes. BottomBar records each tab it selects here.
     */
    public static int selectedPosition = 0;

    protected ViewPager viewPager;
    protected BottomBar bottomBar;
    private TextView spinnerLabel;
    private final Fragment[] pages = new Fragment[5];
    private int pendingSubPage = -1;

    public static void setCurrentTab(int position) {
        selectedPosition = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        FrameLayout root = new FrameLayout(this);
        viewPager = new ViewPager(this) {
            // Tabs change only through the bottom bar.
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return false;
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return false;
            }
        };
        viewPager.setId(R.id.home_tab_pager);
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout barHolder = new FrameLayout(this);
        barHolder.setId(R.id.home_bottom_bar);
        root.addView(barHolder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // The search tab's category label lives in the host, as SearchFragment looks it up in
        // the activity; it shows beside the fragment's spinner arrow while that tab is selected.
        spinnerLabel = new TextView(this);
        spinnerLabel.setId(R.id.tvSpinner);
        spinnerLabel.setVisibility(View.GONE);
        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        labelParams.topMargin = (int) getResources().getDimension(R.dimen.ActionBarSize);
        labelParams.rightMargin = (int) (24 * getResources().getDisplayMetrics().density);
        root.addView(spinnerLabel, labelParams);
        setContentView(root);

        viewPager.setOffscreenPageLimit(pages.length);
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
            }
        });

        bottomBar = new BottomBar();
        getSupportFragmentManager().beginTransaction().replace(barHolder.getId(), bottomBar).commitNow();
        bottomBar.setViewPager(viewPager);
        if (savedInstanceState == null) {
            selectPage(extras);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getExtras() != null) {
            extras = intent.getExtras();
            selectPage(extras);
        }
    }

    /**
     * The bar's views exist only once the activity has started, so the tab is applied here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (bottomBar != null) {
            bottomBar.selectTab(selectedPosition, false);
        }
    }

    /**
     * Shows the tab named by "select_page" (home when absent) and, on live TV, the sub tab named
     * by "select_sub_page".
     */
    private void selectPage(Bundle bundle) {
        int page = bundle.getInt("select_page", 0);
        selectedPosition = page;
        if (bottomBar.getView() != null) {
            bottomBar.selectTab(page, false);
        }
        if (page == 1 && bundle.containsKey("select_sub_page")) {
            pendingSubPage = bundle.getInt("select_sub_page");
            showPendingSubPage();
        }
    }

    /**
     * The live TV tab takes the sub tab once its fragment has a view.
     */
    private void showPendingSubPage() {
        Fragment liveTv = pages[1];
        if (pendingSubPage >= 0 && liveTv instanceof LiveTvSelectorFragment && liveTv.getView() != null) {
            ((LiveTvSelectorFragment) liveTv).selectTab(pendingSubPage);
            pendingSubPage = -1;
        }
    }

    private class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 1:
                    return new LiveTvSelectorFragment();
                case 2:
                    return new BrowseFragment();
                case 3:
                    return SearchFragment.newInstance(0, null, false, null, null);
                case 4:
                    return new MoreFragment();
                default:
                    return new HomePage();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            pages[position] = fragment;
            return fragment;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            spinnerLabel.setVisibility(viewPager.getCurrentItem() == 3 ? View.VISIBLE : View.GONE);
            showPendingSubPage();
        }

        @Override
        public int getCount() {
            return pages.length;
        }
    }
}
