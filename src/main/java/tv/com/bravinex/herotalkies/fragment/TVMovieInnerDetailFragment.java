/*
 * Builds a leanback rows screen for one film or one series: a detail row with action buttons, then
 * one row per track group (film) or a Seasons row and an Episodes row (series), a Cast & Crew row
 * and optionally a reviews row. The host stores content with setMovie or setSeries, assigns
 * listener, calls bindListener after onCreate, and then calls refreshRows. ActionClickListener and
 * ItemClickListener check login, premium and purchase state through HerotalkiesSdk before they
 * open a player or show a dialog. ItemSelectListener records each row's focused index so
 * ProgressHeaderPresenter can draw a "position / total" counter, and it asks the DetailListener
 * for season data or more reviews. All of these paths share movie, series, series.selectedSeason,
 * seasonGroups, episodeRow and reviewAdapter.
 */
package tv.com.bravinex.herotalkies.fragment;

import android.os.Bundle;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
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
import base.com.bravinex.herotalkies.model.CastMember;
import base.com.bravinex.herotalkies.model.EpisodeItem;
import base.com.bravinex.herotalkies.model.Film;
import base.com.bravinex.herotalkies.model.Media;
import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.Review;
import base.com.bravinex.herotalkies.model.Series;
import base.com.bravinex.herotalkies.model.Series2;
import base.com.bravinex.herotalkies.model.TrackGroup;

import com.android.volley.Request;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.bravinex.herotalkies.DialogHelper;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.DisplayUtils;
import com.bravinex.herotalkies.fragments.HTDialogFragment;

import java.util.ArrayList;

import tv.com.bravinex.herotalkies.activity.ActivityLauncher;
import tv.com.bravinex.herotalkies.presenter.CastCrewPresenter;
import tv.com.bravinex.herotalkies.presenter.MovieDetailPageActionPresenter;
import tv.com.bravinex.herotalkies.presenter.MovieDetailPageHeaderPresenter;
import tv.com.bravinex.herotalkies.presenter.PlaylistTrackPresenter;
import tv.com.bravinex.herotalkies.presenter.ReviewPresenter;
import tv.com.bravinex.herotalkies.presenter.SeasonPresenter;
import tv.com.bravinex.herotalkies.presenter.SubContentPresenter;

public class TVMovieInnerDetailFragment extends RowsSupportFragment {

    /**
     * Top-level list of rows. Its ClassPresenterSelector draws DetailRow with headerPresenter and
     * draws every ListRow, including the ItemRow, SeasonRow and EpisodeRow subclasses, with the
     * flat list presenter.
     */
    private ArrayObjectAdapter rowsAdapter;
    /**
     * Set by setMovie. Every handler checks movie first and falls back to series.movie only when
     * movie is null.
     */
    private Film movie;
    private Series series;
    /**
     * Track groups taken from the film. refreshRows builds one row per group and addCastRow uses
     * the list size for the cast header id, so the list must be non-null before either runs.
     */
    private ArrayList<TrackGroup> seasonGroups;
    /**
     * One shared header presenter. The select listener calls its onBindViewHolder directly so the
     * counter text changes on every focus move.
     */
    private ProgressHeaderPresenter headerRowPresenter;

    /**
     * Created only in the series branch of refreshRows. showSeason and season focus dereference
     * it, so both must run after that branch.
     */
    private SeasonPresenter seasonPresenter;
    /**
     * Created by addReviews and extended by appendReviews. It stays null until addReviews receives
     * a non-empty list.
     */
    ArrayObjectAdapter reviewAdapter;
    /**
     * Set by setHasMore. With listener.isLoading it decides whether focusing a late review asks
     * for another page.
     */
    private boolean hasMore = false;

    /**
     * Built by the first showSeason call and inserted at row index 2. Later calls only swap its
     * contents.
     */
    EpisodeRow episodeRow = null;
    ItemRow reviewRow = null;
    /**
     * Host callbacks. Each use here checks for null, except bindListener, which passes the value
     * on as it is.
     */
    public DetailListener listener;
    /**
     * Buttons shown inside the detail row. refreshActions rebuilds them, and the My List callbacks
     * relabel the last one.
     */
    private ArrayObjectAdapter actionAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts 60dp to pixels and uses it as the window alignment offset from the top, so the
        // focused row settles at that height.
        setAlignment((int) DisplayUtils.dpToPx(60.0f,getActivity()));

        headerRowPresenter = new ProgressHeaderPresenter();
        // A zoom factor of 0 and no dimmer, together with one row, no select effect and no shadow,
        // keep every list row flat when it is focused.
        SimpleListRowPresenter detailsPresenter = new SimpleListRowPresenter(0, false);
        detailsPresenter.setHeaderPresenter(headerRowPresenter);
        detailsPresenter.setNumRows(1);
        detailsPresenter.setSelectEffectEnabled(false);
        detailsPresenter.setShadowEnabled(false);

        // bindListener dereferences this presenter, so it can be called only after onCreate has
        // run.
        headerPresenter = new MovieDetailPageHeaderPresenter();

        actionAdapter = new ArrayObjectAdapter(new MovieDetailPageActionPresenter());
        headerPresenter.setAdapter(actionAdapter);
        headerPresenter.setItemListener(new ActionClickListener());

