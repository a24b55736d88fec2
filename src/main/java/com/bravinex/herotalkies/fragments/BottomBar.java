/*
 * A five-tab bottom navigation bar that moves a ViewPager supplied through setViewPager and
 * records the chosen tab in HomeActivity. onViewCreated looks up each tab's layout, icon and
 * label, bolds the labels and makes this fragment the click listener of the five layouts.
 * Selecting tab n resets all tabs to the unselected background and alpha, highlights tab n, sets
 * the pager to page n and records n in HomeActivity. Clicks also play a bounce animation shaped by
 * DampedCosInterpolator. setViewPager has to be called before any selection, since every select
 * method uses viewPager directly.
 */
package com.bravinex.herotalkies.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.iconics.view.IconicsImageView;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.activity.HomeActivity;
import com.bravinex.herotalkies.component.DisplayUtils;

public class BottomBar extends Fragment implements View.OnClickListener {

    public ImageView homeIcon;
    public ImageView liveTvIcon;
    public ImageView browseIcon;
    public ImageView searchIcon;
    public ImageView moreIcon;
    public TextView homeLabel;
    public TextView liveTvLabel;
    public TextView browseLabel;
    public TextView searchLabel;
    public TextView moreLabel;
    public ViewPager viewPager;
    public LinearLayout homeLayout;
    public LinearLayout liveTvLayout;
    public LinearLayout browseLayout;
    public LinearLayout searchLayout;
    public LinearLayout moreLayout;
    FragmentActivity activity;
    private View rootView;
    /**
     * These alphas are static, so a change applies to every BottomBar instance and to the next
     * reset or select.
     */
    public static float unselectedAlpha = 0.4f;
    public static float selectedAlpha = 1.0f;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (FragmentActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bottom_bar, container, false);

        // On API 19 and above the minimum height starts at the navigation bar height;
        // onViewCreated then replaces it with the bottom bar height.
        if (Build.VERSION.SDK_INT >= 19) {
            if (rootView != null) {
                rootView.setMinimumHeight(DisplayUtils.getNavigationBarHeight(getActivity()));
            }
        }
        return rootView;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {

        super.setMenuVisibility(menuVisible);
        // Acts only when the fragment becomes visible, and then reapplies the navigation bar
        // height as the minimum.
        if (!menuVisible) return;

        if (rootView != null) {
            rootView.setMinimumHeight(DisplayUtils.getNavigationBarHeight(getActivity()));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        homeLayout = (LinearLayout) view.findViewById(R.id.llBottomHome);
        liveTvLayout = (LinearLayout) view.findViewById(R.id.llBottomLiveTV);
        browseLayout = (LinearLayout) view.findViewById(R.id.llBottomBrowse);
        searchLayout = (LinearLayout) view.findViewById(R.id.llBottomSearch);
        moreLayout = (LinearLayout) view.findViewById(R.id.llBottomMore);

        homeIcon = (IconicsImageView) view.findViewById(R.id.ivBottomHome);
        liveTvIcon = (IconicsImageView) view.findViewById(R.id.ivBottomLiveTV);
        browseIcon = (IconicsImageView) view.findViewById(R.id.ivBottomBrowse);
        searchIcon = (IconicsImageView) view.findViewById(R.id.ivBottomSearch);
        moreIcon = (IconicsImageView) view.findViewById(R.id.ivBottomMore);

        homeLabel = (TextView) view.findViewById(R.id.tvBottomHome);
        homeLabel.setTypeface(homeLabel.getTypeface(), Typeface.BOLD);
        liveTvLabel = (TextView) view.findViewById(R.id.tvBottomLiveTV);
        liveTvLabel.setTypeface(liveTvLabel.getTypeface(), Typeface.BOLD);
        browseLabel = (TextView) view.findViewById(R.id.tvBottomBrowse);
        browseLabel.setTypeface(browseLabel.getTypeface(), Typeface.BOLD);
        searchLabel = (TextView) view.findViewById(R.id.tvBottomSearch);
        searchLabel.setTypeface(searchLabel.getTypeface(), Typeface.BOLD);
        moreLabel = (TextView) view.findViewById(R.id.tvBottomMore);
        moreLabel.setTypeface(moreLabel.getTypeface(), Typeface.BOLD);

        homeLayout.setOnClickListener(this);
        liveTvLayout.setOnClickListener(this);
        browseLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        // This runs after onCreateView, so the bottom bar height replaces the minimum height set
        // there.
        rootView.setMinimumHeight(DisplayUtils.getBottomBarHeight(getActivity()));
    }

    @Override
    public void onClick(View view) {
        // All tabs are cleared before the switch; each select method clears them again, so the
        // order gives the same result.
        resetSelection();
        Animation myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bounce);
        // Damped cosine oscillation gives the icon its bounce
        DampedCosInterpolator interpolator = new DampedCosInterpolator(0.2, 9);
        myAnim.setInterpolator(interpolator);
        switch (view.getId()) {
            case R.id.llBottomHome:
                selectHome();
                homeIcon.startAnimation(myAnim);
                break;
            case R.id.llBottomLiveTV:
                selectLiveTv();
                liveTvIcon.startAnimation(myAnim);
                break;
            case R.id.llBottomBrowse:
                selectBrowse();
                browseIcon.startAnimation(myAnim);
                break;
            case R.id.llBottomSearch:
                selectSearch();
                searchIcon.startAnimation(myAnim);
                break;
            case R.id.llBottomMore:
                selectMore();
                moreIcon.startAnimation(myAnim);
                break;
        }
    }

