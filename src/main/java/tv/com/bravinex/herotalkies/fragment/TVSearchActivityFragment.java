/*
 * Shows search results as horizontal rows, one per result category, with a header that counts
 * "selected / total" for the focused row. setRows creates an empty SearchRow for each category and
 * picks its card presenter, and setRowItems later fills one row by position and stores its paging
 * data. Only rows that have items are handed to the visible adapter. When focus nears the end of a
 * row, a loading flag on that row guards an extra page request, whose results are appended. Clicks
 * are routed by the row's Category to playlist, cast, movie or track screens, with login and plan
 * checks on "Sub Content".
 */
package tv.com.bravinex.herotalkies.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.BaseOnItemViewClickedListener;
import android.support.v17.leanback.widget.FocusHighlight;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowHeaderPresenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ContentItem;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.TrackList;
import base.com.bravinex.herotalkies.model.Category;
import base.com.bravinex.herotalkies.model.CastMember;
import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.PageInfo;
import base.com.bravinex.herotalkies.model.Playlist;

import com.bravinex.herotalkies.DialogHelper;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.DisplayUtils;

import java.util.ArrayList;

import tv.com.bravinex.herotalkies.activity.ActivityLauncher;
import tv.com.bravinex.herotalkies.presenter.CastCrewPresenter;
import tv.com.bravinex.herotalkies.presenter.HomeTilePresenter;
import tv.com.bravinex.herotalkies.presenter.PublicPlaylistPresenter;
import tv.com.bravinex.herotalkies.presenter.SubContentVideoPresenter;

