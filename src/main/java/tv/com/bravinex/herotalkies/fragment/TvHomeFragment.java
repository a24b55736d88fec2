/*
 * Builds a leanback rows screen for a TV home page. setSections turns a list of VideoListItem
 * sections into rows between a top and a bottom menu row, and picks each row's card presenter from
 * the section's enabled flag or its getImageUrl() value. updateSection then fills a row, found by
 * section.index, with items of the matching kind. A click listener sends programmes, channels,
 * videos, episodes, playlists and menu entries to players, detail screens or dialogs depending on
 * login and subscription state, while a selection listener records the focused card, refreshes the
 * header counter and reports to a RowSelectionListener. onActivityCreated must run before
 * setSections or updateSection, because it creates the rows adapter both of them use.
 */
package tv.com.bravinex.herotalkies.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.BaseOnItemViewSelectedListener;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.FocusHighlight;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowHeaderPresenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.ContentItem;
import base.com.bravinex.herotalkies.TrackList;
import base.com.bravinex.herotalkies.model.Episode;
import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.Movie2;
import base.com.bravinex.herotalkies.model.Playlist;
import base.com.bravinex.herotalkies.model2.Channel;
import base.com.bravinex.herotalkies.model2.Programme;

import com.bravinex.herotalkies.DialogHelper;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.DisplayUtils;
import com.bravinex.herotalkies.epg.EpgNavigator;
import com.bravinex.herotalkies.epg.data.EpgChannel;
import com.bravinex.herotalkies.epg.data.EpgRepository;
import com.bravinex.herotalkies.livetv.tv.presenter.ChannelPresenter;
import com.bravinex.herotalkies.livetv.tv.presenter.ProgramPresenter;

import common.logging.Logger;

import java.util.ArrayList;

import tv.com.bravinex.herotalkies.model.TVHomeSetting;
import tv.com.bravinex.herotalkies.model.VideoListItem;
import tv.com.bravinex.herotalkies.activity.ActivityLauncher;
import tv.com.bravinex.herotalkies.presenter.ContinueWatchingPresenter;
import tv.com.bravinex.herotalkies.presenter.HomeSettingsPresenter;
import tv.com.bravinex.herotalkies.presenter.HomeTilePresenter;
import tv.com.bravinex.herotalkies.presenter.HomeTilePresenter2;
import tv.com.bravinex.herotalkies.presenter.PublicPlaylistPresenter;
import tv.com.bravinex.herotalkies.presenter.SubContentVideoPresenter2;

/**
 * Rows fragment whose rows are built from VideoListItem sections, holding the outer row list plus
 * an index from section number to row.
 */
public class TvHomeFragment extends RowsSupportFragment {


    /**
     * Shared by HomeRowPresenter and the selection listener, which rebinds it after each selection
     * to refresh the counter text.
     */
    private HeaderPresenter headerPresenter;
    /**
     * Outer list of rows, created in onActivityCreated; it is null before then, so setSections
     * called earlier would throw a NullPointerException.
     */
    private ArrayObjectAdapter rowsAdapter;


    /**
     * ListRow that keeps its source section and the position of the last focused card, which
     * HeaderPresenter reads to show "position / total".
     */
    public class SectionRow extends ListRow {


        public final VideoListItem section;

        /**
         * Starts at 0, so a filled row reads "1 / n" before any card is selected; it is set from
         * ArrayObjectAdapter.indexOf, which gives -1 for an item not in the adapter.
         */
        private int selectedIndex;

