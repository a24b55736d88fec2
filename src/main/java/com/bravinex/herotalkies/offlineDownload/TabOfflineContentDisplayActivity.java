/*
 * Shows offline downloads as pager tabs, one for each browse-category section that has items plus
 * an "Others" tab, above a bar showing how full the storage volume is. onCreate builds the section
 * list from the SDK's cached browse list. groupDownloads then places each download in a section
 * through its DownloadRepository record and hands every non-empty group to a callback that adds a
 * fragment tab. While the activity is started, a content observer on the download manager's URI
 * refreshes every tab, and the sort popup pushes the chosen order into every tab through the
 * shared sortOrder field.
 */
package com.bravinex.herotalkies.offlineDownload;

import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.Category;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravinex.herotalkies.component.BaseActivity;
import com.bravinex.herotalkies.HeroTalkiesApplication;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.DisplayUtils;
import com.bravinex.herotalkies.component.MenuAdapterFactory;
import com.bravinex.herotalkies.download.DownloadItem;
import com.bravinex.herotalkies.download.MediaRecord;

import java.util.ArrayList;
import java.util.HashMap;

public class TabOfflineContentDisplayActivity extends BaseActivity {
    /**
     * Observer callbacks are posted on this main-thread handler, so reloadFragments touches
     * fragments on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set from onPageCountReady, so it holds the number of downloads listed, not the number of
     * tabs.
     */
    int pageIndex = 0;
    @BindView(R.id.ivArrowBack)
    ImageView backArrow;
    @BindView(R.id.spaceprogress)
    ProgressBar spaceprogress;
    @BindView(R.id.spaceprogressMessage)
    TextView spaceprogressMessage;
    @BindView(R.id.emptyView)
    View emptyView;
    @BindView(R.id.bottomBarHolder)
    View bottomBarHolder;
    @BindView(R.id.pager_title_strip)
    PagerTabStrip pager_title_strip;
    @BindView(R.id.ivSort)
    View ivSort;
    private PopupWindow sortPopup;
    private ViewPager viewPager;
    private FragmentTabAdapter pagerAdapter;
    /**
     * Index of the tab holding the item named by displayId; 0 leaves the pager on its first tab.
     */
    private int initialPage;
    private String displayId;
    private String sortOrder = null;
    private final ContentObserver contentObserver = new ContentObserver(mainHandler) {
        @Override
        public void onChange(boolean selfChange) {
            if (pagerAdapter != null) {
                pagerAdapter.reloadFragments();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_offline_content_display);
        ButterKnife.bind(this);

        View memoryContainer = findViewById(R.id.memory_status_container);
        // The bottom padding is set to the navigation bar height, which keeps the storage bar
        // above the system navigation bar.
        memoryContainer.setPadding(memoryContainer.getPaddingLeft(),
                memoryContainer.getPaddingTop(),
                memoryContainer.getPaddingRight(),
                DisplayUtils.getNavigationBarHeight(this));

        // The adapter must exist before setupTabs runs, because its callback adds fragments to it.
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        OfflineDownloads.startDownloads(this);
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        pager_title_strip.setTabIndicatorColor(Color.parseColor("#e62117"));
        pager_title_strip.setNonPrimaryAlpha((float) 0.4);
        // Must run before setupTabs, since groupDownloads looks up each item's record in
        // DownloadRepository.
        DownloadRepository.initialize(this);


        displayId = null;
        if (getIntent() != null && getIntent().hasExtra("display_id")) {
            displayId = getIntent().getStringExtra("display_id");
        }

        // When both extras are present, display_download_id wins because it is read second.
        if (getIntent() != null && getIntent().hasExtra("display_download_id")) {
            displayId = getIntent().getStringExtra("display_download_id");

        }

        initialPage = 0;
        updateStorageProgress();

        final ArrayList<String> arrGroups = new ArrayList<String>();
        ArrayList<Category> arrData = HerotalkiesSdk.getInstance().dataStore.getCachedBrowseList();
        // Without a cached browse list the only section is "Downloads", so every download whose
        // record is not in that group lands under "Others".
        if (arrData == null) {
            arrGroups.add("Downloads");
        } else {
            for (int i = 0; i < arrData.size(); i++) {
                Category category = arrData.get(i);
                arrGroups.add(category.getSection());
            }
        }
        //set up tabs; the bar is measured, as it has no height before its first layout
        bottomBarHolder.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setupTabs(arrGroups, bottomBarHolder.getMeasuredHeight() + (int) DisplayUtils.dpToPx(2, this));

        IntentHelper.startDownloadServiceAction(this);

    }

    /**
     * bottomOffset is passed unchanged to every tab fragment. The callback runs synchronously
     * inside groupDownloads, so all tabs exist before onPageCountReady chooses the start page.
     */
    private void setupTabs(final ArrayList<String> arrGroups, final int bottomOffset) {
        groupDownloads(OfflineDownloads.listDownloads(this), arrGroups, new DisplayCallback() {
            @Override
            public void onGroupReady(String name, ArrayList<DownloadItem> items) {
                DownloadManagerOfflineDisplayFragment f = DownloadManagerOfflineDisplayFragment.newInstance(name, items, bottomOffset);
                pagerAdapter.addFragment(f);
                if (displayId != null) {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getExtraData().equals(displayId)) {
                            // getCount() - 1 is the index of the fragment just added; if displayId
                            // matches items on several tabs, the last match wins.
                            initialPage = pagerAdapter.getCount() - 1;
                            f.scrollToPositionSafely(i);
                        }
                    }
                }
            }

            @Override
            public void onPageCountReady(int count) {
                pageIndex = count;
                // Zero downloads shows the empty view in place of the pager.
                if (pageIndex == 0) {

                    emptyView.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    viewPager.setVisibility(View.VISIBLE);
                    if (initialPage != 0) {
                        viewPager.setCurrentItem(initialPage);
                    }
                }

            }
        });
    }

    /**
     * Buckets downloads by their record's group name. Items with no record, or with a group not in
     * arrGroups, go to others; items with null extra data are counted but placed on no tab. Tabs
     * are reported in arrGroups order, skipping empty groups, with "Others" last. For example,
     * groups [Movies, Songs] with one Songs item and one unknown item give the tabs Songs then
     * Others and a count of 2.
     */
    private void groupDownloads(ArrayList<DownloadItem> allDownloads, ArrayList<String> arrGroups, DisplayCallback cb) {
        int pageCount = allDownloads.size();
        ArrayList<DownloadItem> others = new ArrayList<DownloadItem>();
        HashMap<String, ArrayList<DownloadItem>> hms = new HashMap<String, ArrayList<DownloadItem>>();
        for (DownloadItem item : allDownloads) {
            if (item.getExtraData() != null) {
                MediaRecord rec = DownloadRepository.findDownload(item.getExtraData());
                if (rec == null || !arrGroups.contains(rec.getGroupName())) {
                    others.add(item);
                } else {
                    if (!hms.containsKey(rec.getGroupName())) {
                        hms.put(rec.getGroupName(), new ArrayList<DownloadItem>());
                    }
                    hms.get(rec.getGroupName()).add(item);
                }
            }
        }
        for (String name : arrGroups) {
            ArrayList<DownloadItem> items = hms.get(name);
            if (items == null || items.size() <= 0) {
                continue;
            }
            cb.onGroupReady(name, items);
        }
        if (others.size() > 0) {
            cb.onGroupReady("Others", others);
        }
        if (cb != null) {
            cb.onPageCountReady(pageCount);
        }
    }

    private void applySortOrder() {
        if (pagerAdapter != null) {
            pagerAdapter.applySortToFragments();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered with notifyForDescendants set to true, so a change to any row under the
        // download manager's URI triggers a reload; it is paired with the unregister in onStop.
        getContentResolver().registerContentObserver(HeroTalkiesApplication.getDownloadManager(this).getContentUri(), true, contentObserver);
    }


    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    public void back_pressed(View view) {
        onBackPressed();
        // onBackPressed first runs the download service sync, and finish is then called as well.
        finish();
    }


    public void sort_clicked(View view) {
        // A new popup is built on each click, so row text altered by the click listener does not
        // carry over.
        sortPopup = createSortPopup();
        int offset = (int) DisplayUtils.dpToPx(10, this);
        PopupWindowCompat.showAsDropDown(sortPopup, view, 0, offset, Gravity.RIGHT);
    }


    public PopupWindow createSortPopup() {
        PopupWindow popup = new PopupWindow(this);
        ListView list = new ListView(this);
        // The order matters because each position maps to a sort string in SortItemClickListener.
        String[] elements = {"Newest First", "A - Z", "Z - A", "Oldest First"};

        ListAdapter adapter = new MenuAdapterFactory().createMenuAdapter(elements, this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new TabOfflineContentDisplayActivity.SortItemClickListener());
        popup.setFocusable(true);
        popup.setWidth(getResources().getInteger(R.integer.DropDownWindowWidth));
        popup.setHeight(ListPopupWindow.WRAP_CONTENT);
        popup.setContentView(list);
        popup.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.popup_window_border));
        return popup;
    }

    @Override
    public void onBackPressed() {
        IntentHelper.startDownloadServiceSync(this);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fills the text and the progress bar from StorageStats. Used space is total minus available,
     * and the float cast keeps the ratio from truncating to 0. For example, 64,000,000,000 bytes
     * total with 16,000,000,000 free gives 75.
     */
    public void updateStorageProgress() {
        StorageStats usedSpace = new StorageStats(this);
        spaceprogressMessage.setText(usedSpace.describeStorage(this));
        long total = usedSpace.getTotalBytes2();
        long used = total - usedSpace.getAvailableBytes2();
        int progr = (int) (((float) used / total) * 100);
        timber.log.Timber.d("progress + " + progr);
        spaceprogress.setProgress(progr);
    }

    /**
     * Keeps its own list of tab fragments in insertion order. Every entry must be a
     * DownloadManagerOfflineDisplayFragment, because the title, refresh and sort methods cast to
     * that type.
     */
    public class FragmentTabAdapter extends FragmentStatePagerAdapter {
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        public FragmentTabAdapter(FragmentManager fm) {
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

        @Override
        public CharSequence getPageTitle(int position) {
            return ((DownloadManagerOfflineDisplayFragment) fragments.get(position)).getTitle();
        }

        public void addFragment(Fragment f) {
            fragments.add(f);
            // Notifying after each add lets the pager and the tab strip show tabs added while
            // groupDownloads runs.
            notifyDataSetChanged();
        }

        public void reloadFragments() {
            for (int i = 0; i < fragments.size(); i++) {
                ((DownloadManagerOfflineDisplayFragment) fragments.get(i)).refresh();
            }
        }

        /**
         * Reads the outer sortOrder field, so that field must be set before this runs.
         */
        public void applySortToFragments() {
            for (int i = 0; i < fragments.size(); i++) {
                ((DownloadManagerOfflineDisplayFragment) fragments.get(i)).setSortOrder(sortOrder);
            }
        }
    }

    /**
     * Lets groupDownloads report each non-empty group and then the final download count.
     */
    private interface DisplayCallback {
        void onGroupReady(String name, ArrayList<DownloadItem> items);

        void onPageCountReady(int count);
    }

    /**
     * Maps the clicked row position to a sort string, applies it to all tabs and dismisses the
     * popup stored by sort_clicked.
     */
    class SortItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Animation animation = AnimationUtils.loadAnimation(view.getContext(),
                    android.R.anim.fade_in);
            animation.setDuration(10);
            view.startAnimation(animation);
            TextView text = (TextView) view;
            String txt = text.getText().toString();
            txt = txt + " clicked";
            text.setText(txt);

            // Positions follow the element order in createSortPopup: 0 is newest, 1 is A-Z, 2 is
            // Z-A and 3 is oldest; any other position changes nothing.
            switch (i) {
                case 0:
                    sortOrder = "Sort by Latest";
                    applySortOrder();
                    break;
                case 1:
                    sortOrder = "Sort by A to Z";
                    applySortOrder();
                    break;
                case 2:
                    sortOrder = "Sort by Z to A";
                    applySortOrder();
                    break;
                case 3:
                    sortOrder = "Sort by Oldest";
                    applySortOrder();
                    break;
                default:
                    break;
            }
            sortPopup.dismiss();
        }


    }
}