public class TVSearchActivityFragment extends RowsSupportFragment {
    /**
     * rowsAdapter holds only the rows being shown, while rows keeps every category row from
     * setRows, including empty ones.
     */
    private ArrayObjectAdapter rowsAdapter;
    private SearchSection listener;
    private ArrayList<SearchRow> rows = new ArrayList<>();
    private HeaderPresenter headerPresenter;
    /**
     * Used as the section of the PageInfo built for cast results in loadMore, because the cast
     * callback returns no Category of its own.
     */
    Category castAndCrewInfo = new Category("", "Cast and Crew", 0, 0, "Person", "");
    /**
     * Set by setRowItems and reused by loadMore and by the track list built on click, so it stays
     * null until the first call to setRowItems.
     */
    private String searchQuery;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setAlignment((int) DisplayUtils.dpToPx(60, getActivity()));
        headerPresenter = new HeaderPresenter();
        // No zoom on focus and no focus dimmer. Each row is a single line of cards, with the
        // select effect and shadows turned off.
        ListRowPresenter rowPresenter = new ListRowPresenter(FocusHighlight.ZOOM_FACTOR_NONE, false);
        rowPresenter.setHeaderPresenter(headerPresenter);
        rowPresenter.setNumRows(1);
        rowPresenter.setSelectEffectEnabled(false);
        rowPresenter.setShadowEnabled(false);
        rowsAdapter = new ArrayObjectAdapter(rowPresenter);
        setAdapter(rowsAdapter);

        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Row row) {
                onRowItemSelected(itemViewHolder, item, rowViewHolder, (Row) row);
            }

            public void onRowItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                          RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item != null && row instanceof SearchRow) {
                    SearchRow searchRow = (SearchRow) row;
                    // The focused item's index is stored on the row. The header counter and the
                    // click handler both read it back.
                    int currentPosition = ((ArrayObjectAdapter) searchRow.getAdapter()).indexOf(item);
                    searchRow.setSelectedIndex(currentPosition);
                    // The header is rebound on every selection so the "n / total" counter follows
                    // focus.
                    headerPresenter.onBindViewHolder(rowViewHolder.getHeaderViewHolder(), row);
                    // Load the next page once the selection comes close to the end of the row
                    if (!searchRow.isLoading() && searchRow.hasMore() &&
                            searchRow.getAdapter().size() > 0 && currentPosition > searchRow.getAdapter().size() - 5) {
                        // In a row holding 20 items, focusing index 16 (greater than 15) requests
                        // more, but index 15 does not. The isLoading check prevents a second
                        // request while one is pending, and hasMore stops requests after the last
                        // page.
                        loadMore(searchRow);
                    }
                }
            }

        });

        setOnItemViewClickedListener(new BaseOnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder viewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
                if (row instanceof SearchRow) {
                    SearchRow searchRow = (SearchRow)row;
                    // The section name "Playlists" is checked before the kind. Items in such a row
                    // are cast to Playlist.
                    if (searchRow.section.getSection() != null && searchRow.section.getSection().equalsIgnoreCase("Playlists")){
                        Playlist playlist = (Playlist) item;
                        ActivityLauncher.openPlaylistDetail(getActivity(), playlist.getId(), playlist);
                    } else if (searchRow.section.getKind()!= null && searchRow.section.getKind().equals("Sub Content")){
                        Movie movie = (Movie) item;

                        // "Sub Content" needs a logged-in user. Premium users also need all-access
                        // or a purchase, and other logged-in users need a purchase.
                        if (HerotalkiesSdk.isLoggedIn()) {
                            HerotalkiesSdk.getCurrentUser().planType.toLowerCase();
                            if (HerotalkiesSdk.isPremium()) {
                                if (HerotalkiesSdk.getCurrentUser().allAccess || movie.isPurchased()) {

                                    // The track list holds every Movie loaded in the row, not only
                                    // the clicked one. Each objectId is parsed with
                                    // Integer.valueOf, which throws NumberFormatException for
                                    // non-numeric ids.
                                    ArrayList<ContentItem> songItems = new ArrayList<>();
                                    for (int i = 0; i < searchRow.getAdapter().size(); i++) {
                                        Movie serial = (Movie) searchRow.getAdapter().get(i);
                                        ContentItem songItem = new ContentItem(Integer.valueOf(serial.getObjectId()), "tracks/", serial.getOverlayUrl());
                                        songItem.setLabelsWithDetail(serial.getName(), null, null, null);
                                        songItems.add(songItem);
                                    }
                                    // The start position is the index stored by the selection
                                    // listener, so this path depends on the clicked item having
                                    // been selected first.
                                    TrackList trackList = TrackList.ofPage(songItems.get(searchRow.getSelectedIndex()).itemId, searchRow.getSelectedIndex(), songItems.size(),
                                            searchRow.getPageSize(), searchRow.hasMore(), songItems,
                                            3);
                                    trackList.setSearch(searchQuery, searchRow.getSection());

                                    ActivityLauncher.openTracksWithGrid(getActivity(), songItems.get(searchRow.getSelectedIndex()).itemId + "", ((Movie) searchRow.getAdapter().get(searchRow.getSelectedIndex())).getName(), trackList);
                                }  else {
                                    // A premium user without access gets the upgrade dialog on the
                                    // basic plan, and the not-authorized dialog otherwise.
                                    if (HerotalkiesSdk.getInstance().isBasicPlan()) {
                                        DialogHelper.showUpgradePlanDialog(getActivity());
                                    }else {
                                        DialogHelper.showUserNotAuthorizedDialog(getActivity());
                                    }

                                }

                            }else{
                                // A logged-in user who is not premium can open only purchased
                                // items. The list built here is assembled the same way as in the
                                // premium branch.
                                if (movie.isPurchased()) {

                                    ArrayList<ContentItem> songItems = new ArrayList<>();
                                    for (int i = 0; i < searchRow.getAdapter().size(); i++) {
                                        Movie serial = (Movie) searchRow.getAdapter().get(i);
                                        ContentItem songItem = new ContentItem(Integer.valueOf(serial.getObjectId()), "tracks/", serial.getOverlayUrl());
                                        songItem.setLabelsWithDetail(serial.getName(), null, null, null);
                                        songItems.add(songItem);
                                    }
                                    TrackList trackList = TrackList.ofPage(songItems.get(searchRow.getSelectedIndex()).itemId, searchRow.getSelectedIndex(), songItems.size(),
                                            searchRow.getPageSize(), searchRow.hasMore(), songItems,
                                            3);
                                    trackList.setSearch(searchQuery, searchRow.getSection());

                                    ActivityLauncher.openTracksWithGrid(getActivity(), songItems.get(searchRow.getSelectedIndex()).itemId + "", ((Movie) searchRow.getAdapter().get(searchRow.getSelectedIndex())).getName(), trackList);
                                } else {
                                     DialogHelper.showNoSubscriptionDialog(getActivity());


                                }
                            }
                        } else {
                            DialogHelper.showLoginRequiredDialog(getActivity());
                        }
                    } else if (searchRow.section.getKind() != null && searchRow.section.getKind().equalsIgnoreCase("Person") && item instanceof CastMember) {
                        CastMember member = (CastMember) item;
                        ActivityLauncher.openMyListsByRole(getActivity(), null, member.getId(), member.getName());
                    } else {
                        // Every other row is treated as Movie content. Serials open the serial
                        // detail screen and single titles open the plain detail screen.
                        Movie serial = (Movie) item;
                        if (serial.isSerial()) {
                            ActivityLauncher.openMovieDetailWithSerial(getActivity(), serial);
                        } else {
                            ActivityLauncher.openMovieDetail(getActivity(), serial);
                        }
                    }
                }
            }

        });
    }

    /**
     * Sets the loading flag before the request, then picks the search call by the row's section
     * name. On success it replaces the row's page info and appends the results, so hasMore and the
     * header total reflect the latest page. On error it only clears the flag, which lets a later
     * selection near the end try again.
     */
    private void loadMore(final SearchRow row){
        row.setLoading(true);
        if (row.getSection().getSection().equalsIgnoreCase("Cast and Crew")){
            // The size argument passed here is whatever getPageSize returns, which is the total
            // field of the stored PageInfo.
            HerotalkiesSdk.getInstance().dataStore.searchCastAndCrew(searchQuery, row.getPageSize(), new
                    Callbacks.CastSearchCallback() {
                        @Override
                        public void onCastResults(ArrayList<CastMember> items, int page, int counts, int
                                totalCount, boolean last) {
                            PageInfo pageInfo = new PageInfo(castAndCrewInfo, page, counts,
                                    totalCount, last);
                            row.setLoading(true);
                            row.setPageInfo(pageInfo);
                            ArrayObjectAdapter objectAdapter = (ArrayObjectAdapter) row.getAdapter();
                            for (int i = 0; i < items.size(); i++) {
                                objectAdapter.add(items.get(i));
                            }

                            row.setLoading(false);
                    }
            }, new ErrorListener() {
                @Override
                public void onError(HerotalkiesError error) {
                    row.setLoading(false);

                }
            });

        }else
        if (row.getSection().getSection().equalsIgnoreCase("Playlists")) {
            HerotalkiesSdk.getInstance().dataStore.searchPlaylists(searchQuery,
                    row.getPageSize(), new Callbacks.PlaylistSearchCallback() {
                        @Override
                        public void onPlaylists(ArrayList<Playlist> playlists, String page, String size,
                                                       String totalCount, boolean moreAvailable) {
                            // This callback reports paging values as strings, which
                            // Integer.valueOf parses and which throw on non-numeric text.
                            PageInfo pageInfo = new PageInfo(row.getSection(), Integer.valueOf(page), Integer.valueOf(size),
                                    Integer.valueOf(totalCount), moreAvailable);
                            row.setLoading(true);
                            row.setPageInfo(pageInfo);
                            ArrayObjectAdapter objectAdapter = (ArrayObjectAdapter) row.getAdapter();
                            for (int i = 0; i < playlists.size(); i++) {
                                objectAdapter.add(playlists.get(i));
                            }

                            row.setLoading(false);
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onError(HerotalkiesError error) {
                            row.setLoading(false);

                        }
                    });
        }else {
            // Rows that are neither cast nor playlists go through the browse search with their own
            // Category, and this callback supplies a ready PageInfo.
            HerotalkiesSdk.getInstance().dataStore.searchByBrowseType(searchQuery,
                    row.getSection(), row.getPageSize(), new Callbacks.BrowseSearchCallback() {
                        @Override
                        public void onBrowseResults(ArrayList<Movie> items, PageInfo pageInfo) {
                            row.setLoading(true);
                            row.setPageInfo(pageInfo);
                            ArrayObjectAdapter objectAdapter = (ArrayObjectAdapter) row.getAdapter();
                            for (int i = 0; i < items.size(); i++) {
                                objectAdapter.add(items.get(i));
                            }
                            row.setLoading(false);
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onError(HerotalkiesError error) {
                            row.setLoading(false);
                        }
                    });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // getView can be null if the view has not been created.
        if(getView()!=null){
            getView().setBackgroundColor(Color.parseColor("#111111"));
        }
    }

    /**
     * Replaces every category row with a new empty one. Presenter choice: the section "Playlists"
     * gets playlist cards, the kind "Person" gets cast cards, the kind "Sub Content" gets
     * sub-content cards, and anything else gets home tiles.
     */
    public void setRows(ArrayList<Category> categories) {
        rows.clear();
        for (Category category : categories) {
            HeaderItem header = new HeaderItem(category.getSection());
            Presenter presenter = null;
            if (category.getSection()!=null && category.getSection().equalsIgnoreCase("Playlists")){
                presenter = new PublicPlaylistPresenter(getActivity(), false);
            }else if (category.getKind()!=null && category.getKind().equals("Person")){
                presenter = new CastCrewPresenter(getActivity());
            }else if (category.getKind()!=null && category.getKind().equals("Sub Content")){
                presenter = new SubContentVideoPresenter(getActivity());
            }
            else {
                presenter = new HomeTilePresenter(getActivity());

            }
            ArrayObjectAdapter adapter = new ArrayObjectAdapter(presenter);

            SearchRow searchRow = new SearchRow(header, adapter, category);
            rows.add(searchRow);
        }
        // All rows are empty at this point, so after the refresh nothing is visible until
        // setRowItems fills a row.
        refreshRows();
    }

    /**
     * position indexes the list built by the last setRows, so setRows must be called first. An
     * out-of-range position throws IndexOutOfBoundsException.
     */
    public void setRowItems(String searchQuery, ArrayList<Movie> items, ArrayList<CastMember> castMembers, ArrayList<Playlist> playlists, boolean isCastMember, boolean isPlayList,
                            PageInfo pageInfo, int position) {
        this.searchQuery = searchQuery;
        SearchRow row = rows.get(position);

        ((ArrayObjectAdapter)row.getAdapter()).clear();
        // isCastMember takes precedence over isPlayList. Only the list chosen by the flags is
        // read, and the row's old items are cleared first.
        if (isCastMember) {
            for (int j = 0; j < castMembers.size(); j++) {
                ((ArrayObjectAdapter) row.getAdapter()).add(castMembers.get(j));
            }
        }else if (isPlayList){
            for (int j = 0; j < playlists.size(); j++) {
                ((ArrayObjectAdapter) row.getAdapter()).add(playlists.get(j));
            }
        }else {
            for (int j = 0; j < items.size(); j++) {
                ((ArrayObjectAdapter) row.getAdapter()).add(items.get(j));
            }
        }

        // Page info is set in the same call that adds items, so any row that becomes visible has
        // the data hasMore and the header counter need.
        row.setPageInfo(pageInfo);
        refreshRows();
    }

    /**
     * Rebuilds the visible list from scratch in category order and skips rows with no items.
     */
    private void refreshRows() {
        rowsAdapter.clear();
        for (int i = 0; i < rows.size(); i++) {
            SearchRow row = rows.get(i);
            if(row.getAdapter().size()>0) {
                rowsAdapter.add(row);
            }
        }
    }
    /**
     * Empties only the visible adapter. The rows list keeps its items, so the next refreshRows
     * shows the non-empty rows again.
     */
    public void clearRows(){
        rowsAdapter.clear();
    }
    public void setListener(SearchSection listener) {
        this.listener = listener;
    }

    public interface SearchSection {

    }

    /**
     * A ListRow that also carries its Category, the last focused index, paging info and the
     * in-flight flag used by loadMore.
     */
    private class SearchRow extends ListRow {
        private final Category section;
        private int selectedIndex;
        private PageInfo pageInfo;
        private boolean loading = false;

        SearchRow(HeaderItem header, ObjectAdapter adapter, Category section) {
            super(header, adapter);
            this.section = section;
        }

        public Category getSection() {
            return section;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        /**
         * Returns the limit field of the page info, shown as the denominator in the header.
         */
        public int getTotalCount() {
            return this.pageInfo.limit;
        }

        /**
         * This getter and the two paging getters read pageInfo, so setPageInfo must have run
         * first.
         */
        public boolean hasMore(){
            return this.pageInfo.hasMore;
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        public boolean isLoading() {
            return this.loading;
        }


        /**
         * Returns the total field of the page info, which loadMore and TrackList.ofPage use as
         * their size argument.
         */
        public int getPageSize() {
            return this.pageInfo.total;
        }

        public void setPageInfo(PageInfo pageInfo) {
            this.pageInfo = pageInfo;
        }


    }

    private class HeaderPresenter extends RowHeaderPresenter {

        HeaderPresenter() {
            // Layout id 0 is passed because onCreateViewHolder inflates its own layout. Selection
            // is not animated, and rows without a HeaderItem are hidden.
            super(0, false);
            setNullItemVisibilityGone(true);
        }

        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view= inflater.inflate(R.layout.tv_home_list_header,parent,false);
            ViewHolder vh=new ViewHolder(view);
            vh.titleView=(TextView) view.findViewById(R.id.textView);
            vh.subtitleView=(TextView) view.findViewById(R.id.textView2);
            vh.titleView.setText("");
            vh.subtitleView.setText("");
            view.setPadding(0, 10, 0, 0);
            return vh ;
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
            ViewHolder vh = (ViewHolder) holder;

            if (item != null) {
                if (item instanceof ListRow) {
                    // Every row placed in rowsAdapter is a SearchRow, so the cast holds for items
                    // reaching this point.
                    SearchRow row = (SearchRow) item;
                    HeaderItem headerItem = row.getHeaderItem();
                    if (headerItem == null) {
                        // Show nothing if there is no title
                        vh.titleView.setText(null);
                        vh.subtitleView.setText(null);
                        vh.view.setContentDescription(null);
                        if (isNullItemVisibilityGone()) {
                            vh.view.setVisibility(View.GONE);
                        }

                    } else {
                        vh.view.setVisibility(View.VISIBLE);
                        vh.titleView.setText(headerItem.getName());
                        // With the fifth item focused and a limit of 20, this shows "5 / 20".
                        vh.subtitleView.setText(row.getSelectedIndex() + 1 + " / " + row.getTotalCount());

                        vh.view.setContentDescription(headerItem.getContentDescription());
                    }
                } else {
                    // Show nothing since it is not a ListRow
                    vh.view.setVisibility(View.GONE);
                }
            } else {
                // Show nothing since its a null header
                vh.view.setVisibility(View.GONE);
            }
        }

        @Override
        public void onUnbindViewHolder(Presenter.ViewHolder holder) {
            ViewHolder vh = (ViewHolder) holder;
            // Clearing both texts keeps a recycled header from showing a previous row's title and
            // count.
            vh.titleView.setText(null);
            vh.subtitleView.setText(null);
        }

        @Override
        protected void onSelectLevelChanged(RowHeaderPresenter.ViewHolder holder) {
            // Keeps the header fully opaque at every select level instead of fading it.
            holder.view.setAlpha(1f);
        }

        private class ViewHolder extends RowHeaderPresenter.ViewHolder {
            TextView titleView;
            TextView subtitleView;


            ViewHolder(View view) {
                super(view);
            }

        }
    }



}