        SectionRow(HeaderItem header, ObjectAdapter adapter, VideoListItem section) {
            super(header, adapter);
            this.section = section;
        }


        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }
    }

    /**
     * Header-less row of TVHomeSetting entries; both listeners recognise it by type and cast its
     * items to TVHomeSetting.
     */
    public class MenuRow extends ListRow {
        public MenuRow(ObjectAdapter adapter) {

            super(adapter);

        }

    }

    /**
     * Card wrapper used by Sub Content and Playlist rows; isPlaylist says which fields matter:
     * playlist when true, otherwise video and episode. updateSection builds episode cards with the
     * series as video and no playlist, and playlist cards with video and episode left null.
     */
    public class ItemRow extends Row{
        public Movie video;
        public Episode episode;
        public Playlist playlist;
        public boolean isPlaylist;

        public ItemRow(Movie video, Episode episode,Playlist playlist,
         boolean isPlaylist)
        {
            this.video = video;
            this.episode = episode;
            this.playlist = playlist;
            this.isPlaylist = isPlaylist;
        }
    }

    /**
     * First card of a Sub Content row, wrapping the series itself; the row's
     * ClassPresenterSelector draws it with HomeTilePresenter2.
     */
    public class SeriesHeaderRow extends Row
    {
        public Movie2 series;
        public SeriesHeaderRow(Movie2 series)
        {
            this.series = series;
        }
    }

    /**
     * Row presenter that passes each row's select level on to the header presenter and fades the
     * whole row by that level.
     */
    public class HomeRowPresenter extends ListRowPresenter {


        /**
         * At 1.0 the alpha formula gives 1.0 + level * 0 = 1, so rows stay fully opaque; with 0.5
         * a row would be 0.5 unselected and 1.0 selected.
         */
        float minAlpha = 1.0F;

        HomeRowPresenter(int focusZoomFactor, boolean useFocusDimmer) {

            super(focusZoomFactor, useFocusDimmer);
        }


        @Override
        protected void onSelectLevelChanged(RowPresenter.ViewHolder holder) {

            super.onSelectLevelChanged(holder);

            // Rows without a header view holder skip the header update and only get the alpha
            // change.
            if (holder.getHeaderViewHolder() != null) {
                getHeaderPresenter().setSelectLevel(holder.getHeaderViewHolder(),
                        holder.getSelectLevel());
            }
            holder.view.setAlpha(minAlpha + holder.getSelectLevel() * (1f - minAlpha));
        }
    }

    /**
     * Callbacks fired from the selection listener: one per kind of focused card in a section row,
     * one for menu entries, and one with the focused row's position.
     */
    public interface RowSelectionListener {
        /**
         * pos is the row's index in the outer adapter, where 0 is the top menu row and the last
         * index is the bottom menu row.
         */
        void onSelectedPositionChanged(int pos);

        public void onSectionAppItemSelected(VideoListItem section, Channel item);

        public void onSectionVideoSelected(VideoListItem section, Movie video);

        public void onSectionChannelSelected(VideoListItem section, Programme program);

        public void onSectionPlaylistSelected(VideoListItem section, Playlist playlist);

        public void onMenuSettingSelected(TVHomeSetting item);
    }

    /**
     * May stay null; every call site checks it before reporting.
     */
    private RowSelectionListener listener = null;
    /**
     * Lets updateSection find a row by section.index without scanning; two sections with the same
     * index leave only the later row in the map, since SparseArray.put replaces.
     */
    private SparseArray<SectionRow> rowsById = new SparseArray<>();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Places the selected row 35dp, converted to pixels, from the alignment edge.
        setAlignment((int) DisplayUtils.dpToPx(35.0F, getActivity()));

        headerPresenter = new HeaderPresenter();
        // No focus zoom and no dimmer on cards, so only HomeRowPresenter's alpha and the header
        // visibility change on selection.
        HomeRowPresenter rowPresenter = new HomeRowPresenter(FocusHighlight.ZOOM_FACTOR_NONE, false);
        rowPresenter.setHeaderPresenter(headerPresenter);
        // Each section shows a single line of cards.
        rowPresenter.setNumRows(1);
        rowPresenter.setSelectEffectEnabled(false);
        rowPresenter.setShadowEnabled(true);

        rowsAdapter = new ArrayObjectAdapter(rowPresenter);
        setAdapter(rowsAdapter);

        // Routes a click to a player, detail screen, dialog or menu action, depending on the row
        // type and the clicked item's class.
        setOnItemViewClickedListener(new OnItemViewClickedListener() {

            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {
                // Each ListRow has an adapter of its own to render the contents
                handleItemClick(itemViewHolder, item, rowViewHolder, (Row)row);

            }

            // Branch order matters: Programme and Channel items in section rows are handled before
            // the generic section branch, so they never reach the video handling below.
            public void handleItemClick(Presenter.ViewHolder itemViewHolder, Object item,
                                        RowPresenter.ViewHolder rowViewHolder, Row row) {
                // Each ListRow has an adapter of its own to render the contents
                if(row instanceof SectionRow
                        && item instanceof Programme) {
                    // open video player
                    EpgChannel channel = EpgRepository.findChannel(getActivity(),((Programme) item).getChannel().getId());
                    // A channel that is unknown to EpgRepository (null) falls through: logged-out
                    // users get the login dialog, and logged-in users get the not-subscribed
                    // dialog even when the channel was simply not found.
                    if (HerotalkiesSdk.isLoggedIn()
                            && channel != null
                            && channel.isSubscribed()) {
                        // launch video
                        SectionRow sectionRow = (SectionRow) row;
                        Programme selEpgProgram = ((Programme) item);
                        // Builds a track list from every programme in the section so the player
                        // can move between them. start is the clicked programme's position in
                        // the list of converted programmes.
                        ArrayList<ContentItem> items = new ArrayList<>();
                        // Every programme in the section's options becomes a track, not only those
                        // after the clicked one.
                        int size  = sectionRow.section.options.size();
                        int clicked = sectionRow.section.options.indexOf(selEpgProgram);
                        int start = clicked;
                        for(int index = 0; index < size; index++) {
                            Programme program = sectionRow.section.options.get(index);
                            try {
                                ContentItem item1 =
                                        ContentItem.createTimed(program.getTitle(),
                                                program.getChannel().getId(),
                                                program.getChannel().getTimezoneOffset(),
                                                program.getChannel().isTimeshifted(),
                                                System.currentTimeMillis(),
                                                0L,
                                                "LIVETV",
                                                program.getChannel().getOverlay());
                                // add timed labels
                                item1.setTimedLabels(program.getTimeRange(),program.getChannel().getName(),null);
                                items.add(item1);
                            } catch (Exception ex) {
                                // skip programmes that cannot be converted
                                if (index < clicked) {
                                    // Example: five options with the click on index 3; if index 1
                                    // fails to convert, start drops to 2, which is the clicked
                                    // programme's slot among the four tracks kept.
                                    start--;
                                }
                            }
                        }
                        // When no programme converts, the player is given a null track list.
                        TrackList trackList = items.size() > 0 ? TrackList.ofTracks(start, items, 0) : null;
                        EpgNavigator.playProgramme(getActivity(),selEpgProgram,trackList);
                    }
                    else if(!HerotalkiesSdk.isLoggedIn()) {
                        DialogHelper.showLoginRequiredDialog(getActivity());
                    }
                    else {
                        DialogHelper.showNotSubscribedDialog(getActivity());
                    }

                }
                else if(row instanceof SectionRow
                        && item instanceof Channel) {

                    ActivityLauncher.openChannel(getActivity(), (Channel) item);
                }
                else if(row instanceof SectionRow) {
                    // Resolves the card to a Movie: the series of a header card, the video of a
                    // non-playlist ItemRow, or the Movie itself. It stays null for playlist cards
                    // and for other item types.
                    Movie video = null;

                    if(item instanceof SeriesHeaderRow) {
                        video = ((SeriesHeaderRow)item).series;
                    }
                    else if(item instanceof ItemRow) {
                        if(!((ItemRow) item).isPlaylist) {
                            video=((ItemRow) item).video;
                        }
                    }
                    else if(item instanceof Movie) {
                        video = (Movie)item;
                    }
                    // Enabled sections, drawn with ContinueWatchingPresenter in setSections, play
                    // at once; playVideo reads the video, so the card must have resolved to one.
                    if(((SectionRow) row).section.isEnabled() ) {
                        playVideo(video);
                    }
                    else if(item instanceof ItemRow) {
                        // Disabled sections with ItemRow cards: episode cards pass the access
                        // checks below, while playlist cards and cards with no episode open the
                        // playlist detail.
                        Episode episodeItem =  null;
                        ItemRow currentItem = ((ItemRow) item);

                        if(!currentItem.isPlaylist) {
                            if(currentItem.episode != null) {
                                episodeItem = currentItem.episode;


                                // Access rule: a premium user with full access, or any logged-in
                                // user whose video is purchased, opens the episode's tracks. A
                                // premium user without access gets the upgrade dialog on a basic
                                // plan and the not-authorised dialog otherwise. A non-premium user
                                // without the purchase gets the no-subscription dialog.
                                if (HerotalkiesSdk.isLoggedIn()) {

                                    HerotalkiesSdk.getCurrentUser().plan.toLowerCase();
                                    if (HerotalkiesSdk.isPremium()) {
                                        if (HerotalkiesSdk.getCurrentUser().hasFullAccess || video.isPurchased()) {

                                            // The numeric episode id is passed as a string by
                                            // concatenating it with an empty string.
                                            ActivityLauncher.openTracks(getActivity(), episodeItem.getId() + "", episodeItem.getTitle());
                                        } else {
                                            if (HerotalkiesSdk.getInstance().isBasicPlan()) {
                                                DialogHelper.showUpgradePlanDialog(getActivity());
                                            } else {
                                                DialogHelper.showUserNotAuthorizedDialog(getActivity());
                                            }
                                        }

                                    } else {
                                        // plan is not premium
                                        if (video.isPurchased()) {
                                            // purchased items can be played
                                            ActivityLauncher.openTracks(getActivity(), episodeItem.getId() + "", episodeItem.getTitle());
                                        } else {
                                            DialogHelper.showNoSubscriptionDialog(getActivity());
                                        }
                                    }


                                } else {
                                    DialogHelper.showLoginRequiredDialog(getActivity());
                                }

                            }else
                                ActivityLauncher.openPlaylistDetail(getActivity(), currentItem.playlist.getId(), currentItem.playlist);
                        }
                        else
                            ActivityLauncher.openPlaylistDetail(getActivity(), currentItem.playlist.getId(), currentItem.playlist);

                    }
                    else if(video != null)
                        showVideoDetail(video);
                }
                else if(row instanceof MenuRow) {
                    // menu row items
                    TVHomeSetting menuItem = (TVHomeSetting) item;
                    // Only createMenuRow fills menu rows, so every item here is a TVHomeSetting.
                    openMenuSetting(menuItem);
                }
            }

        });

        // On focus change, stores the card position in its row, refreshes the header counter,
        // reports the item by kind and then reports the row position.
        setOnItemViewSelectedListener(new BaseOnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Object row) {
                if(row instanceof  SectionRow) {
                    SectionRow sectionRow = (SectionRow)row;
                    // Gives -1 when the item is not in the adapter, which would make the header
                    // read "0 / n".
                    int selectedPos = ((ArrayObjectAdapter)sectionRow.getAdapter()).indexOf(item);
                    sectionRow.setSelectedIndex(selectedPos);

                    if(headerPresenter != null) {
                        // Rebinding with the same row redraws the counter for the new position,
                        // since onBindViewHolder builds the text from getSelectedIndex.
                        headerPresenter.onBindViewHolder(rowViewHolder.getHeaderViewHolder(),row);
                    }
                    if(item instanceof SeriesHeaderRow) {
                        Movie2 series = ((SeriesHeaderRow)item).series;
                        if(listener != null) {
                            // A series header card is reported as a video selection, passing the
                            // Movie2 where a Movie is expected.
                            listener.onSectionVideoSelected(sectionRow.section,series);
                        }
                    }
                    else if(item instanceof ItemRow) {
                        ItemRow thisItem = (ItemRow)item;
                        if(listener != null) {
                            if(thisItem.isPlaylist) {
                                // Playlist cards report their playlist; other ItemRows report
                                // their video, which updateSection sets to the series.
                                listener.onSectionPlaylistSelected(sectionRow.section, thisItem.playlist);
                            }else
                                listener.onSectionVideoSelected(sectionRow.section, thisItem.video);

                        }
                    }
                    else if(item instanceof Movie) {
                        Movie videoItem = (Movie)item;
                        if(listener != null) {
                            listener.onSectionVideoSelected(sectionRow.section,videoItem);
                        }
                    }
                    else if(item instanceof Programme) {
                        Programme channelItem = (Programme)item;
                        if(listener != null) {
                            listener.onSectionChannelSelected(sectionRow.section,channelItem);
                        }
                    }
                    else if(item instanceof Channel) {
                        Channel appItem = (Channel)item;
                        if(listener != null) {
                            listener.onSectionAppItemSelected(sectionRow.section,appItem);
                        }
                    }

                }
                else if(row instanceof MenuRow) {
                    TVHomeSetting menuItem = (TVHomeSetting) item;
                    if(listener != null) {
                        listener.onMenuSettingSelected(menuItem);
                    }
                }
                // report the position of the selected row
                for (int index = 0; index < rowsAdapter.size(); index++) {
                    if (rowsAdapter.get(index) == row && listener != null) {
                        listener.onSelectedPositionChanged(index);
                    }
                }
            }
        });
    }

    /**
     * Header presenter with its own layout showing the section name and a "position / total"
     * counter, visible only on well-selected rows.
     */
    private class HeaderPresenter extends RowHeaderPresenter {
        HeaderPresenter() {
            // animateSelect is off; fading and hiding are done in onSelectLevelChanged below
            // instead.
            super(0, /* animateSelect */ false);
            // Makes rows without a HeaderItem hide their header, which the null-header branch of
            // onBindViewHolder checks.
            this.setNullItemVisibilityGone(true);
        }

        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_home_list_header, parent,
                    false);
            final HeaderViewHolder headerViewHolder = new HeaderViewHolder(view);
            headerViewHolder.titleView = (TextView) view.findViewById(R.id.textView);
            headerViewHolder.subtitleView = (TextView) view.findViewById(R.id.textView2);
            // With 0.5 the header alpha runs from 0.5 to 1.0 over the select level, though below
            // 0.8 the header is hidden anyway.
            headerViewHolder.minAlpha = 0.5F;
            headerViewHolder.titleView.setText("");
            headerViewHolder.subtitleView.setText("");
            return headerViewHolder;
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
            HeaderViewHolder vh = (HeaderViewHolder) viewHolder;

            // Menu rows, other row types and null items all get a hidden header.
            if(item != null) {
                if (item instanceof SectionRow) {
                    SectionRow row = (SectionRow) item;

                    HeaderItem headerItem = row.getHeaderItem();

                    if (headerItem == null) {
                        vh.titleView.setText(null);
                        vh.subtitleView.setText(null);
                        vh.view.setContentDescription(null);
                        if (isNullItemVisibilityGone()) {
                            vh.view.setVisibility(View.GONE);
                        }
                    } else {
                        vh.view.setVisibility(View.VISIBLE);
                        vh.titleView.setText(headerItem.getName());
                        ArrayObjectAdapter arrayObjectAdapter = ((ArrayObjectAdapter) row.getAdapter());
                        // Example: with index 2 selected among 10 cards it shows "3 / 10"; a row
                        // still empty after setSections shows "Loading..." until updateSection
                        // fills it.
                        if (arrayObjectAdapter.size() != 0) {
                            vh.subtitleView
                                    .setText((row.getSelectedIndex()+1) + " / " + ((ArrayObjectAdapter) row.getAdapter()).size());
                        }
                        else {
                            vh.subtitleView.setText("Loading...");
                        }
                        vh.view.setContentDescription(headerItem.getContentDescription());
                        // Uses the same 0.8 threshold as onSelectLevelChanged, so a header rebound
                        // during selection keeps the visibility set by the level change.
                        if(vh.getSelectLevel() < 0.8)
                        {
                            vh.view.setVisibility(View.GONE);
                        }
                        else {
                            vh.view.setVisibility(View.VISIBLE);
                        }
                    }
                }
                else {
                    vh.view.setVisibility(View.GONE);
                }
            }
            else {
                vh.view.setVisibility(View.GONE);
            }
        }

        @Override
        public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
            ((HeaderViewHolder) viewHolder).titleView.setText(null);
            ((HeaderViewHolder) viewHolder).subtitleView.setText(null);
        }

        /**
         * Hides the header while its row is not selected and fades its alpha with the select level.
         *
         * @param holder The Header view holder.
         */
        @Override
        protected void onSelectLevelChanged(RowHeaderPresenter.ViewHolder holder) {
            // Example: at level 0.9 the header is visible with alpha 0.5 + 0.9 * 0.5 = 0.95; at
            // 0.7 it is hidden whatever its alpha.
            if(holder.getSelectLevel() < 0.8)
            {
                holder.view.setVisibility(View.GONE);
            }
            else {
                holder.view.setVisibility(View.VISIBLE);
            }
                holder.view.setAlpha(((HeaderViewHolder) holder).minAlpha
                        + holder.getSelectLevel() * (1f - ((HeaderViewHolder) holder).minAlpha));
        }

        /**
         * Holds the two text views and the lowest alpha used by onSelectLevelChanged, set to 0.5
         * in onCreateViewHolder.
         */
        private class HeaderViewHolder extends RowHeaderPresenter.ViewHolder {
            TextView titleView;
            TextView subtitleView;
            float minAlpha;

            HeaderViewHolder(View view) {
                super(view);
            }


        }
    }

    /**
     * Serial videos play the episode their view log names, from its resume position. Other videos
     * go straight to the player. video must not be null.
     */
    private void playVideo(Movie video) {
        // The episode id comes from the video's view log and is passed as a string along with the
        // name, overlay URL and resume seconds.
        if(video.isSerial()) {

            startActivity(ActivityLauncher.episodesIntent(getActivity(),
                    "" + video.getViewLog().episodeId,
                    video.getName(),
                    video.getOverlayUrl(),
                    video.getResumeSeconds()));
        }
        else {
            // Non-serial videos open the player with the flag set to true.
            ActivityLauncher.openVideoPlayer(getActivity(),
                    video,true);
        }
    }

    /**
     * Serial videos open the serial detail screen and all others the movie detail screen; the
     * caller skips this when video is null.
     */
    private void showVideoDetail(Movie video) {
        if(video.isSerial()) {
            ActivityLauncher.openMovieDetailWithSerial(getActivity(),video);
        }
        else {
            ActivityLauncher.openMovieDetail(getActivity(),video);
        }
    }

    /**
     * Maps each menu entry type to an action; types outside the six checked here do nothing.
     */
    private void openMenuSetting(TVHomeSetting item) {

        if(item.type == TVHomeSetting.TVHomeSettingType.TVHomeSettingTypeHOME) {
            // Row 1 is the first row after the top menu row, which is the first section row when
            // any section got a row; the move is smooth.
            setSelectedPosition(1,true);
        }
        else if(item.type == TVHomeSetting.TVHomeSettingType.TVHomeSettingTypeBROWSE) {
             ActivityLauncher.openBrowseTypes(getActivity());
        } else if(item.type == TVHomeSetting.TVHomeSettingType.TVHomeSettingTypeLIVETV) {
            // open live tv
            ActivityLauncher.openLiveTv(getActivity());
        } else if(item.type == TVHomeSetting.TVHomeSettingType.TVHomeSettingTypeSEARCH) {
            ActivityLauncher.openSearch(getActivity());
        } else if(item.type == TVHomeSetting.TVHomeSettingType.TVHomeSettingTypeMYLISTS) {
            // open my lists
            ActivityLauncher.openMyLists(getActivity());
        } else if(item.type == TVHomeSetting.TVHomeSettingType.TVHomeSettingTypeSETTINGS) {
            // open settings
            ActivityLauncher.openSettings(getActivity());
        }
    }


    /**
     * Fills a row that setSections created earlier, by section.index. Its branches mirror
     * setSections' order (enabled first, then getImageUrl compared case-insensitively), so the
     * items added match the presenter the row was built with. Each filled branch clears the
     * adapter before adding, which replaces the old cards. A null list for Sub Content, Playlist,
     * channels or epgs leaves the old cards in place.
     */
    public void updateSection(VideoListItem section) {
        SectionRow rowAtIndex = rowsById.get(section.index);
        if(rowAtIndex != null) {

            ArrayObjectAdapter videosAdapter = (ArrayObjectAdapter)rowAtIndex.getAdapter();
            if (section.isEnabled()) {
                // Enabled and Main Content sections both take their cards from section.items.
                videosAdapter.clear();
                for (int index = 0; index < section.items.size(); index++) {
                    videosAdapter.add(section.items.get(index));
                }
            }
            else if (section.getImageUrl().equalsIgnoreCase("Main Content")) {
                videosAdapter.clear();
                for (int index = 0; index < section.items.size(); index++) {
                    videosAdapter.add(section.items.get(index));
                }
            } else if (section.getImageUrl().equalsIgnoreCase("Sub Content")) {
                if (section.header != null) {
                    videosAdapter.clear();
                    // The series header card comes first, then one episode card per track, each
                    // cast to Episode.
                    videosAdapter.add(new SeriesHeaderRow(section.header));
                    for (int index = 0; index < section.header.getTracks().size(); index++) {
                        videosAdapter.add(new ItemRow(section.header, (Episode) section.header.getTracks().get(index),
                                null, false));
                    }
                }
            } else if (section.getImageUrl().equalsIgnoreCase("Playlist")) {
                if (section.sections != null) {
                    videosAdapter.clear();
                    for (int index = 0; index < section.sections.size(); index++) {
                        // Each playlist becomes an ItemRow with isPlaylist true, so clicks open
                        // the playlist detail.
                        videosAdapter.add(new ItemRow(null, null, section.sections.get(index), true));
                    }
                }
            }
            else if (section.getImageUrl().equalsIgnoreCase("channels")) {
                if (section.filters != null) {
                    videosAdapter.clear();
                    for (int index = 0; index < section.filters.size(); index++) {
                        videosAdapter.add(section.filters.get(index));
                    }
                }
            }
            else if (section.getImageUrl().equalsIgnoreCase("epgs")) {
                if (section.options != null) {
                    videosAdapter.clear();
                    for (int index = 0; index < section.options.size(); index++) {
                        videosAdapter.add(section.options.get(index));
                    }
                }
            }

        }
        else {
            // Reached for a section that got no row from setSections, for example one that is
            // disabled and of an unlisted type, or one sent before setSections.
            Logger.error("Should not be here " + section.getTitle());
        }

    }

    /**
     * Rebuilds all rows: clears the row list and the index map, adds a menu row, one empty row per
     * recognised section, and a second menu row at the end. Sections that are neither enabled nor
     * of a listed type get no row. Rows show "Loading..." until updateSection fills them.
     */
    public void setSections(ArrayList<VideoListItem> sections){
        rowsAdapter.clear();
        rowsById.clear();
        rowsAdapter.add(createMenuRow());
        for (int i=0; i<sections.size(); i++){
            VideoListItem item = sections.get(i);
            // The enabled check comes first, so an enabled section gets the
            // ContinueWatchingPresenter whatever its getImageUrl value.
            if (item.isEnabled()) {
                ContinueWatchingPresenter movieCardPresenter =
                        new ContinueWatchingPresenter(getActivity());
                ArrayObjectAdapter videosAdapter = new ArrayObjectAdapter(movieCardPresenter);
                SectionRow row = new SectionRow(new HeaderItem(item.getSubtitle()),videosAdapter,item);
                rowsById.put(item.index,row);
                rowsAdapter.add(row);
            }
            else if (item.getImageUrl().equalsIgnoreCase("Main Content")){
                HomeTilePresenter mainCardPresenter =
                        new HomeTilePresenter(getActivity());
                ArrayObjectAdapter videosAdapter = new ArrayObjectAdapter(mainCardPresenter);
                SectionRow row = new SectionRow(new HeaderItem(item.getSubtitle()),videosAdapter,item);
                rowsById.put(item.index,row);
                rowsAdapter.add(row);
            }
            else if (item.getImageUrl().equalsIgnoreCase("Sub Content")){
                // Chooses a presenter per card class; this row only ever gets SeriesHeaderRow and
                // ItemRow cards from updateSection.
                ClassPresenterSelector selector = new ClassPresenterSelector();
                selector.addClassPresenter(SeriesHeaderRow.class, new HomeTilePresenter2(getActivity()));
                selector.addClassPresenter(ItemRow.class, new SubContentVideoPresenter2(getActivity()));
                ArrayObjectAdapter videosAdapter = new ArrayObjectAdapter(selector);
                SectionRow row = new SectionRow(new HeaderItem(item.getSubtitle()),videosAdapter,item);
                rowsById.put(item.index,row);
                rowsAdapter.add(row);
            }
            else if (item.getImageUrl().equalsIgnoreCase("Playlist")){
                PublicPlaylistPresenter playlistPresenter =
                        new PublicPlaylistPresenter(getActivity());
                ArrayObjectAdapter videosAdapter = new ArrayObjectAdapter(playlistPresenter);
                SectionRow row = new SectionRow(new HeaderItem(item.getSubtitle()),videosAdapter,item);
                rowsById.put(item.index,row);
                rowsAdapter.add(row);
            }
            else if (item.getImageUrl().equalsIgnoreCase("channels")) {
                ChannelPresenter presenter = new ChannelPresenter(getActivity());
                ArrayObjectAdapter videosAdapter = new ArrayObjectAdapter(presenter);
                SectionRow row = new SectionRow(new HeaderItem(item.getSubtitle()), videosAdapter, item);
                rowsById.put(item.index,row);
                rowsAdapter.add(row);
            }
            else if (item.getImageUrl().equalsIgnoreCase("epgs")) {
                ProgramPresenter presenter = new ProgramPresenter(getActivity());
                ArrayObjectAdapter videosAdapter = new ArrayObjectAdapter(presenter);
                SectionRow row = new SectionRow(new HeaderItem(item.getSubtitle()),videosAdapter,item);
                rowsById.put(item.index,row);
                rowsAdapter.add(row);
            }
        }
        // The bottom menu row is a new instance with its own adapter, which keeps it distinct from
        // the top one in the position scan.
        rowsAdapter.add(createMenuRow());

    }

    /**
     * Builds a new menu row on each call; the order of the six entries is their order on screen.
     */
    public ListRow createMenuRow() {
        HomeSettingsPresenter headerPresenter = new HomeSettingsPresenter(getActivity());
        ArrayObjectAdapter mHeaderAdaptor = new ArrayObjectAdapter(headerPresenter);

        mHeaderAdaptor.add(new TVHomeSetting(TVHomeSetting.TVHomeSettingType.TVHomeSettingTypeHOME));
        mHeaderAdaptor.add(new TVHomeSetting(TVHomeSetting.TVHomeSettingType.TVHomeSettingTypeLIVETV));
        mHeaderAdaptor.add(new TVHomeSetting(TVHomeSetting.TVHomeSettingType.TVHomeSettingTypeBROWSE));
        mHeaderAdaptor.add(new TVHomeSetting(TVHomeSetting.TVHomeSettingType.TVHomeSettingTypeSEARCH));
        mHeaderAdaptor.add(new TVHomeSetting(TVHomeSetting.TVHomeSettingType.TVHomeSettingTypeMYLISTS));
        mHeaderAdaptor.add(new TVHomeSetting(TVHomeSetting.TVHomeSettingType.TVHomeSettingTypeSETTINGS));

        return new MenuRow(mHeaderAdaptor);
    }

    /**
     * Replaces any earlier listener; passing null turns off every callback.
     */
    public void setListener(RowSelectionListener listener) {
        this.listener = listener;
    }
}