        // ClassPresenterSelector also looks up superclasses, which is why one ListRow entry covers
        // all three ListRow subclasses below.
        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        presenterSelector.addClassPresenter(DetailRow.class, headerPresenter);
        presenterSelector.addClassPresenter(ListRow.class,
                detailsPresenter);

        rowsAdapter = new ArrayObjectAdapter(presenterSelector);
        setAdapter(rowsAdapter);

        // Clicks and focus changes in every row go to these two listeners. Clicks on the action
        // buttons go to ActionClickListener, which is set on headerPresenter above.
        setOnItemViewClickedListener(new ItemClickListener());
        setOnItemViewSelectedListener(new ItemSelectListener());
    }


    /**
     * movie must be non-null, because its track groups are read at once. Rows are not rebuilt
     * until refreshRows is called.
     */
    public void setMovie(Film movie) {
        this.movie = movie;
        setSeasonGroups(movie.getTrackGroups());
    }
    /**
     * Passes the current listener to the detail header presenter. Assign listener first, because a
     * later assignment is not forwarded.
     */
    public void bindListener() {
        headerPresenter.setDetailListener(listener);
    }

    /**
     * Track groups come from the series' film part, so series.movie must be non-null here.
     */
    public void setSeries(Series series) {
        this.series = series;
        setSeasonGroups(series.movie.getTrackGroups());
    }

    /**
     * Writes the new My List flag to the series' film if there is one, otherwise to the film, so a
     * later refreshActions shows the matching label.
     */
    private void updateMyList(boolean success) {
        if (series != null && series.movie != null)
            series.movie.setInMyList(success);
        else if (movie != null)
            movie.setInMyList(success);
    }
    /**
     * Presenter for the DetailRow. It owns the action button strip backed by actionAdapter and
     * forwards button events to ActionClickListener.
     */
    MovieDetailPageHeaderPresenter headerPresenter;

    /**
     * Builds a playlist of every episode in the list and starts at position. series.selectedSeason
     * must already be set, and its id must parse as an int, or Integer.parseInt throws
     * NumberFormatException.
     */
    private void playEpisode(ArrayList<EpisodeItem> episodes, int position, boolean showResumePlayback) {
        // Logged-in users who are premium or who bought the series get a playlist. Everyone else,
        // whether logged out or without access, gets the same watch dialog with the series overlay
        // image.
        if (HerotalkiesSdk.isLoggedIn()) {
            if (HerotalkiesSdk.isPremium()||series.movie.isPurchased()) {
                // Every episode in the list becomes one ContentItem of type "EPISODES", labelled
                // with its name, the selected season's name and its duration in minutes, so the
                // player can move through the whole season.
                ArrayList<ContentItem> items = new ArrayList<>();
                for (EpisodeItem media : episodes) {

                    ContentItem item = new ContentItem(Integer.valueOf(media.getId()), "EPISODES", media.getThumbnailUrl());
                    item.setLabels(media.getName(), series.selectedSeason.getName(), DisplayUtils.formatMinutes("" + media.getDurationSeconds() / 60));
                    items.add(item);
                }

                // The playlist is keyed by the selected season's id. It holds all episodes and
                // starts at position, so position must be a valid index into episodes.
                TrackList playlist = TrackList.ofSnapshot(Integer.parseInt(series.selectedSeason.getId()), position,
                        episodes.size(), 0, false, items, 4);

                // When resuming, the episode's saved watch position is passed to the player, so
                // getWatchProgress must be non-null. Otherwise playback starts at 0.
                if (showResumePlayback) {
                    ActivityLauncher.openEpisodePlayer(getActivity(), episodes.get(position), episodes.get(position).getWatchProgress().getPosition(), playlist, position);
                } else {
                    ActivityLauncher.openEpisodePlayer(getActivity(), episodes.get(position), 0, playlist, position);
                }

            } else {

                new HTDialogFragment.Builder(getActivity())
                        .setType(HTDialogFragment.TYPE_WATCH).setImageUrl(series.movie.getOverlayUrl())
                        .build().showDialog(getActivity().getFragmentManager(), "dialog_video_watching");
            }
        } else {
            new HTDialogFragment.Builder(getActivity())
                    .setType(HTDialogFragment.TYPE_WATCH).setImageUrl(series.movie.getOverlayUrl())
                    .build().showDialog(getActivity().getFragmentManager(), "dialog_video_watching");
        }
    }

    /**
     * Turns a track-group row into a playlist that starts at position and opens the track grid
     * screen. movie must be non-null, and every track id and the film's object id must parse as
     * int.
     */
    private void playTrack(ArrayList<Media> tracks, int position) {
        ArrayList<ContentItem> items = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            String hashTag = movie.getName() + "(" + movie.getReleaseYear() + ")";
            ContentItem item = new ContentItem(Integer.valueOf(tracks.get(i).getId()), "tracks/", tracks.get(i).getOverlayUrl());
            // Each track is labelled with its own name, the film name and the release year, and
            // the detail text is left empty.
            item.setLabelsWithDetail(tracks.get(i).getName(), movie.getName(), "", movie.getReleaseYear());

            items.add(item);

        }

        // The playlist is keyed by the film's object id parsed as an int and covers all tracks of
        // the clicked row.
        TrackList playlist = TrackList.ofPage(Integer.valueOf(movie.getObjectId()).intValue(),
                position, tracks.size(), 0, false, items, 2);
        // The clicked track's id is turned into a String by concatenation before it is passed with
        // its name.
        ActivityLauncher.openTracksWithGrid(getActivity(), "" +
                tracks.get(position).getId(), tracks.get(position).getName(), playlist);


    }

    /**
     * Only replaces the list. The next refreshRows or addCastRow sees it, and rows that are
     * already shown stay as they are.
     */
    public void setSeasonGroups(ArrayList<TrackGroup> groups) {
        this.seasonGroups = groups;
    }
    /**
     * Handles the detail row's buttons. The actionId values come from the items refreshActions
     * adds.
     */
    private final class ActionClickListener implements MovieDetailPageHeaderPresenter.ItemListener {


        @Override
        public void onItemClicked3(Object item) {
            final MovieDetailPageActionPresenter.ActionItem actionItem;
            actionItem = (MovieDetailPageActionPresenter.ActionItem) item;
            // action ids: 1 play, 2 resume, 3 preview, 4 my list, 5 login
            switch (actionItem.actionId) {

                // Play: a premium user still needs hasFullAccess or a purchase of the film or
                // series. Without either, basic-plan users see the upgrade dialog and others see
                // the not-authorized dialog. Non-premium users need a purchase.
                case 1:
                    if (HerotalkiesSdk.isLoggedIn()) {
                        HerotalkiesSdk.getCurrentUser().accountType.toLowerCase();
                        if (HerotalkiesSdk.isPremium()) {
                            if (!HerotalkiesSdk.getCurrentUser().hasFullAccess && (movie == null || !movie.isPurchased()) && (series.movie == null || !series.movie.isPurchased())) {
                                if (HerotalkiesSdk.getInstance().isBasicPlan()) {
                                    DialogHelper.showUpgradePlanDialog(getActivity());
                                } else {
                                    DialogHelper.showUserNotAuthorizedDialog(getActivity());
                                }
                            } else {
                                // A film opens in the player without resuming. A series with at
                                // least one season starts at the first episode of its first
                                // season.
                                if (movie != null) {
                                    ActivityLauncher.openVideoPlayer(getActivity(), movie, false);
                                } else if (series.movie != null && series.getSeasons() != null && series.getSeasons().size() > 0) {
                                    // showSeason must run first, because playEpisode reads
                                    // series.selectedSeason for the season id and label.
                                    showSeason(series.getSeasons().get(0));
                                    playEpisode(series.getSeasons().get(0).getItems(), 0, false);
                                }
                            }
                        } else {
                            // In the non-premium purchase branch only a film opens a player. A
                            // purchased series with movie null opens nothing here.
                            if ((movie != null && movie.isPurchased()) || (series.movie != null && series.movie.isPurchased())) {
                                if (movie != null)
                                    ActivityLauncher.openVideoPlayer(getActivity(), movie, false);
                            } else {
                                DialogHelper.showNoSubscriptionDialog(getActivity());
                            }
                        }
                    } else {
                        DialogHelper.showLoginRequiredDialog(getActivity());
                    }

                    break;
                // My List toggle: reads the current flag from the series' film first, otherwise
                // from the film, and sends a remove or an add request to match.
                case 4: {
                    Request request;
                    // When neither the film nor the series' film is set, the request is sent with
                    // an empty id.
                    String id = "";
                    boolean myList = false;
                    if (series != null && series.movie != null) {
                        id = series.movie.getObjectId();
                        myList = series.movie.isInMyList();
                    } else if (movie != null) {
                        id = movie.getObjectId();
                        myList = movie.isInMyList();
                    }
                    if (myList) {
                        request = HerotalkiesSdk.getInstance().dataStore.removeMovieFromMyLists(id, new Callbacks.MessageCallback() {
                            @Override
                            public void onMessage(String response) {
                                updateMyList(false);
                                actionItem.update(GoogleMaterial.Icon.gmd_playlist_add, "Add To My List");
                                // refreshActions always adds the My List button last, so the last
                                // index of actionAdapter is that button.
                                actionAdapter.notifyArrayItemRangeChanged(actionAdapter.size() - 1, 1);
                            }

                            // The four-argument form ignores title and buttons and reuses the
                            // one-argument handler, so both kinds of success response update the
                            // button the same way.
                            @Override
                            public void onMessage(String body, String title, String positive, String negative) {
                                onMessage(body);
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onError(HerotalkiesError error) {

                            }

                        });
                    } else {
                        request = HerotalkiesSdk.getInstance().dataStore.addMovieToMyLists(id, new Callbacks.MessageCallback() {
                            @Override
                            public void onMessage(String response) {
                                updateMyList(true);
                                actionItem.update(GoogleMaterial.Icon.gmd_delete_sweep, "Remove From My List");
                                actionAdapter.notifyArrayItemRangeChanged(actionAdapter.size() - 1, 1);
                            }

                            @Override
                            public void onMessage(String body, String title, String positive, String negative) {
                                onMessage(body);
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onError(HerotalkiesError error) {

                            }

                        });
                    }
                    // The request is queued on the SDK's Volley queue. The flag and the button
                    // label change only in the success callbacks, after the server replies.
                    HerotalkiesSdk.getInstance().requestQueue.add(request);
                }
                break;
                // Preview: refreshActions adds this button only in the film branch, and this case
                // uses movie directly.
                case 3:
                    ActivityLauncher.openVideoPreview(getActivity(), movie);
                    break;
                // Resume: the same access checks as Play. A film reopens with resume true. A
                // series shows its last watched season and plays its last watched episode from the
                // saved position, and unlike Play it does this for purchased non-premium series
                // too.
                case 2: {
                    if (HerotalkiesSdk.isLoggedIn()) {
                        HerotalkiesSdk.getCurrentUser().accountType.toLowerCase();
                        if (HerotalkiesSdk.isPremium()) {
                            if (!HerotalkiesSdk.getCurrentUser().hasFullAccess && (movie == null || !movie.isPurchased()) && (series.movie == null || !series.movie.isPurchased())) {
                                if (HerotalkiesSdk.getInstance().isBasicPlan()) {
                                    DialogHelper.showUpgradePlanDialog(getActivity());
                                } else {
                                    DialogHelper.showUserNotAuthorizedDialog(getActivity());
                                }
                            } else {
                                if (movie != null) {
                                    ActivityLauncher.openVideoPlayer(getActivity(), movie, true);
                                } else if (series.movie != null) {
                                    // showSeason ignores a null season while playEpisode still
                                    // needs it, so getLastWatchedSeason must be non-null on this
                                    // path.
                                    showSeason(series.getLastWatchedSeason());
                                    playEpisode(series.getLastWatchedSeason().getItems(), series.getLastWatchedEpisodeIndex(), true);
                                }
                            }
                        } else {
                            if ((movie != null && movie.isPurchased()) || (series.movie != null && series.movie.isPurchased())) {
                                if (movie != null)
                                    ActivityLauncher.openVideoPlayer(getActivity(), movie, true);
                                else if (series.movie != null) {
                                    showSeason(series.getLastWatchedSeason());
                                    playEpisode(series.getLastWatchedSeason().getItems(), series.getLastWatchedEpisodeIndex(), true);
                                }
                            } else {
                                DialogHelper.showNoSubscriptionDialog(getActivity());
                            }
                        }
                    } else {
                        DialogHelper.showLoginRequiredDialog(getActivity());
                    }
                }
                break;
                // Opens the login screen and finishes the host activity, so this detail screen is
                // not returned to with the back key.
                case 5:
                    ActivityLauncher.openLogin(getActivity());
                    getActivity().finish();
                    break;
            }
        }

        @Override
        public void onItemFocused(Object item) {
            final MovieDetailPageActionPresenter.ActionItem actionItem;
            actionItem = (MovieDetailPageActionPresenter.ActionItem) item;
        }
    }

    /**
     * Rebuilds the buttons from scratch. Example for a logged-in premium film user with resume
     * position "0" and a preview: Play Now, Preview, then the My List button. A series gets
     * buttons only when series.movie is serial and the user is logged in.
     */
    public void refreshActions() {
        actionAdapter.clear();
        if (series == null && movie != null) {
            if (HerotalkiesSdk.isLoggedIn()) {
                // A film counts as resumable when its resume position is not "0". The series
                // branch below also rejects an empty string.
                if (!movie.getResumePosition().equals("0") &&
                        (HerotalkiesSdk.isPremium() || movie.isPurchased())) {
                    actionAdapter.add(new MovieDetailPageActionPresenter.ActionItem(2,
                            GoogleMaterial.Icon.gmd_watch_later, "Resume from " + movie.getDisplayDuration()));
                    actionAdapter.add(new MovieDetailPageActionPresenter.ActionItem(1,
                            GoogleMaterial.Icon.gmd_play_arrow, "Play Now"));
                } else {
                    if (HerotalkiesSdk.isPremium() || movie.isPurchased()) {
                        actionAdapter.add(new MovieDetailPageActionPresenter.ActionItem(1,
                                GoogleMaterial.Icon.gmd_play_arrow, "Play Now"));
                    }
                    if (movie.isPreview()) {
                        actionAdapter.add(new MovieDetailPageActionPresenter.ActionItem(3,
                                GoogleMaterial.Icon.gmd_remove_red_eye, "Preview"));

                    }
                }

                // The My List button is added after all other buttons in both logged-in branches,
                // which the success callbacks in ActionClickListener rely on.
                if (movie.isInMyList()) {
                    actionAdapter.add(new MovieDetailPageActionPresenter.ActionItem(4,
                            GoogleMaterial.Icon.gmd_delete_sweep, "Remove From My List"));
                } else {
                    actionAdapter.add(new MovieDetailPageActionPresenter.ActionItem(4,
                            GoogleMaterial.Icon.gmd_playlist_add, "Add To My List"));
                }
            } else {
                if (movie.isPreview()) {
                    actionAdapter.add(new MovieDetailPageActionPresenter.ActionItem(3,
                            GoogleMaterial.Icon.gmd_remove_red_eye, "Preview"));

                }
                actionAdapter.add(new MovieDetailPageActionPresenter.ActionItem(5,
                        GoogleMaterial.Icon.gmd_perm_identity, "Login"));
            }
        } else if (series != null && series.movie.isSerial()) {
            if (HerotalkiesSdk.isLoggedIn()) {
                if ((!series.movie.getResumePosition().equals("") && !series.movie.getResumePosition().equals("0")) &&
                        (HerotalkiesSdk.isPremium() || series.movie.isPurchased())) {
                    actionAdapter.add(new MovieDetailPageActionPresenter.ActionItem(2,
                            GoogleMaterial.Icon.gmd_watch_later, "Resume from " + series.movie.getDisplayDuration()));
                    actionAdapter.add(new MovieDetailPageActionPresenter.ActionItem(1,
                            GoogleMaterial.Icon.gmd_play_arrow, "Play Now"));
                } else if (HerotalkiesSdk.isPremium() || series.movie.isPurchased()) {
                    actionAdapter.add(new MovieDetailPageActionPresenter.ActionItem(1,
                            GoogleMaterial.Icon.gmd_play_arrow, "Play Now"));
                }

                if (series.movie.isInMyList()) {
                    actionAdapter.add(new MovieDetailPageActionPresenter.ActionItem(4,
                            GoogleMaterial.Icon.gmd_delete_sweep, "Remove From My List"));
                } else {
                    actionAdapter.add(new MovieDetailPageActionPresenter.ActionItem(4,
                            GoogleMaterial.Icon.gmd_playlist_add, "Add To My List"));
                }
            }
        }
    }

    /**
     * Row layout for a movie is: detail row, one row per track group with header ids 1..n, then
     * cast. For a series it is: detail row, Seasons, episodes (inserted later by showSeason), then
     * cast. The else branch needs series and series.movie to be non-null.
     */
    public void refreshRows() {
        // Drops every row, including any review row and episodes row, before rows are added again
        // from index 0.
        rowsAdapter.clear();
        // A serial film, or no film at all, takes the series branch, which needs series and
        // series.movie to be non-null.
        if (movie != null && !movie.isSerial()) {
            rowsAdapter.add(new DetailRow(movie));
            refreshActions();

            SubContentPresenter listRowPresenter = new SubContentPresenter(getActivity());

            // One row per group. A group with null tracks yields an empty row. Header ids run
            // 1..n, and the ItemRow keeps the track list so a click can build a playlist.
            for (int i = 0; i < seasonGroups.size(); i++) {
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(listRowPresenter);
                ArrayList<Media> tracks = seasonGroups.get(i).getTracks();
                for (int j = 0; tracks != null && j < tracks.size(); j++) {
                    listRowAdapter.add(tracks.get(j));
                }
                // Concatenating with "" turns a null type name into the text "null".
                HeaderItem header = new HeaderItem(i + 1, seasonGroups.get(i).getTypeName() + "");
                rowsAdapter.add(new ItemRow(header, listRowAdapter, tracks, true));
            }

            addCastRow();
        } else {
            rowsAdapter.add(new DetailRow(series.movie));
            refreshActions();
            // A new SeasonPresenter is created on every refresh, and showSeason and season focus
            // use the latest one.
            seasonPresenter = new SeasonPresenter(getActivity());
            ArrayList<Series2> seasons = series.getSeasons();
            ArrayObjectAdapter seasonRowAdapter = new ArrayObjectAdapter(seasonPresenter);
            // The Seasons row adapter and the seasons list are filled in the same order.
            // getSelectedSeason depends on this when it reads the list with an adapter index.
            for (int i = 0; seasons != null && i < seasons.size(); i++) {
                seasonRowAdapter.add(seasons.get(i));
            }

            HeaderItem header = new HeaderItem(1, "Seasons");
            rowsAdapter.add(new SeasonRow(header, seasonRowAdapter, seasons, true));
            // The starting season is the last watched one, then the first one, then none. It is
            // only reported to the listener, because the episodes row appears only when showSeason
            // is called.
            Series2 selectedSeason = series.getLastWatchedSeason() != null ? series.getLastWatchedSeason()
                    : (series.getSeasons().size() > 0 ? series.getSeasons().get(0) : null);
            if (listener != null && selectedSeason != null)
                listener.onSeasonSelected(selectedSeason.getId());
            addCastRow();

        }
    }

    /**
     * Uses the film's cast, then the series' film cast, and otherwise an empty list. The row is
     * appended after the rows already present and only when the list is non-empty.
     */
    public void addCastRow() {
        ArrayList<CastMember> castMembers;
        if (movie != null) {
            castMembers = movie.getCastMembers();
        } else if (series != null) {
            castMembers = series.movie.getCastMembers();
        } else {
            castMembers = new ArrayList<>();
        }
        if (castMembers.size() > 0) {
            CastCrewPresenter listRowPresenter = new CastCrewPresenter(getActivity());
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(listRowPresenter);
            for (int i = 0; i < castMembers.size(); i++) {
                listRowAdapter.add(castMembers.get(i));
            }
            // The header id follows the track-group ids. With 3 groups, for example, the groups
            // use 1..3 and the cast row uses 4.
            HeaderItem header = new HeaderItem(seasonGroups.size() + 1, "Cast & Crew");
            rowsAdapter.add(new ItemRow(header, listRowAdapter, null, false));
        }
    }

    /**
     * A null season is ignored. Otherwise the season is recorded on the series and on the season
     * presenter, which playEpisode and the season focus check read later.
     */
    public void showSeason(Series2 season) {
        if (season != null) {
            series.selectedSeason = season;
            seasonPresenter.setSelectedSeason(season);
            // The first call inserts Episodes at index 2, right after the detail row (0) and the
            // Seasons row (1), so refreshRows must have built the series rows first.
            if (episodeRow == null) {
                PlaylistTrackPresenter listRowPresenter = new PlaylistTrackPresenter(getActivity());
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(listRowPresenter);
                listRowAdapter.addAll(0, season.getItems());
                // The header id is the episode count plus 1.
                HeaderItem header = new HeaderItem(season.getItems().size() + 1, "Episodes");
                episodeRow = new EpisodeRow(header, listRowAdapter, season.getItems());
                rowsAdapter.add(2, episodeRow);
                rowsAdapter.notifyArrayItemRangeChanged(2, 1);
            } else {
                // Later calls reuse the same row. They clear and refill its adapter and notify the
                // changed range. The row's episodes list stays the one it was built with.
                episodeRow.adapter.clear();
                episodeRow.adapter.addAll(0, season.getItems());
                episodeRow.adapter.notifyArrayItemRangeChanged(0, season.getItems().size());
            }
        }
    }





    /**
     * An empty list adds nothing and leaves any earlier reviewAdapter in place. A non-empty list
     * creates a new adapter and appends the review row after all existing rows.
     */
    public void addReviews(ArrayList<Review> reviews){
        if (reviews.size() > 0) {
            ReviewPresenter listRowPresenter = new ReviewPresenter(getActivity());
            reviewAdapter = new ArrayObjectAdapter(listRowPresenter);
            for (int i = 0; i < reviews.size(); i++) {
                reviewAdapter.add(reviews.get(i));
            }
            HeaderItem header = new HeaderItem("Top Reviews from HeroTalkies Users");
            reviewRow =new ItemRow(header, reviewAdapter, null, false);
            rowsAdapter.add(reviewRow);
        }
    }
    /**
     * Paging is left to the host, which is expected to answer through appendReviews and
     * setHasMore.
     */
    private void loadMoreReviews() {
        if (listener != null) {
            listener.loadMore();
        }
    }


    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Does nothing until addReviews has created reviewAdapter, so the first page must go through
     * addReviews.
     */
    public void appendReviews(ArrayList<Review> reviews) {
        if (reviewAdapter != null && reviews.size() > 0) {
            for (int i = 0; i < reviews.size(); i++) {
                reviewAdapter.add(reviews.get(i));
            }
        }
    }

    /**
     * Routes clicks by row type. Episode and season clicks play episodes, track clicks play tracks
     * and cast clicks open that person's titles.
     */
    private final class ItemClickListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {
            handleItemClick(itemViewHolder, item, rowViewHolder, (Row)row);
        }
        public void handleItemClick(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {
            // A null item is ignored. Clicks on the detail row itself do nothing here, because its
            // buttons go to ActionClickListener.
            if (item != null) {
                if (row instanceof EpisodeRow) {
                    EpisodeRow episodeRow = (EpisodeRow) row;
                    if (item instanceof EpisodeItem) {
                        EpisodeItem episode = (EpisodeItem) item;

                        // The playlist position is the row's selectedIndex, which the select
                        // listener sets on focus, and playback resumes from the saved position.
                        // Logged-out users get no response.
                        if (HerotalkiesSdk.isLoggedIn()) {
                            if (HerotalkiesSdk.isPremium()||series.movie.isPurchased()) {
                                playEpisode(series.selectedSeason.getItems(), episodeRow.selectedIndex, true);
                            } else {

                                new HTDialogFragment.Builder(getActivity())
                                        .setType(HTDialogFragment.TYPE_WATCH)
                                        .setImageUrl(series.movie.getOverlayUrl())
                                        .build().showDialog(getActivity().getFragmentManager(), "dialog_video_watching");
                            }
                        }
                    }
                } else if (row instanceof SeasonRow) {
                    SeasonRow seasonRow = (SeasonRow) row;

                    if (HerotalkiesSdk.isLoggedIn()) {
                        if (HerotalkiesSdk.isPremium()||series.movie.isPurchased()) {

                            // Starts the focused season, chosen by the row's selected index, from
                            // its first episode. The playlist id and label still come from
                            // series.selectedSeason.
                            playEpisode(seasonRow.getSelectedSeason().getItems(), 0, true);
                        } else {
                            new HTDialogFragment.Builder(getActivity())
                                    .setType(HTDialogFragment.TYPE_WATCH).setImageUrl(series.movie.getOverlayUrl())
                                    .build().showDialog(getActivity().getFragmentManager(), "dialog_video_watching");
                        }
                    }
                }  else if (row instanceof ItemRow) {
                    ItemRow itemRow = (ItemRow) row;

                    if (item instanceof Media) {
                        // Media with an empty name is ignored. The checks mirror the Play action
                        // but use movie alone, so this path needs movie to be non-null.
                        if (!((Media) item).getName().equals("")) {
                            if (HerotalkiesSdk.isLoggedIn()) {

                                HerotalkiesSdk.getCurrentUser().accountType.toLowerCase();
                                if (HerotalkiesSdk.isPremium()) {
                                    if (!(HerotalkiesSdk.getCurrentUser().hasFullAccess) && !movie.isPurchased()) {
                                        if (HerotalkiesSdk.getInstance().isBasicPlan()) {
                                            DialogHelper.showUpgradePlanDialog(getActivity());
                                        } else {
                                            DialogHelper.showUserNotAuthorizedDialog(getActivity());
                                        }
                                    } else {
                                        // For premium users with access, only a playable row
                                        // plays. Non-premium purchasers play without that check.
                                        if(itemRow.playable)
                                        playTrack(itemRow.tracks, itemRow.getSelectedIndex());
                                    }
                                } else {
                                    if (movie.isPurchased())
                                        playTrack(itemRow.tracks, itemRow.getSelectedIndex());
                                    else{
                                        DialogHelper.showNoSubscriptionDialog(getActivity());
                                    }
                                }
                            } else {
                                DialogHelper.showLoginRequiredDialog(getActivity());
                            }
                        }
                    } else if (item instanceof CastMember) {
                        CastMember castItem = (CastMember) item;
                        // A series' cast row belongs to its film part. A null type is passed as the empty string.
                        Film content = movie != null ? movie : series.movie;
                        ActivityLauncher.openMyListsByRole(getActivity(), content.getType() == null ? "" : content.getType(), castItem.getId(), castItem.getName());
                    }
                } else if (row instanceof DetailRow) {

                }
            }
        }
    }





    /**
     * Keeps each row's selected index in step with focus and refreshes its header counter. It also
     * drives review paging and season loading.
     */
    private final class ItemSelectListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {
            handleItemSelect(itemViewHolder, item, rowViewHolder, (Row)row);
        }



        public void handleItemSelect(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {
            if (item != null) {
                if (row instanceof EpisodeRow) {
                    EpisodeRow episodeRow = (EpisodeRow) row;
                    // Stores the focused episode's index and rebinds the header. Focusing the 3rd
                    // of 10 episodes, for example, shows "3 / 10".
                    episodeRow.setSelectedIndex(((ArrayObjectAdapter) episodeRow.getAdapter()).indexOf(item));
                    headerRowPresenter.onBindViewHolder(rowViewHolder.getHeaderViewHolder(), row);

                } else if (row instanceof ItemRow) {
                    ItemRow itemRow = (ItemRow) row;
                    itemRow.setSelectedIndex(((ArrayObjectAdapter) itemRow.getAdapter()).indexOf(item));
                    headerRowPresenter.onBindViewHolder(rowViewHolder.getHeaderViewHolder(), row);
                    if (listener!=null){
                        // Focus on any ItemRow, whether tracks, cast or reviews, is reported to
                        // the host.
                        listener.onRowSelected();
                    }


                    // Example: with 20 reviews a page is requested once index 16 or later is
                    // focused, because 16 > 20 - 5. Index 15 does not trigger it. The listener
                    // must exist, must not be loading, and hasMore must be true.
                    if (item instanceof Review) {
                        int currentIndex = reviewAdapter.indexOf(item);

                        // load the next page once one of the last reviews is focused
                        if (listener!=null && !listener.isLoading() && hasMore && reviewAdapter.size() > 0
                                && currentIndex > (reviewAdapter.size() - 5)) {
                            loadMoreReviews();
                        }
                    }

                } else if (row instanceof DetailRow) {
                    // Focus on the detail row is reported to the host.
                    if (listener!=null){
                        listener.onDetailSelected();
                    }

                }  else if (row instanceof SeasonRow) {
                    SeasonRow seasonRow = (SeasonRow) row;
                    ArrayObjectAdapter seasonAdapter = (ArrayObjectAdapter) seasonRow.getAdapter();
                    // Every item in a SeasonRow is a Series2. The index is taken from the adapter
                    // and getSelectedSeason reads the seasons list at that index, so the two must
                    // stay in the same order.
                    Series2 season = (Series2) item;
                    seasonRow.setSelectedIndex(seasonAdapter.indexOf(item));
                    headerRowPresenter.onBindViewHolder(rowViewHolder.getHeaderViewHolder(), row);
                    seasonPresenter.setSelectedSeason(season);

                    // onSeasonSelected is only called when the focused season differs from
                    // selectedSeason (ids compared ignoring case). Only showSeason sets
                    // selectedSeason.
                    if (series.selectedSeason == null || !series.selectedSeason.getId().equalsIgnoreCase(seasonRow.getSelectedSeason().getId())) {

                        if(listener != null)
                        listener.onSeasonSelected(seasonRow.getSelectedSeason().getId());
                    }
                }
            }
        }

    }

    /**
     * Row header with a title and a "position / total" counter. super(0, false) passes layout id 0
     * without a select animation, and setNullItemVisibilityGone hides the header when a row has no
     * HeaderItem.
     */
    private class ProgressHeaderPresenter extends RowHeaderPresenter {

        ProgressHeaderPresenter() {
            super(0, false);
            setNullItemVisibilityGone(true);
        }

        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflates the shared list header layout and keeps its two text views as title and
            // counter. Both start empty until bound.
            View root = inflater.inflate(R.layout.tv_home_list_header, parent, false);

            HeaderViewHolder hvh = new HeaderViewHolder(root);


            hvh.titleView = (TextView) root.findViewById(R.id.textView);

            hvh.countView = (TextView) root.findViewById(R.id.textView2);

            hvh.titleView.setText("");
            hvh.countView.setText("");

            return hvh;
        }

        /**
         * For a ListRow with a header, shows its name and a 1-based counter. Index 0 of 5, for
         * example, gives "1 / 5". Any other row, such as the DetailRow, and a null item hide the
         * header.
         */
        @Override
        public void onBindViewHolder(Presenter.ViewHolder vh, Object item) {
            int selectedIndex, itemCount;
            HeaderViewHolder hvh = (HeaderViewHolder) vh;
            if (item != null) {
                if (item instanceof ListRow) {

                    HeaderItem headerItem = ((ListRow) item).getHeaderItem();
                    if (headerItem == null) {
                        hvh.titleView.setText(null);
                        hvh.countView.setText(null);
                        hvh.view.setContentDescription(null);
                        if (isNullItemVisibilityGone()) {
                            hvh.view.setVisibility(View.GONE);
                        }
                    } else {
                        hvh.view.setVisibility(View.VISIBLE);

                        hvh.titleView.setText(headerItem.getName());

                        // A plain ListRow that is none of the three subclasses keeps these zeros
                        // and shows "1 / 0".
                        itemCount = 0;
                        selectedIndex = 0;

                        if (item instanceof ItemRow) {
                            selectedIndex = ((ItemRow) item).getSelectedIndex();
                            itemCount = ((ItemRow) item).getAdapter().size();
                        } else if (item instanceof EpisodeRow) {
                            selectedIndex = ((EpisodeRow) item).selectedIndex;
                            itemCount = ((EpisodeRow) item).getAdapter().size();
                        } else if (item instanceof SeasonRow) {
                            selectedIndex = ((SeasonRow) item).selectedIndex;
                            itemCount = ((SeasonRow) item).getAdapter().size();
                        }
                        hvh.countView.setText((selectedIndex + 1) + " / " + itemCount);

                        hvh.view.setContentDescription(headerItem.getContentDescription());
                    }
                } else {
                    hvh.view.setVisibility(View.GONE);
                }
            } else {
                hvh.view.setVisibility(View.GONE);
            }
        }

        /**
         * Clears both texts so a recycled header never shows the previous row's title or count.
         */
        @Override
        public void onUnbindViewHolder(Presenter.ViewHolder vh) {
            ((HeaderViewHolder) vh).titleView.setText(null);
            ((HeaderViewHolder) vh).countView.setText(null);
        }

        /**
         * Keeps the header fully opaque at every select level instead of fading it with focus.
         */
        @Override
        protected void onSelectLevelChanged(ViewHolder holder) {
            holder.view.setAlpha(1);
        }

        private class HeaderViewHolder extends ViewHolder {

            TextView titleView;
            TextView countView;

            HeaderViewHolder(View root) {
                super(root);
            }
        }
    }




    /**
     * Row for seasons. It keeps the seasons in adapter order, and getSelectedSeason needs that
     * list to be non-null and selectedIndex to be within it.
     */
    public class SeasonRow extends ListRow {
        public ArrayList<Series2> seasons;
        private int selectedIndex = 0;
        public boolean playable;
        public SeasonRow(HeaderItem header, ObjectAdapter adapter, ArrayList<Series2> seasons, boolean showLabel) {
            super(header, adapter);
            this.seasons = seasons;
            this.playable=showLabel;
        }
        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        public Series2 getSelectedSeason() {
            return seasons.get(selectedIndex);
        }
    }

    /**
     * Row for episodes. The adapter is kept with its concrete type so showSeason can clear and
     * refill it. selectedIndex is public and is read directly by the click handler and the header
     * presenter.
     */
    public class EpisodeRow extends ListRow {
        public ArrayList<EpisodeItem> episodes;
        public ArrayObjectAdapter adapter;
        public int selectedIndex = 0;
        public EpisodeRow(HeaderItem header, ArrayObjectAdapter adapter, ArrayList<EpisodeItem> episodes) {
            super(header, adapter);
            this.adapter = adapter;
            this.episodes = episodes;
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }
    }
    /**
     * Used for track-group rows with their tracks and playable true, and for cast and review rows
     * with null tracks and playable false.
     */
    public class ItemRow extends ListRow {
        public ArrayList<Media> tracks;
        private int selectedIndex = 0;
         public boolean playable;

        public ItemRow(HeaderItem header, ObjectAdapter adapter, ArrayList<Media> tracks, boolean showLabel) {
            super(header, adapter);
            this.tracks = tracks;
            this.playable = showLabel;
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }
    }

    /**
     * A non-list row that carries the film shown by MovieDetailPageHeaderPresenter. refreshRows
     * always places it at index 0, and a Film is passed in, so Film is a kind of Movie.
     */
    public class DetailRow extends Row {

        public Movie detail;

        public DetailRow(Movie detail) {
            this.detail = detail;
        }

    }



    /**
     * ListRowPresenter whose focus zoom and dimmer are fixed by the constructor arguments passed
     * in onCreate.
     */
    public class SimpleListRowPresenter extends ListRowPresenter {

        public SimpleListRowPresenter(int focusZoomFactor, boolean useFocusDimmer) {
            super(focusZoomFactor, useFocusDimmer);
        }

        @Override
        protected void initializeRowViewHolder(RowPresenter.ViewHolder holder) {
            super.initializeRowViewHolder(holder);
            ListRowPresenter.ViewHolder vh = ((ListRowPresenter.ViewHolder) holder);
            vh.getGridView();
        }
    }

    /**
     * Host callbacks. onSeasonSelected gets a season id from refreshRows and from season focus
     * changes. onDetailSelected and onRowSelected report focus on the detail row or on any
     * ItemRow. loadMore asks for the next page of reviews, and it is not called while isLoading
     * returns true.
     */
    public interface DetailListener {
        void onSeasonSelected(String seasonId);
        void onDetailSelected();
        void onRowSelected();
        void loadMore();
        boolean isLoading();
    }
}
