/*
 * Runs the TV home screen: a list fragment shows content rows, and this activity fills a detail
 * panel above it for whichever row item has focus. On start it binds views, creates or recovers
 * the fragment, hides every panel and asks the SDK data store for the home rows. Each row is
 * wrapped in a VideoListItem, and its contents are then fetched in batches of up to four as focus
 * moves toward the end of the rows already requested. Each content response is matched to its row
 * by title, stored on that item and pushed back to the fragment. The shared state across these
 * steps is items, loadedCount, pendingRequests and selectedPosition, and the selection callbacks
 * show one of three detail holders at a time.
 */
package tv.com.bravinex.herotalkies.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import base.com.bravinex.herotalkies.AnalyticsTracker;
import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.ContentRow;
import base.com.bravinex.herotalkies.model.Film;
import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.Movie2;
import base.com.bravinex.herotalkies.model.Playlist;
import base.com.bravinex.herotalkies.model2.Channel;
import base.com.bravinex.herotalkies.model2.Programme;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.google.firebase.iid.FirebaseInstanceId;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.BaseActivity2;
import com.bravinex.herotalkies.component.DisplayUtils;
import com.bravinex.herotalkies.epg.EpgNavigator;
import com.bravinex.herotalkies.service.RefreshReminderReceiver;
import com.bravinex.herotalkies.service.UpdateRecommendationsService;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import tv.com.bravinex.herotalkies.fragment.TvHomeFragment;
import tv.com.bravinex.herotalkies.model.TVHomeSetting;
import tv.com.bravinex.herotalkies.model.VideoListItem;

/**
 * Receives focus and selection events from TvHomeFragment and turns each into a detail-panel
 * update or a lazy content load.
 */
public class TVHomeActivity extends BaseActivity2 implements TvHomeFragment.RowSelectionListener {
    @BindView(R.id.movieDetailHolder)
    View movieDetailHolder;
    @BindView(R.id.settingDetailHolder)
    View settingDetailHolder;
    @BindView(R.id.playListDetailHolder)
    View playListDetailHolder;
    @BindView(R.id.tv_tvSettingTitle)
    TextView tv_tvSettingTitle;
    @BindView(R.id.tv_tvSettingDESC)
    TextView tv_tvSettingDESC;
    @BindView(R.id.progressBar)
    AVLoadingIndicatorView progressBar;
    @BindView(R.id.tv_ivOverlay)
    ImageView movieBgImage;
    @BindView(R.id.tv_ivShadeTvOverlay)
    ImageView tv_ivShadeTvOverlay;
    @BindView(R.id.tv_tvTitle)
    TextView tv_tvTitle;
    @BindView(R.id.tv_playListTitle)
    TextView tv_playListTitle;
    @BindView(R.id.tv_playListCount)
    TextView tv_playListCount;
    @BindView(R.id.tv_playListDuration)
    TextView tv_playListDuration;
    @BindView(R.id.tvhd)
    TextView tvhd;
    @BindView(R.id.tvcc)
    TextView tvcc;
    @BindView(R.id.tvSound)
    TextView tvSound;
    @BindView(R.id.tv_tvGenreLinLay)
    LinearLayout tv_tvGenreLinLay;
    @BindView(R.id.tv_tvDuration)
    TextView tv_tvDuration;
    @BindView(R.id.tv_tvYear)
    TextView tv_tvYear;
    @BindView(R.id.ratingBar)
    RatingBar ratingBar;
    @BindView(R.id.tvStory)
    TextView tvStory;
    /**
     * Set in onCreate and cleared in onDestroy; the network callbacks check it for null before
     * pushing updates to it.
     */
    private TvHomeFragment homeFragment;
    /**
     * Index of the row the fragment last reported as focused; onBackPressed uses it to decide
     * between jumping to the top and leaving.
     */
    private int selectedPosition;