    public void selectHome() {
        resetSelection();
        homeIcon.setAlpha(selectedAlpha);
        homeLabel.setAlpha(selectedAlpha);
        homeLayout.setBackgroundResource(R.drawable.bottom_bar_selected);
        // The pager page and the HomeActivity tab are both set from the same index, keeping them
        // equal.
        viewPager.setCurrentItem(0);
        HomeActivity.setCurrentTab(0);
    }

    public void selectLiveTv() {
        resetSelection();
        liveTvLayout.setBackgroundResource(R.drawable.bottom_bar_selected);
        liveTvIcon.setAlpha(selectedAlpha);
        liveTvLabel.setAlpha(selectedAlpha);
        viewPager.setCurrentItem(1);
        HomeActivity.setCurrentTab(1);
    }

    public void selectBrowse() {
        resetSelection();
        browseIcon.setAlpha(selectedAlpha);
        browseLabel.setAlpha(selectedAlpha);
        browseLayout.setBackgroundResource(R.drawable.bottom_bar_selected);
        viewPager.setCurrentItem(2);
        HomeActivity.setCurrentTab(2);
    }

    public void selectSearch() {
        resetSelection();
        searchIcon.setAlpha(selectedAlpha);
        searchLabel.setAlpha(selectedAlpha);
        searchLayout.setBackgroundResource(R.drawable.bottom_bar_selected);
        viewPager.setCurrentItem(3);
        HomeActivity.setCurrentTab(3);
    }

    public void selectMore() {
        resetSelection();
        moreLayout.setBackgroundResource(R.drawable.bottom_bar_selected);
        moreIcon.setAlpha(selectedAlpha);
        moreLabel.setAlpha(selectedAlpha);
        viewPager.setCurrentItem(4);
        HomeActivity.setCurrentTab(4);
    }

    public void resetSelection() {
        // Home uses its own unselected drawable; the other four tabs share one.
        homeLayout.setBackgroundResource(R.drawable.bottom_bar_home_unselected);
        liveTvLayout.setBackgroundResource(R.drawable.bottom_bar_unselected);
        browseLayout.setBackgroundResource(R.drawable.bottom_bar_unselected);
        searchLayout.setBackgroundResource(R.drawable.bottom_bar_unselected);
        moreLayout.setBackgroundResource(R.drawable.bottom_bar_unselected);

        homeIcon.setAlpha(unselectedAlpha);
        liveTvIcon.setAlpha(unselectedAlpha);
        browseIcon.setAlpha(unselectedAlpha);
        searchIcon.setAlpha(unselectedAlpha);
        moreIcon.setAlpha(unselectedAlpha);

        homeLabel.setAlpha(unselectedAlpha);
        liveTvLabel.setAlpha(unselectedAlpha);
        browseLabel.setAlpha(unselectedAlpha);
        searchLabel.setAlpha(unselectedAlpha);
        moreLabel.setAlpha(unselectedAlpha);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Positions 0 to 4 map to the five tabs and any other value does nothing; smoothScroll is not
     * read.
     */
    public void selectTab(int position, boolean smoothScroll) {
        if (position == 0) {
            selectHome();
        } else if (position == 1) {
            selectLiveTv();
        } else if (position == 2) {
            selectBrowse();
        } else if (position == 3) {
            selectSearch();
        } else if (position == 4) {
            selectMore();
        }
    }

    /**
     * Computes f(v) = 1 - e^(-v/damping) * cos(frequency * v), so f(0) = 0. With damping 0.2 and
     * frequency 9, at v = 0.35 it gives 1 + 0.174 ≈ 1.17, an overshoot. At v = 1 it gives about
     * 1.006, close to rest.
     */
    class DampedCosInterpolator implements Interpolator {
        /**
         * These defaults are always overwritten, because the only constructor sets both values.
         */
        double damping = 1.0;
        double frequency = 10.0;

        DampedCosInterpolator(double damping, double frequency) {

            this.damping = damping;
            this.frequency = frequency;
        }

        @Override
        public float getInterpolation(float v) {
            return (float) (-1 * Math.pow(Math.E, -v / damping) * Math.cos(frequency * v) + 1);
        }
    }
}