    /**
     * One entry per home row, with each entry's index matching the row's position; it is replaced
     * with a new list on every home-rows response.
     */
    public ArrayList<VideoListItem> items = new ArrayList<>();

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tv_activity_home);
        // The bound views must be in place before any of the visibility calls below touch them.
        ButterKnife.bind(this);
        EpgNavigator.initialize(this);

        // On a fresh launch a new fragment is created; after recreation the fragment manager has
        // already restored it, so it is looked up by container id and this activity is registered
        // again as its listener.
        if (savedInstanceState == null) {
            homeFragment = new TvHomeFragment();
            // commit() is asynchronous, so setting the listener right after it still happens
            // before the fragment is attached.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, homeFragment).commit();
            homeFragment.setListener(this);
        } else {
            homeFragment = (TvHomeFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            homeFragment.setListener(this);
        }
        // Every panel starts hidden, and only a selection callback makes one visible.
        progressBar.setVisibility(View.GONE);
        movieDetailHolder.setVisibility(View.GONE);
        settingDetailHolder.setVisibility(View.GONE);
        playListDetailHolder.setVisibility(View.GONE);
        Glide.with(this)
                .load("http://cdn.example/Images/Android/Tv_Overlay_Shade.png?w=1920")
                .into(tv_ivShadeTvOverlay);

        loadChannels();
        AnalyticsTracker.identifyUser();

        // register push token against user
        String token = FirebaseInstanceId.getInstance().getToken();
        AnalyticsTracker.registerPushToken(token);

        // The preference defaults to true when the key is absent, so a fresh install opens the
        // sample A/V test screen, and overridePendingTransition(0, 0) removes the switch
        // animation.
        if (isFirstTime()) {
            ActivityLauncher.openSampleAVTesting(this);
            overridePendingTransition(0, 0);
        }
    }
    private boolean isFirstTime() {

       return PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext())
                .getBoolean("is_first_time", true);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        homeFragment = null;
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Back from any row but the first moves focus to row 0 instead of leaving; only from row 0
     * does it close the activity.
     */
    @Override
    public void onBackPressed() {
        if (selectedPosition != 0) {
            homeFragment.setSelectedPosition(0, true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the spinner and queues the home-rows request. On success it rebuilds items, hands them
     * to the fragment, schedules the refresh reminder, starts the first content batch and checks
     * for an app update. On error it shows the SDK's message in a toast and hides the spinner.
     */
    public void loadChannels() {
        progressBar.setVisibility(View.VISIBLE);
        Request request = HerotalkiesSdk.getInstance()
                .dataStore
                .fetchHomePageItems(new Callbacks.HomeItemsCallback() {
                    @Override
                    public void onHomeItems(final ArrayList<ContentRow> sections) {
                        // The list is rebuilt on every response, so rows from an earlier load are
                        // not kept.
                        items = new ArrayList<>();
                        for (int i = 0; i < sections.size(); i++) {
                            // Each row stores its own index, taken from the order the rows arrived
                            // in.
                            items.add(new VideoListItem(sections.get(i), i));
                        }
                        progressBar.setVisibility(View.GONE);
                        if (homeFragment != null) {
                            homeFragment.setSections(items);
                        }
                        Context context = TVHomeActivity.this;
                        new RefreshReminderReceiver().scheduleReminder(context);

                        // The first batch starts only after setSections, so updateSection always
                        // refers to rows the fragment already holds.
                        loadNextBatch();
                        checkForUpdate();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError e) {
                        Toast.makeText(TVHomeActivity.this, e.getDefaultMessage(), Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                    }
                });
        // The request runs only once it has been added to the shared queue.
        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

    /**
     * Number of rows, counted from index 0, whose content requests have already been issued; each
     * new batch starts at this index.
     */
    private int loadedCount = 0;
    /**
     * Requests issued but not yet answered: it rises by the batch size and falls once per success
     * or error callback.
     */
    public int pendingRequests = 0;

    /**
     * Issues content requests for up to four more rows. Example: with 10 items and loadedCount 8,
     * batchSize becomes 2, loadedCount becomes 10 and rows 8 and 9 are requested. A later call
     * then does nothing, because loadedCount equals items.size().
     */
    public void loadNextBatch() {
        int batchSize = 4;
        if (loadedCount < items.size()) {
            if ((items.size() - loadedCount) < 4) {
                batchSize = items.size() - loadedCount;
            }
            int start = loadedCount;
            // Both counters move forward before any request is queued, so a repeat call from
            // onSelectedPositionChanged starts after this batch rather than requesting the same
            // rows again.
            pendingRequests += batchSize;
            loadedCount += batchSize;
            for (int i = start; i < loadedCount; i++) {
                // Fetches Film content for the row.
                ContentRow si = items.get(i).getInfo();
                Request request = HerotalkiesSdk.getInstance().dataStore
                        .fetchLayoutContentList(Film.class, si, new Callbacks.ContentListCallback() {


                            @Override
                            public void onContent(String section, ArrayList<Movie> playlists, Movie2 header, ArrayList<Playlist> sections, boolean isHeader, boolean isSections) {
                                // find the section and update

                                for (int j = 0; j < items.size(); j++) {
                                    // Rows are matched by exact title, and only the first match is
                                    // updated. Only one field is stored per response, in priority
                                    // order: header, then sections, then playlists.
                                    if (items.get(j).getTitle().equals(section)) {
                                        if (isHeader) {
                                            items.get(j).header = header;
                                        } else if (isSections) {
                                            items.get(j).sections = sections;
                                        } else if (playlists != null) {
                                            items.get(j).items = playlists;
                                        }

                                        if (homeFragment != null) {
                                            homeFragment.updateSection(items.get(j));
                                        }

                                        break;
                                    }
                                }

                                // The new-releases row also feeds the recommendations store and
                                // starts the service that rereads it.
                                if (section != null && section.equals(ContentRow.getNewReleasesQuery())) {
                                    // update recommendations
                                    UpdateRecommendationsService.saveRecommendations(playlists, "new-release");
                                    // The service is started with the action that makes it reread
                                    // the recommendations just saved.
                                    startService(new Intent(TVHomeActivity.this, UpdateRecommendationsService.class).setAction("ACTION_REFRESH_FROM_DATABASE"));
                                }
                                // Reached on every path through onContent, so each answered
                                // request lowers pendingRequests exactly once.
                                onRequestFinished();
                            }

                            @Override
                            public void onLiveContent(String section, ArrayList<Channel> playlists, ArrayList<Programme> options, boolean videopage) {
                                // find the section and update

                                for (int j = 0; j < items.size(); j++) {
                                    // Unlike onContent, live rows are matched ignoring case.
                                    // videopage decides whether the channels go into filters or
                                    // the programmes go into options.
                                    if (items.get(j).getTitle().equalsIgnoreCase(section)) {
                                        if (videopage) {
                                            items.get(j).filters = playlists;
                                        } else {
                                            items.get(j).options = options;
                                        }

                                        if (homeFragment != null) {
                                            homeFragment.updateSection(items.get(j));
                                        }

                                        break;
                                    }
                                }

                                onRequestFinished();
                            }

                        }, new ErrorListener() {
                            @Override
                            public void onError(HerotalkiesError e) {
                                // Failed requests are counted down as well, so pendingRequests can
                                // still return to zero.
                                onRequestFinished();
                            }

                        });

                HerotalkiesSdk.getInstance()
                        .requestQueue.add(request);
            }
        }
    }
    /**
     * Lowers the outstanding-request count; the success and error callbacks each call it once per
     * request.
     */
    public void onRequestFinished() {
        pendingRequests--;

        if(pendingRequests == 0){
        }
    }

    /**
     * A focused playlist shows the playlist panel over a stretched (FIT_XY) background. A null
     * item hides only the playlist panel and leaves the background as it was.
     */
    @Override
    public void onSectionPlaylistSelected(VideoListItem playlist, Playlist item) {
        if (item != null) {
            movieDetailHolder.setVisibility(View.GONE);
            settingDetailHolder.setVisibility(View.GONE);
            playListDetailHolder.setVisibility(View.VISIBLE);

            movieBgImage.setVisibility(View.VISIBLE);
            movieBgImage.setScaleType(ImageView.ScaleType.FIT_XY);
            tv_ivShadeTvOverlay.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(item.getOverlayUrl())
                    .into(movieBgImage);

            tv_playListTitle.setText(item.getName());
            // Counts below 2 use the singular: "1" becomes "1 track" and "3" becomes "3 tracks".
            tv_playListCount.setText((item.getTracksCount()) + (Integer.valueOf(item.getTracksCount()) < 2 ? " track" : " tracks"));
            tv_playListDuration.setText(item.getDuration());

        } else {
            playListDetailHolder.setVisibility(View.GONE);
        }
    }
    /**
     * A programme reuses the playlist panel. Its title goes in the title field, its channel name
     * in the count field and its time range in the duration field.
     */
    @Override
    public void onSectionChannelSelected(VideoListItem section, Programme item) {
        if (item != null) {
            movieDetailHolder.setVisibility(View.GONE);
            settingDetailHolder.setVisibility(View.GONE);
            playListDetailHolder.setVisibility(View.VISIBLE);

            movieBgImage.setVisibility(View.VISIBLE);
            movieBgImage.setScaleType(ImageView.ScaleType.FIT_XY);
            tv_ivShadeTvOverlay.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(item.getImage())
                    .into(movieBgImage);

            tv_playListTitle.setText(item.getTitle());
            tv_playListCount.setText(item.getChannel().getName());
            // The duration field is made visible here because onSectionAppItemSelected hides it.
            tv_playListDuration.setVisibility(View.VISIBLE);
            tv_playListDuration.setText(formatTimeRange(item));

        } else {
            playListDetailHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the programme's own time-range string unchanged.
     */
    private String formatTimeRange(Programme item) {
        return item.getTimeRange();
    }

    /**
     * A channel uses the movie panel with a centred (FIT_CENTER) background. The rating, captions,
     * genres, duration and year fields are hidden or cleared, since a channel has none of them.
     */
    @Override
    public void onSectionAppItemSelected(VideoListItem section, Channel item) {
        if (item != null) {
            movieDetailHolder.setVisibility(View.VISIBLE);
            settingDetailHolder.setVisibility(View.GONE);
            playListDetailHolder.setVisibility(View.GONE);

            movieBgImage.setVisibility(View.VISIBLE);
            tv_ivShadeTvOverlay.setVisibility(View.VISIBLE);
            movieBgImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(this)
                    .load(item.getOverlayBg())
                    .into(movieBgImage);

            tv_tvTitle.setText(item.getName());
            // The name needs a space before "HD": "News HD" shows HD, while "HDNews" shows SD.
            if (item.getName().contains(" HD")) {
                tvhd.setText("HD");
            } else {
                tvhd.setText("SD");
            }
            tvSound.setVisibility(View.VISIBLE);
            tvSound.setText("2.1 Stereo");
            tv_playListDuration.setVisibility(View.GONE);
            ratingBar.setVisibility(View.GONE);
            tvcc.setVisibility(View.GONE);
            tv_tvGenreLinLay.removeAllViews();
            tv_tvDuration.setVisibility(View.GONE);
            tv_tvYear.setVisibility(View.GONE);
            tvStory.setVisibility(View.VISIBLE);
            tvStory.setText(item.getDescription());

        } else {
            movieDetailHolder.setVisibility(View.GONE);
        }
    }

    /**
     * A focused movie fills the movie panel with its background, quality, rating, captions, audio,
     * genres, duration, year and synopsis. A null movie hides the panel and both background
     * images.
     */
    @Override
    public void onSectionVideoSelected(VideoListItem playlist, Movie item) {
        if (item != null) {

            movieBgImage.setVisibility(View.VISIBLE);
            movieBgImage.setScaleType(ImageView.ScaleType.FIT_XY);
            tv_ivShadeTvOverlay.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(item.getOverlayUrl())
                    .into(movieBgImage);
            movieDetailHolder.setVisibility(View.VISIBLE);
            settingDetailHolder.setVisibility(View.GONE);
            playListDetailHolder.setVisibility(View.GONE);

            tv_tvTitle.setText(item.getName());
            if (item.getHd()) {
                tvhd.setVisibility(View.VISIBLE);
                tvhd.setText("HD");
            } else {
                tvhd.setText("SD");
            }
            // An empty rating hides the bar; otherwise the string is parsed as a float, so "3.5"
            // shows three and a half stars.
            if (!item.getRating().equals("")) {
                ratingBar.setRating(Float.parseFloat(item.getRating()));
                ratingBar.setVisibility(View.VISIBLE);
            }else {
                ratingBar.setVisibility(View.GONE);
            }
            // The tint is applied again on every movie selection.
            tintRatingBar();
            if (item.getCc()) {
                tvcc.setVisibility(View.VISIBLE);
            } else {
                tvcc.setVisibility(View.GONE);
            }
            // "2.1" sets the text but hides the label, and "5.1" shows it. Any other value
            // replaces the text and leaves the visibility unchanged.
            if (item.getAudioChannel().equalsIgnoreCase("2.1")) {
                tvSound.setText("2.1");
                tvSound.setVisibility(View.GONE);
            } else if (item.getAudioChannel().equalsIgnoreCase("5.1")) {
                tvSound.setText("5.1");
                tvSound.setVisibility(View.VISIBLE);
            } else {
                tvSound.setText(item.getAudioChannel());
            }

            // Genres are split on a comma followed by a space, so "Action, Drama" gives two chips
            // but "Action,Drama" gives one.
            String[] genreNames = item.getGenres().split(", ");

            // Chips from the previous selection are removed before the new ones are added.
            tv_tvGenreLinLay.removeAllViews();

            for (int i = 0; i < genreNames.length; i++) {
                LayoutInflater inflater = (LayoutInflater) tv_tvGenreLinLay.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The chip is inflated with no parent, so its layout params are set by hand below,
                // with a 20 px end margin between chips.
                View rowView = inflater.inflate(R.layout.tv_textview_genre, null);
                TextView genrename = (TextView) rowView.findViewById(R.id.tv_genre_dynamic);
                genrename.setText(genreNames[i]);
                genrename.setFocusable(false);
                genrename.setClickable(false);

                genrename.setBackground(getResources().getDrawable(R.drawable.tv_details_button_bg));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMarginEnd(20);
                rowView.setLayoutParams(params);
                tv_tvGenreLinLay.addView(rowView);
            }
            // Minutes are formatted by DisplayUtils before display.
            tv_tvDuration.setText(DisplayUtils.formatMinutes(item.getDuration()));
            tv_tvDuration.setVisibility(View.VISIBLE);

            tv_tvYear.setText(item.getReleaseYear());
            tv_tvYear.setVisibility(View.VISIBLE);

            tvStory.setText(item.getSynopsis());

        } else {
            movieDetailHolder.setVisibility(View.GONE);
            movieBgImage.setVisibility(View.GONE);
            tv_ivShadeTvOverlay.setVisibility(View.GONE);
        }

    }

    /**
     * Colours all three layers of the rating bar's progress drawable with the same yellow using
     * SRC_ATOP. The cast requires that drawable to be a LayerDrawable with at least three layers.
     */
    private void tintRatingBar() {
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(ContextCompat.getColor(TVHomeActivity.this, R.color.rating_bar_star_yellow), PorterDuff.Mode.SRC_ATOP); // filled stars
        stars.getDrawable(0).setColorFilter(ContextCompat.getColor(TVHomeActivity.this, R.color.rating_bar_star_yellow), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(ContextCompat.getColor(TVHomeActivity.this, R.color.rating_bar_star_yellow), PorterDuff.Mode.SRC_ATOP);


    }

    /**
     * A settings entry shows its title and description in the settings panel and hides both
     * background images. A null entry hides the settings panel only.
     */
    @Override
    public void onMenuSettingSelected(TVHomeSetting item) {
        if (item != null) {
            movieDetailHolder.setVisibility(View.GONE);
            playListDetailHolder.setVisibility(View.GONE);
            settingDetailHolder.setVisibility(View.VISIBLE);
            tv_tvSettingTitle.setText(item.title);
            tv_tvSettingDESC.setText(item.description);
            tv_ivShadeTvOverlay.setVisibility(View.GONE);
            movieBgImage.setVisibility(View.GONE);
        } else {
            settingDetailHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Records the focused row and loads more when focus comes within three rows of the requested
     * range. Example: with loadedCount 4, positions 2 and 3 trigger the load, because 4 - 3 = 1.
     * Once every row has been requested, the call does nothing.
     */
    @Override
    public void onSelectedPositionChanged(int position) {
        selectedPosition = position;
        if (position > loadedCount - 3) {
            // load next batch
            loadNextBatch();
        }
    }


    /**
     * Asks the session manager whether a newer app version exists. If it does, it shows a dialog
     * that cannot be dismissed, whose button opens the store listing for this app's package name.
     * Errors are only printed.
     */
    public void checkForUpdate() {
        Request request = HerotalkiesSdk.getInstance()
                .sessionManager
                .checkAppUpdate(this, new Callbacks.BooleanCallback() {
                    @Override
                    public void onResult(boolean updateAvaliable) {
                        if (updateAvaliable) {
                            new MaterialDialog.Builder(TVHomeActivity.this)
                                    .title("Update Available")
                                    .content("Visit the play store to update ")
                                    .cancelable(false)
                                    .positiveText("UPDATE")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // visit play store
                                            TVHomeActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + TVHomeActivity.this.getPackageName())));
                                        }
                                    })
                                    .show();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError e) {
                        e.printStackTrace();
                    }
                });

        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

}
