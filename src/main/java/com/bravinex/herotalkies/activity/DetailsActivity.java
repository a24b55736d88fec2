/*
 * Shows one title's detail screen in two stages. It first paints the header from a Movie passed in
 * the launch extras, with optional thumbnail bytes, and then fetches full details through the SDK
 * data store. The loadDetails callback sets the shared movie, series and isSerial fields.
 * bindMovie, bindSeries and the section builders then append cast, track groups, seasons,
 * episodes, reviews and a ratings bar to one vertical LinearLayout, and updateActionButtons picks
 * which actions show. Click handlers choose between casting through CastManager, local playback,
 * previews, subscription dialogs, My List requests, rentals and offline downloads, based on login,
 * premium and purchase state. New or deleted reviews come back through onActivityResult, and star
 * ratings come back through the RatingDialogFragment listener.
 */
package com.bravinex.herotalkies.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.annotation.NonNull;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.logging.Logger;

import base.com.bravinex.herotalkies.ApiClient;
import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ContentItem;
import base.com.bravinex.herotalkies.DeviceInfo;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.TrackList;
import base.com.bravinex.herotalkies.model.CastMember;
import base.com.bravinex.herotalkies.model.EpisodeItem;
import base.com.bravinex.herotalkies.model.Film;
import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.RentModel;
import base.com.bravinex.herotalkies.model.Review;
import base.com.bravinex.herotalkies.model.Series;
import base.com.bravinex.herotalkies.model.Series2;
import base.com.bravinex.herotalkies.model.TrackGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.bravinex.herotalkies.DialogHelper;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.adapters.ReviewAdapter;
import com.bravinex.herotalkies.adapters.RoleAdapter2;
import com.bravinex.herotalkies.adapters.SubContentAdapter;
import com.bravinex.herotalkies.component.BaseActivity;
import com.bravinex.herotalkies.component.DialogUtils;
import com.bravinex.herotalkies.component.DisplayUtils;
import com.bravinex.herotalkies.download.DownloadItem;
import com.bravinex.herotalkies.download.MediaRecord;
import com.bravinex.herotalkies.fragments.HTDialogFragment;
import com.bravinex.herotalkies.fragments.RatingDialogFragment;
import com.bravinex.herotalkies.htplayer.CastFunctions.CastManager;
import com.bravinex.herotalkies.offlineDownload.DownloadRepository;
import com.bravinex.herotalkies.offlineDownload.OfflineDownloads;
import com.bravinex.herotalkies.widget.DropDownPopup;
import com.bravinex.herotalkies.widget.TitledOption;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

/**
 * Implements RatingListener so that the dialog opened from the ratings area (see openRatingDialog)
 * can hand the chosen score back to onRatingSubmitted.
 */
public class DetailsActivity extends BaseActivity implements RatingDialogFragment.RatingListener {

    /**
     * True when the title is a series. onCreate gives it a provisional value from the IS_SERIAL
     * extra or the preview movie, and whichever loadDetails callback fires overwrites it. It sends
     * the play button down the episode path, makes updateActionButtons show only Play, and stops
     * bindMovie from adding movie-only sections.
     */
    public boolean isSerial = false;
    public DownloadRepository downloadManager;
    /**
     * Glide manager tied to this activity's lifecycle. bindPreviewMovie and bindMovie use it to
     * load the header thumbnail.
     */
    RequestManager requestManager;
    @BindView(R.id.ratingBar)
    RatingBar ratingBar;
    @BindView(R.id.ivShareLink)
    ImageView ivShareLink;
    @BindView(R.id.progressBar)
    AVLoadingIndicatorView progressBar;
    @BindView(R.id.hd)
    TextView hd;
    @BindView(R.id.cc)
    TextView cc;
    @BindView(R.id.sound)
    TextView sound;
    @BindView(R.id.story)
    TextView story;
    @BindView(R.id.duration)
    TextView duration;
    /**
     * Hidden until updateActionButtons reaches a branch for a user without access. It then anchors
     * the popup built in onMoreOptionClick.
     */
    @BindView(R.id.ivMoreOption)
    View ivMoreOption;
    /**
     * Gets its bottom padding from the navigation bar height in onCreate, so the buttons stay
     * clear of the bar the window now draws under.
     */
    @BindView(R.id.buttonHolder)
    View buttonHolder;
    @BindView(R.id.login)
    Button login;
    @BindView(R.id.download)
    Button downloadButton;
    /**
     * Overlay shown together with progressBar while the details, episode or download-start
     * requests are pending, and hidden in both their success and error paths.
     */
    @BindView(R.id.progressView)
    View progressLayoutToHide;
    @BindView(R.id.media_route_button)
    MediaRouteButton mediaRouteButton;
    @BindView(R.id.play)
    Button play;
    @BindView(R.id.rlMain)
    RelativeLayout relativeLayout;
    /**
     * Shows the remove drawable through setImageResource when the title is in My List, and the add
     * icon through setBackground when it is not.
     */
    @BindView(R.id.addToMyList)
    ImageView addRemoveMylistButton;
    @BindView(R.id.myListProgress)
    ProgressBar myListProgress;
    @BindView(R.id.genre)
    TextView Genre;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.linearLayout)
    LinearLayout linearLayout;
    @BindView(R.id.titletoolbar)
    TextView titletoolbar;
    @BindView(R.id.ivClose)
    ImageView closebutton;
    @BindView(R.id.scrollView)
    NestedScrollView sv;
    @BindView(R.id.rl_ratings)
    RelativeLayout ratingsParent;
    /**
     * Assigned only inside the loadReviews callback, so it is null until the first review page
     * arrives; onActivityResult checks it for that reason.
     */
    TextView reviewsTitle;
    /**
     * Created by bindSeries only when the series has at least one season. selectSeason and
     * addEpisodeViews write episode cards into it, so they assume bindSeries has run.
     */
    LinearLayout episodesContainer;
    /**
     * Id from the ID extra. It keys fetchMovieDetail, the movie review fetch, the rating post and
     * the review screens.
     */
    private String movieId;
    /**
     * Holds the Film for a movie or series.movie for a series, so header, sharing and action code
     * reads title data here in both cases. It is null until loadDetails succeeds.
     */
    private Film movie;
    /**
     * Set only when the details call returns a Series; null for plain movies.
     */
    private Series series;
    /**
     * Looked up only when the first review page is empty. onActivityResult hides it after a new
     * review is posted.
     */
    private TextView noReviewsView;
    private ImageView thumbnail;
    private RecyclerView reviewsRecycler;
    /**
     * Opens the title grid filtered by the tapped cast member's id and role, passing an empty
     * string when the title has no type.
     */
    private RoleAdapter2.OnRoleClickListener castMemberListener = new RoleAdapter2.OnRoleClickListener() {
        @Override
        public void onRoleClick(CastMember member) {
            IntentHelper.openMovieGridByRole(DetailsActivity.this, movie.getType() == null ? "" :
                    movie.getType(), member.getId(), member.getRoleName());
        }
    };
    /**
     * Created with the first review page in loadReviews. onActivityResult inserts into it and
     * removes from it, and skips both while it is null.
     */
    private ReviewAdapter reviewsAdapter;
    // Holded data for review pagination
    private ArrayList<Review> reviews = null;
    /**
     * Together with reviews, these three fields are filled from the first page in loadReviews only
     * when that page is non-empty. They are handed to openAllReviews so that screen receives the
     * page already loaded, the total, whether more exist and the next page number.
     */
    private int reviewsTotal = 0;
    private boolean reviewsHasMore = false;
    private int reviewsNextPage = 0;
    /**
     * One callback shared by every CastManager call on this screen. Errors appear as a long toast;
     * start and stop are ignored.
     */
    private Callbacks.PlaybackCallback castCallback = new Callbacks.PlaybackCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onError(String error) {
            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onPause() {
            // A dialog cannot be shown on a destroyed activity, so a pause event arriving after
            // teardown is dropped.
            if (!isActivityDestroyed()) {
                DialogUtils.showStopPlayingDialog(DetailsActivity.this, null);
            }
        }

        @Override
        public void onStop() {

        }
    };

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (getIntent() != null && getIntent().getExtras() != null) {
            bundle.putAll(getIntent().getExtras());
        }
        if (movieId != null) {
            bundle.putString("ID", movieId);
        }
        if (movie != null) {
            bundle.putParcelable("MOVIE", movie);
        }
        bundle.putBoolean("IS_SERIAL",isSerial);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 19 and up the window may lay out under the status and navigation bars. That is
        // why buttonHolder and the section container get navigation-bar padding further down.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setContentView(R.layout.activity_details);
        // Holds the shared-element enter transition until the thumbnail has content. Every path
        // must release it: bindPreviewMovie does so at its end, and the no-preview branch below
        // does so at once.
        supportPostponeEnterTransition();
        ButterKnife.bind(this);
        final Movie previewMovie;
        // Without an ID extra, movieId stays null and is passed as null to the details and review
        // requests.
        if (extras.containsKey("ID")) {
            movieId = extras.getString("ID");
        }
        if (extras.containsKey("MOVIE")) {
            previewMovie = extras.getParcelable("MOVIE");
        } else {
            previewMovie = null;
        }

        // An explicit IS_SERIAL extra takes priority, then the preview movie's flag; with neither,
        // the field keeps its default of false. The value is only provisional until loadDetails
        // answers.
        if (extras.containsKey("IS_SERIAL")) {
            isSerial = extras.getBoolean("IS_SERIAL");
        } else if (previewMovie != null) {
            isSerial = previewMovie.isSerial() ? true : false;
        }
        downloadManager = new DownloadRepository();
        thumbnail = (ImageView) findViewById(R.id.ivThumbnail);
        requestManager = Glide.with(this);
        if (previewMovie != null) {
            // Shared-element transitions pair views by transition name, so the thumbnail takes the
            // preview movie's name.
            ViewCompat.setTransitionName(thumbnail, previewMovie.getName());
            byte[] bitmapBytes = extras.getByteArray("BitmapBytes");
            // A missing or zero-length byte array is not decoded. bindPreviewMovie then falls back
            // to loading the thumbnail URL through Glide.
            Bitmap thumbnailBitmap = bitmapBytes != null && bitmapBytes.length > 0 ?
                    BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length) : null;
            bindPreviewMovie(previewMovie, thumbnailBitmap);
        } else {
            supportStartPostponedEnterTransition();
        }

        buttonHolder.setPadding(buttonHolder.getPaddingLeft(), buttonHolder.getPaddingTop(),
                buttonHolder.getPaddingRight(), DisplayUtils.getNavigationBarHeightIfPresent(this));

        // Every action starts hidden, because which actions are valid depends on the purchase and
        // preview flags that only arrive with the full details; updateActionButtons reveals them.
        play.setVisibility(View.GONE);
        login.setVisibility(View.GONE);
        addRemoveMylistButton.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        ivMoreOption.setVisibility(View.GONE);

        // The route button is always attached to the cast session, but only signed-in users can
        // see it.
        CastManager.getInstance(this).attachMediaRouteButton(mediaRouteButton);
        if (HerotalkiesSdk.isLoggedIn()) {
            mediaRouteButton.setVisibility(View.VISIBLE);
        } else {
            mediaRouteButton.setVisibility(View.GONE);
        }

        // Scroll distance, converted from 60 dp to pixels, past which the toolbar shows the title
        // and the bottom bar may hide.
        final int scrollMax = (int) DisplayUtils.dpToPx(60f, this);
        sv.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY,
                                       int oldScrollX, int oldScrollY) {
                if (sv.getScrollY() > scrollMax) {
                    // Uses the movie name when loaded, then the series' movie name, and otherwise
                    // clears the text so a half-loaded screen shows no stale title.
                    titletoolbar.setText(movie != null ? movie.getName() : series != null ? series.movie.getName() : "");
                } else {
                    titletoolbar.setText("");
                }
                // A negative oldScrollY - scrollY means the user is scrolling down. For example,
                // going from 300 to 310 gives -10, which is under -8, so the bottom bar fades out
                // once past scrollMax; a 5 px step (-5) leaves it alone. Any upward scroll, or any
                // position above scrollMax, fades it back in.
                if (oldScrollY - scrollY < 0 && sv.getScrollY() > scrollMax) {
                    if (oldScrollY - scrollY < -8) {
                        fadeOut(relativeLayout);
                    }
                } else {
                    fadeIn(relativeLayout);
                }
                // diff is the last child's bottom minus the bottom of the visible area. With a
                // child bottom of 2000, a view height of 1500 and scrollY 500, diff is 0, so the
                // end of the content has been reached. The bar is then hidden even if the check
                // above just faded it in.
                View view = sv.getChildAt(sv.getChildCount() - 1);
                int diff = (view.getBottom() - (sv.getHeight() + sv
                        .getScrollY()));
                if (diff <= 0) {
                    fadeOut(relativeLayout);
                }
            }
        });

        sv.setClipToPadding(false);
        ViewGroup.MarginLayoutParams originalLp =
                (ViewGroup.MarginLayoutParams) thumbnail.getLayoutParams();
        // Pushes the thumbnail below the toolbar by its own top padding plus the action bar
        // height. The params are changed in place before the first layout pass, which applies
        // them.
        originalLp.topMargin = (int) (thumbnail.getPaddingTop()
                + getResources().getDimension(R.dimen.ActionBarSize));

        closebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the inherited onBackPressed directly, so the close icon behaves like the
                // back key as BaseActivity handles it.
                DetailsActivity.super.onBackPressed();
            }
        });

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Series path. A signed-in user without premium who has not bought the series gets
                // the watch dialog; everyone else either casts or plays locally.
                if (isSerial && HerotalkiesSdk.isLoggedIn()) {
                    if (!HerotalkiesSdk.isPremium() &&
                            !series.movie.isPurchased()) {
                        new HTDialogFragment.Builder(DetailsActivity.this)
                                .setType(HTDialogFragment.TYPE_WATCH)
                                .setImageUrl(series.movie.getOverlayUrl())
                                .build()
                                .showDialog(getFragmentManager(), "dialog_video_watching");
                    } else {
                        if (CastManager.getInstance(DetailsActivity.this).
                                isConnected2()) {
                            // While connected to a cast device, the series' movie is cast from the
                            // start position stored in the series settings instead of a specific
                            // episode.
                            CastManager.getInstance(DetailsActivity.this).
                                    castItem(DetailsActivity.this,
                                            series.getMovie(),
                                            series.getSettings().getStartPosition(),
                                            castCallback);
                        } else {
                            // Local play has three cases. If the selected season already has
                            // episodes, play the selected index. If a season is selected but
                            // empty, fetch it first and then play. If none is selected, load the
                            // first season and start at episode 0. When selectSeason has to fetch,
                            // its callback runs only after the request succeeds.
                            if (series.getSelectedSeason() != null && series.getSelectedSeason().
                                    getItems().size() > 0) {
                                playEpisode(series.getSelectedSeason().getItems(), series.getSelectedIndex());
                            } else if (series.getSelectedSeason() != null) {
                                selectSeason(series.getSelectedSeason(), new Callbacks.ItemListCallback() {
                                    @Override
                                    public void onResult(ArrayList<EpisodeItem> items) {
                                        playEpisode(series.getSelectedSeason().getItems(),
                                                series.getSelectedIndex());
                                    }
                                });
                            } else if (series.getSeasons().size() > 0) {
                                selectSeason(series.getSeasons().get(0), new Callbacks.ItemListCallback() {
                                    @Override
                                    public void onResult(ArrayList<EpisodeItem> items) {
                                        playEpisode(items,
                                                0);
                                    }
                                });
                            }
                        }
                    }
                } else if (HerotalkiesSdk.isLoggedIn() && movie != null) {
                    // Signed-in movie path without access. A title with a preview plays or casts
                    // the preview; otherwise the user sees a dialog that offers only renewal.
                    if (!HerotalkiesSdk.isPremium() &&
                            !movie.isPurchased()) {
                        if (movie.isPreview()) {
                            if (CastManager.getInstance(DetailsActivity.this).
                                    isConnected2()) {
                                CastManager.getInstance(DetailsActivity.this).
                                        castDefaultItem(DetailsActivity.this, movie, castCallback);
                            } else {
                                IntentHelper.playPreview(DetailsActivity.this, movie);
                            }
                        } else {
                            // The dialog cannot be cancelled, so its only exit is Renew, which
                            // closes this screen and then opens the account screen.
                            MaterialDialog.Builder builder = new
                                    MaterialDialog.Builder(DetailsActivity.this);

                            builder.title("Subscription Expired").
                                    content(getResources().getString(R.string.renewAccount)).cancelable(false).
                                    positiveText("Renew").onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                                    @NonNull DialogAction which) {
                                    supportFinishAfterTransition();
                                    IntentHelper.openAccount(DetailsActivity.this);
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    } else {
                        // Entitled users get the full content, either cast or in the local player.
                        if (CastManager.getInstance(DetailsActivity.this).
                                isConnected2()) {
                            CastManager.getInstance(DetailsActivity.this).
                                    castContent(DetailsActivity.this, movie,
                                            castCallback);
                        } else {
                            IntentHelper.openVideoPlayer(DetailsActivity.this, movie, true);
                        }
                    }
                } else if (movie != null) {
                    if (CastManager.getInstance(DetailsActivity.this).
                            isConnected2()) {
                        CastManager.getInstance(DetailsActivity.this).
                                castDefaultItem(DetailsActivity.this, movie, castCallback);
                    } else {
                        IntentHelper.playPreview(DetailsActivity.this, movie);
                    }
                }
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Premium users never reach this: updateActionButtons hides this button for them
                // in both the series and loaded-movie branches.
                if (HerotalkiesSdk.isLoggedIn()) {
                    if (HerotalkiesSdk.isPremium()) {
                        throw new RuntimeException("Code should not come here");
                    } else {
                        // Plan type 0 closes this screen and opens the account screen, 1 shows the
                        // renewal dialog, and any other value opens the new-plan flow.
                        int planType = HerotalkiesSdk.getCurrentUser().getPlanType();
                        if (planType == 0) {
                            supportFinishAfterTransition();
                            IntentHelper.openAccount(DetailsActivity.this);
                        } else if (planType == 1) {
                            DialogHelper.showRenewSubscriptionDialog(DetailsActivity.this);
                        } else {
                            IntentHelper.openNewPlan(DetailsActivity.this,
                                    null, false);
                        }
                    }
                } else {
                    // Signed-out users go to signup, tagged with the screen they came from.
                    IntentHelper.openSignup(DetailsActivity.this, "Movie detail page");
                }
            }
        });

        addRemoveMylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is swapped for a spinner during the request. Both the success and
                // error callbacks restore it, so every outcome brings it back.
                addRemoveMylistButton.setVisibility(View.GONE);
                myListProgress.setVisibility(View.VISIBLE);
                // Calls remove when the loaded title is already in My List and add otherwise. The
                // local flag flips only after the server confirms.
                if (movie != null && movie.isInMyList()) {
                    Request request = HerotalkiesSdk.getInstance().dataStore.removeMovieFromMyLists
                            (movie.getObjectId(), new Callbacks.MessageCallback() {
                                @Override
                                public void onMessage(String body, String title, String positive, String negative) {
                                    // The four-argument message form is folded into the
                                    // single-argument handler, so both reply shapes update the UI
                                    // the same way.
                                    onMessage(body);
                                }

                                @Override
                                public void onMessage(String response) {
                                    addRemoveMylistButton.setBackground(new IconicsDrawable(DetailsActivity.this).
                                            icon(GoogleMaterial.Icon.gmd_playlist_add));
                                    addRemoveMylistButton.setVisibility(View.VISIBLE);
                                    myListProgress.setVisibility(View.GONE);
                                    movie.setInMyList(false);
                                    Toast toast = Toast.makeText(getApplicationContext(),
                                            "Removed from MyList", Toast.LENGTH_SHORT);
                                    // Places the toast at the top right, offset on both axes by
                                    // the button's bottom edge, so it appears near the button.
                                    toast.setGravity(Gravity.TOP | Gravity.RIGHT,
                                            addRemoveMylistButton.getBottom(),
                                            addRemoveMylistButton.getBottom());
                                    toast.show();
                                }
                            }, new ErrorListener() {
                                @Override
                                public void onError(HerotalkiesError error) {
                                    addRemoveMylistButton.setVisibility(View.VISIBLE);
                                    myListProgress.setVisibility(View.GONE);
                                    Toast.makeText(getApplicationContext(),
                                            "Oops, Cannot remove from MyList, Try again",
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                    // Volley requests do nothing until added to the shared queue.
                    HerotalkiesSdk.getInstance().requestQueue.add(request);
                } else {
                    Request request = HerotalkiesSdk.getInstance().dataStore.addMovieToMyLists
                            (movie.getObjectId(), new Callbacks.MessageCallback() {
                                @Override
                                public void onMessage(String body, String title, String positive, String negative) {
                                    onMessage(body);
                                }

                                @Override
                                public void onMessage(String response) {
                                    addRemoveMylistButton.setImageResource(R.drawable.ic_remove_from_mylist);
                                    addRemoveMylistButton.setVisibility(View.VISIBLE);
                                    myListProgress.setVisibility(View.GONE);
                                    movie.setInMyList(true);
                                    Toast toast = Toast.makeText(getApplicationContext(),
                                            "Added to MyList", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.TOP | Gravity.RIGHT,
                                            addRemoveMylistButton.getBottom(),
                                            addRemoveMylistButton.getBottom());
                                    toast.show();

                                }
                            }, new ErrorListener() {
                                @Override
                                public void onError(HerotalkiesError error) {
                                    addRemoveMylistButton.setVisibility(View.VISIBLE);
                                    myListProgress.setVisibility(View.GONE);
                                    Toast.makeText(getApplicationContext(),
                                            "Oops, Cannot add to MyList, Try again",
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                    HerotalkiesSdk.getInstance().requestQueue.add(request);
                }
            }
        });
        loadDetails(true);
    }

    /**
     * Fades a GONE view in over 300 ms and makes it VISIBLE only when the animation ends. Calls
     * for a view that is already VISIBLE are ignored.
     */
    private void fadeIn(final View view) {
        if (view.getVisibility() == View.GONE) {
            Animation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(300);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(fadeIn);
        }
    }

    /**
     * Fades a VISIBLE view out over 300 ms and sets it GONE at the end. Until then the view is
     * still VISIBLE, so further scroll events during the animation start it again.
     */
    private void fadeOut(final View view) {
        if (view.getVisibility() == View.VISIBLE) {
            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(300);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(fadeOut);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (movie != null) {
            // Refreshes the download label on return from other screens, such as the offline
            // display. updateDownloadButton reads movie, hence the null check.
            updateDownloadButton();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Lets CastManager see volume key events first; the normal dispatch still runs and decides
        // the return value.
        CastManager.getInstance(this).dispatchVolumeKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (movie != null) {
            // Closes the watch action started in bindMovie. A fresh Action is built with the same
            // name and URL, and building it needs movie, so nothing is ended when details never
            // loaded.
            FirebaseUserActions.getInstance().end(buildWatchAction());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 is the code addRatingsBar uses to start PostReviewActivity. A returned
        // review under "rating" goes to the front of the strip, and the strip is made visible.
        // This undoes the empty state loadReviews set, where the list was INVISIBLE and the title
        // blank.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK && data != null && data.hasExtra("rating")) {
                Review review = data.getParcelableExtra("rating");
                if (reviewsAdapter != null) {
                    reviewsAdapter.insertReview(review, 0);
                }
                if (reviewsRecycler != null) {
                    reviewsRecycler.setVisibility(View.VISIBLE);
                    reviewsRecycler.scrollToPosition(0);
                    if (noReviewsView != null) {
                        noReviewsView.setVisibility(View.GONE);
                    }
                    if (reviewsTitle != null) {
                        reviewsTitle.setText("REVIEWS");
                    }
                }

            }
        } else if (requestCode == 1003) {
            // For request 1003, result code 4 carrying a position removes that review from the
            // strip. hasExtra is checked first, so the -1 default is never used.
            if (resultCode == 4 && data != null &&
                    data.hasExtra("position")) {
                if (reviewsAdapter != null) {
                    reviewsAdapter.removeReviewAt(data.getIntExtra("position", -1));
                }
            }
        }
    }

    /**
     * Needs a loaded movie. The share runs only when the Facebook SDK reports that link content
     * can be shown. It posts the web URL with a hashtag through ShareApi and reports success,
     * cancel or error in a toast.
     */
    public void click_event_social_media(View v) {
        CallbackManager callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new
                FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {

                    }

                    @Override
                    public void onError(FacebookException error) {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            String van;
            if (HerotalkiesSdk.isLoggedIn()) {
                van = HerotalkiesSdk.getCurrentUser().userName + " watched " +
                        movie.getName() + "on Cinevault";
            } else {
                van = "Check out this movie " + movie.getName() + "on Cinevault";
            }
            new com.facebook.share.model.SharePhoto.Builder().setImageUrl(Uri.parse(movie.getOverlayUrl())).setCaption(van).build();


            ShareApi.share(new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(movie.getWebUrl()))
                    .setShareHashtag(new ShareHashtag.Builder()
                            .setHashtag("#CVLegal")
                            .build())
                    .build(), new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Toast.makeText(DetailsActivity.this,
                            "Success!", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onCancel() {
                    Toast.makeText(DetailsActivity.this,
                            "Canceled!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(FacebookException error) {
                    Toast.makeText(DetailsActivity.this, "Error:" +
                            error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Fills the header from the launch-time Movie so the screen has content while full details
     * load, then releases the postponed transition. Decoded bytes, when present, avoid a network
     * load for the thumbnail.
     */
    private void bindPreviewMovie(final Movie movie, Bitmap thumbnailBitmap) {
        if (thumbnailBitmap != null) {
            thumbnail.setImageBitmap(thumbnailBitmap);
        } else {
            requestManager.load(movie.getThumbnailUrl()).into(thumbnail);
        }
        title.setText(movie.getName());
        // The genre line is the genre text, then "  -  ", then the release year, and the year part
        // is skipped when it is null.
        StringBuilder genreBuilder = new StringBuilder(movie.getGenres());
        if (movie.getReleaseYear() != null) {
            genreBuilder.append("  -  ");
            genreBuilder.append(movie.getReleaseYear());
        }

        Genre.setText(genreBuilder.toString());
        story.setText(movie.getSynopsis());
        if (movie.getHd() == true) {
            hd.setText("HD");
        } else {
            hd.setText("SD");
        }
        hd.setVisibility(View.VISIBLE);
        // The rating is stored as text; Float.parseFloat turns "3.5" into 3.5 stars and throws on
        // null or non-numeric text.
        ratingBar.setRating(Float.parseFloat(movie.getRating()));
        ratingBar.setVisibility(View.VISIBLE);
        ivShareLink.setVisibility(View.VISIBLE);
        ivShareLink.setClickable(true);
        ivShareLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, movie.getWebUrl());
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                        "Watch this movie on Cinevault");
                startActivity(Intent.createChooser(shareIntent, "Share this movie with your friends"));
            }
        });
        // CC starts hidden (activity_details.xml) and is switched on here for a title with captions.
        if (movie.getCc() == true) {
            cc.setVisibility(View.VISIBLE);
        }
        // A case-insensitive "2.1" sets its label but hides the badge; any other value, including
        // an empty one, shows "5.1 Surround". The value must not be null.
        if (movie.getAudioChannel().equalsIgnoreCase("2.1")) {
            sound.setText("2.1");
            sound.setVisibility(View.GONE);
        } else {
            sound.setText("5.1 Surround");
            sound.setVisibility(View.VISIBLE);
        }
        duration.setText(DisplayUtils.formatMinutes(movie.getDuration()));
        supportStartPostponedEnterTransition();
    }

    /**
     * Binds the fully loaded title and must run after movie is set. It tags crash reports with the
     * title's name and id, starts the watch action that onDestroy ends, repeats the header binding
     * done from the preview, and tints the stars. It then lets updateActionButtons choose the
     * actions. For a movie it also appends the detail sections and the download label; for a
     * series, bindSeries adds those sections afterwards.
     */
    private void bindMovie() {
        com.crashlytics.android.Crashlytics.setString("video_name", movie.getName());
        com.crashlytics.android.Crashlytics.setString("video_id", movie.getObjectId());
        FirebaseUserActions.getInstance().start(buildWatchAction());
        // Loaded as a bitmap into a SimpleTarget, so the image is set directly rather than through
        // Glide's ImageView target.
        requestManager.load(movie.getThumbnailUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                thumbnail.setImageBitmap(resource);
            }
        });
        title.setText(movie.getName());

        StringBuilder genreBuilder = new StringBuilder(movie.getGenres());
        if (movie.getReleaseYear() != null) {
            genreBuilder.append("  -  ");
            genreBuilder.append(movie.getReleaseYear());
        }

        Genre.setText(genreBuilder.toString());
        story.setText(movie.getSynopsis());
        if (movie.getHd() == true) {
            hd.setText("HD");
        } else {
            hd.setText("SD");
        }
        hd.setVisibility(View.VISIBLE);
        ratingBar.setRating(Float.parseFloat(movie.getRating()));
        ratingBar.setVisibility(View.VISIBLE);

        ivShareLink.setVisibility(View.VISIBLE);
        ivShareLink.setClickable(true);
        ivShareLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

                shareIntent.setType("text/plain");

                shareIntent.putExtra(Intent.EXTRA_TEXT, movie.getWebUrl());

                shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                        "Watch this movie on Cinevault");
                startActivity(Intent.createChooser(shareIntent, "Share"));
            }
        });
        // A RatingBar progress drawable has three layers: background, secondary progress and
        // progress. All three are tinted, white for white-style titles and orange otherwise, so
        // filled and empty stars share one colour.
        if (movie.isWhiteStyle()) {
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(Color.parseColor("#ffffff"),
                    PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(Color.parseColor("#ffffff"),
                    PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(Color.parseColor("#ffffff"),
                    PorterDuff.Mode.SRC_ATOP);
        } else {
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(Color.parseColor("#de8300"),
                    PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(Color.parseColor("#de8300"),
                    PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(Color.parseColor("#de8300"),
                    PorterDuff.Mode.SRC_ATOP);
        }

        if (movie.getCc() == true) {
            cc.setVisibility(View.VISIBLE);
        }
        if (movie.getAudioChannel().equalsIgnoreCase("2.1")) {
            sound.setText("2.1");
            sound.setVisibility(View.GONE);
        } else {
            sound.setText("5.1 Surround");
            sound.setVisibility(View.VISIBLE);
        }
        duration.setText(DisplayUtils.formatMinutes(movie.getDuration()));

        updateActionButtons();
        // Series skip these steps. Their sections come from bindSeries, and series never show the
        // download button.
        if (!isSerial) {
            loadMovieSections();
            updateDownloadButton();
        }
    }

    /**
     * Looks up an offline download by the movie's unique id and only changes the button label. A
     * finished download reads "Play Downloaded", and Play is also hidden when the signed-in user
     * is the one who downloaded it. A paused download reads "Download Paused", any other existing
     * state "Downloading ...", and no record "Download".
     */
    private void updateDownloadButton() {
        Context context = getApplicationContext();
        DownloadItem downloadItem = OfflineDownloads.findByExtraData(context, movie.getUniqueId());
        if (downloadItem != null) {
            if (downloadItem.isComplete()) {
                Logger.info("Movie is downloaded");
                downloadButton.setText("Play Downloaded");
                MediaRecord mediaRecord = DownloadRepository.findDownload(downloadItem.getExtraData());
                if (HerotalkiesSdk.isLoggedIn()) {
                    if (mediaRecord.getUserId().equals(HerotalkiesSdk.getCurrentUser().userId)) {
                        play.setVisibility(View.GONE);
                    }
                }

            } else if (downloadItem.isPaused()) {
                downloadButton.setText("Download Paused");
            } else if (downloadItem.isQueuedOrDownloading()) {
                downloadButton.setText("Downloading ...");
            } else {
                downloadButton.setText("Downloading ...");
            }
        } else {
            downloadButton.setText("Download");
        }
    }

    /**
     * Appends the bottom bar of the reviews area. "View All Ratings" appears only when the cached
     * first page has reviews. "Write A Review" appears only for signed-in users and opens
     * PostReviewActivity with request code 1001, whose result onActivityResult handles.
     */
    private void addRatingsBar(LinearLayout linearLayout) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View ratingsBar = inflater.inflate(R.layout.bottom_ratings_bar, linearLayout, false);
        Button viewAllBtn = (Button) ratingsBar.findViewById(R.id.viewAllRatings);
        final Button postBtn = (Button) ratingsBar.findViewById(R.id.postRatings);
        postBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HerotalkiesSdk.isLoggedIn()) {
                    Intent intent = new Intent(DetailsActivity.this,
                            PostReviewActivity.class);
                    intent.putExtra("ID", movieId);
                    intent.putExtra("MOVIE", movie);
                    // RATING is added only when the movie is loaded and its rating text is
                    // non-empty, so the parse cannot see empty text.
                    if (movie != null && !TextUtils.isEmpty(movie.getRating())) {
                        // The RATING extra is added only once the movie is loaded and rated.
                        intent.putExtra("RATING", Float.parseFloat(movie.getRating()));
                    }
                    startActivityForResult(intent, 1001);
                }
            }
        });
        viewAllBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the full list at position 0 with the cached first page and pagination
                // values. Before loadReviews fills them, these are null, 0, false and 0.
                IntentHelper.openAllReviews(DetailsActivity.this, movieId, 0,
                        reviews, reviewsTotal, reviewsHasMore, reviewsNextPage);
            }
        });
        viewAllBtn.setText("View All Ratings");

        if (reviews != null && reviews.size() > 0) {
            viewAllBtn.setVisibility(View.VISIBLE);
        } else {
            viewAllBtn.setVisibility(View.GONE);
        }
        viewAllBtn.setBackgroundColor(Color.parseColor("#333333"));

        postBtn.setVisibility(View.GONE);

        if (HerotalkiesSdk.isLoggedIn()) {
            postBtn.setText("Write A Review");
            postBtn.setBackgroundColor(Color.parseColor("#e62117"));
            postBtn.setVisibility(View.VISIBLE);
        }

        linearLayout.addView(ratingsBar);
    }

    /**
     * Builds the series part of the page in order: cast, a divider, a "Seasons" header with the
     * season count, then, when seasons exist, the season drop-down and episode container. It then
     * renders the initially selected season, falling back to the first. Reviews are keyed by the
     * series movie's object id rather than movieId. updateActionButtons runs again, now with
     * series set.
     */
    private void bindSeries(Series series) {
        addCastAndCrew(series.movie.getCastMembers());
        View divider = createDividerView(this);
        linearLayout.addView(divider);
        LayoutInflater inflater = LayoutInflater.from(this);
        View separatorViews = inflater.inflate(R.layout.detail_section_header,
                linearLayout, false);
        ((TextView) separatorViews.findViewById(R.id.sectionTitle)).setText("Seasons");
        ((TextView) separatorViews.findViewById(R.id.sectionCount)).
                setText("" + series.getSeasons().size());
        linearLayout.addView(separatorViews);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        if (series.getSeasons().size() > 0) {
            View.OnClickListener seasonClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSeasonPicker();
                }
            };
            View seasonDropDownView = layoutInflater.inflate(R.layout.drop_down_episode,
                    linearLayout,
                    false);
            linearLayout.addView(seasonDropDownView);
            seasonDropDownView.findViewById(R.id.llDropDownContainer).setOnClickListener(seasonClickListener);
            TextView seasons = (TextView) seasonDropDownView.findViewById(R.id.tvEpisodeDropDown);
            ImageView arrow = (ImageView) seasonDropDownView.findViewById(R.id.ivSpinnerDownArrow);
            seasons.setOnClickListener(seasonClickListener);
            arrow.setOnClickListener(seasonClickListener);

            episodesContainer = new LinearLayout(this);
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            episodesContainer.setLayoutParams(params);
            episodesContainer.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(episodesContainer);
            // Passing a null callback only renders the episodes; nothing is played.
            if (series.getSelectedSeason()!=null){
                selectSeason(series.getSelectedSeason(), null);
            }else {
                selectSeason(series.getSeasons().get(0), null);
            }

        }
        loadReviews(linearLayout, series.movie.getObjectId());
        updateActionButtons();
    }

    /**
     * Makes the season current, shows its name in the drop-down and clears the episode list.
     * Episodes cached on the season are drawn at once and the callback runs synchronously.
     * Otherwise they are fetched with the loader showing and stored on the season, so later picks
     * reuse them, and the callback runs before the cards are added. On a fetch error only a toast
     * appears and the callback never runs. The drop-down label is looked up by id inside
     * linearLayout, so bindSeries must have added it.
     */
    private void selectSeason(final Series2 season, final Callbacks.ItemListCallback itemListCallback) {

        series.selectedSeason = season;
        TextView textView = (TextView) linearLayout.findViewById(R.id.tvEpisodeDropDown);
        textView.setText(season.getName());
        episodesContainer.removeAllViews();
        if (season.getItems().size() > 0) {
            addEpisodeViews(season.getItems());
            if (itemListCallback != null) {
                itemListCallback.onResult(season.getItems());
            }
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressLayoutToHide.setVisibility(View.VISIBLE);
            Request request = HerotalkiesSdk.getInstance().dataStore.fetchEpisodes(series.
                    movie.getObjectId(), season.getId(), new Callbacks.EpisodesCallback() {
                @Override
                public void onEpisodes(ArrayList<EpisodeItem> items) {
                    progressBar.setVisibility(View.GONE);
                    progressLayoutToHide.setVisibility(View.GONE);
                    season.setItems(items);
                    if (itemListCallback != null) {
                        itemListCallback.onResult(items);
                    }
                    addEpisodeViews(items);
                }
            }, new ErrorListener() {
                @Override
                public void onError(HerotalkiesError errorListener) {
                    progressBar.setVisibility(View.GONE);
                    progressLayoutToHide.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(),
                            errorListener.getDefaultMessage(),
                            Toast.LENGTH_LONG).show();
                }
            });
            HerotalkiesSdk.getInstance().requestQueue.add(request);
        }
    }


    /**
     * Appends one card per episode to episodesContainer. Taps on the card, its container or its
     * overlay all play that index. Duration is seconds divided by 60, so 2700 seconds is shown as
     * 45 minutes.
     */
    private void addEpisodeViews(final ArrayList<EpisodeItem> items) {
        for (int i = 0; i < items.size(); i++) {
            View cardView = LayoutInflater.from(this).inflate(R.layout.item_episode,
                    linearLayout, false);
            ImageView overlay = (ImageView) cardView.findViewById(R.id.ivOverlay);
            PercentRelativeLayout rlContainer = (PercentRelativeLayout)
                    cardView.findViewById(R.id.rlContainer);
            final int position = i;
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playEpisode(items, position);

                }
            };

            rlContainer.setOnClickListener(onClickListener);
            overlay.setOnClickListener(onClickListener);
            cardView.setOnClickListener(onClickListener);
            Glide.with(this).load(items.get(i).getThumbnailUrl()).into(overlay);
            ((TextView) cardView.findViewById(R.id.tvSynopsis)).setText(items.get(i).getSynopsis());
            ((TextView) cardView.findViewById(R.id.tvTitle)).setText(items.get(i).getName());
            ((TextView) cardView.findViewById(R.id.tvDuration)).
                    setText("Duration: " + DisplayUtils.formatMinutes(items.get(i).
                            getDurationSeconds() / 60 + ""));
            episodesContainer.addView(cardView);
        }
    }

    /**
     * Only valid for series, since it reads series.movie and series.selectedSeason. Signed-in
     * users with access either cast the chosen episode from its saved position, or get a playlist
     * for the player. That playlist holds one ContentItem per episode, labelled with episode name,
     * season name and minutes, inside a TrackList keyed by the numeric season id. Users without
     * access, and signed-out users, get the watch dialog.
     */
    private void playEpisode(final ArrayList<EpisodeItem> items, final int position) {
        if (HerotalkiesSdk.isLoggedIn()) {
            if (!HerotalkiesSdk.isPremium() && !series.movie.isPurchased()) {
                new HTDialogFragment.Builder(DetailsActivity.this)
                        .setType(HTDialogFragment.TYPE_WATCH)
                        .setImageUrl(series.movie.getOverlayUrl())
                        .build().
                        showDialog(getFragmentManager(), "dialog_video_watching");
            } else {
                if (CastManager.getInstance(DetailsActivity.this).isConnected2()) {
                    CastManager.getInstance(DetailsActivity.this).castRecording(DetailsActivity.this,
                            items.get(position), items.get(position).getPlaybackInfo().getPosition(),
                            castCallback);
                } else {

                    ArrayList<ContentItem> contentItems = new ArrayList<>();
                    for (EpisodeItem item : items) {
                        ContentItem contentItem = ContentItem.createSimple(item.getId(), item.getSourceDetailId(), "EPISODES", item.getThumbnailUrl());
                        contentItem.setLabels(item.getName(), series.selectedSeason.getName(), DisplayUtils.formatMinutes(item.getDurationSeconds() / 60 + ""));
                        contentItems.add(contentItem);
                    }

                    // The season id must be numeric text, because Integer.parseInt throws
                    // otherwise. The position and list size tell the player which item starts and
                    // how many follow.
                    TrackList trackList = TrackList.ofSnapshot(Integer.parseInt(series.selectedSeason.getId()), position, items.size(), 0, false, contentItems, 4);

                    IntentHelper.playEpisode
                            (DetailsActivity.this, items.get(position), items.get(position).
                                    getPlaybackInfo().getPosition(),trackList,position);
                }
            }
        } else {
            new HTDialogFragment.Builder(DetailsActivity.this)
                    .setType(HTDialogFragment.TYPE_WATCH)
                    .setImageUrl(series.movie.getOverlayUrl())
                    .build()
                    .showDialog(getFragmentManager(), "dialog_video_watching");
        }
    }

    /**
     * Lists season names in series order, so a picked index maps straight back to getSeasons().
     * Choosing the season already shown (ids compared ignoring case) does nothing, which avoids
     * clearing and rebuilding the same episode list.
     */
    private void showSeasonPicker() {
        CharSequence[] options = new CharSequence[series.getSeasons().size()];
        int i = 0;
        for (Series2 season : series.getSeasons()) {
            options[i] = season.getName().toString();
            i++;
        }
        new MaterialDialog.Builder(this).title("Seasons").
                items(options).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View v, int i, CharSequence text) {
                if (series.selectedSeason == null || !series.selectedSeason.getId().equalsIgnoreCase(series.getSeasons().get(i).getId())) {
                    selectSeason(series.getSeasons().get(i), null);
                }
            }
        }).show();

    }

    /**
     * Cast and track sections are added at once. Reviews are appended in their request callback,
     * so they end up below everything added synchronously.
     */
    private void loadMovieSections() {
        addCastAndCrew(movie.getCastMembers());
        addSectionRecyclers();
        loadReviews(linearLayout, movieId);
    }

    /**
     * Adds a divider, then for each track group a horizontal list titled with the upper-cased type
     * name and showing its track count, followed by its own divider.
     */
    private void addSectionRecyclers() {
        View divider = createDividerView(this);
        linearLayout.addView(divider);
        ArrayList<TrackGroup> trackGroups = movie.getTrackGroups();
        for (int i = 0; i < trackGroups.size(); i++) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.details_section_recycler,
                    linearLayout, false);
            RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view_2);
            // use a linear layout manager
            RecyclerView.LayoutManager layoutManager =
                    new LinearLayoutManager(this, LinearLayout.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            ((TextView) v.findViewById(R.id.sectionTitle)).setText(trackGroups.get(i).
                    getTypeName().toUpperCase());

            recyclerView.setAdapter(
                    new SubContentAdapter(this,
                            trackGroups.get(i).getTracks(),
                            trackGroups.get(i).getTypeName(),
                            movie));
            ((TextView) v.findViewById(R.id.sectionCount)).
                    setText("" + trackGroups.get(i).getTracks().size());
            linearLayout.addView(v);
            View divider2 = createDividerView(this);
            linearLayout.addView(divider2);
        }
    }

    /**
     * Adds nothing for an empty cast. Otherwise it adds a divider and a fixed-size horizontal list
     * whose item taps go to castMemberListener.
     */
    private void addCastAndCrew(ArrayList<CastMember> castMembers) {
        if (castMembers.size() > 0) {
            View divider = createDividerView(this);
            linearLayout.addView(divider);
            LayoutInflater inflater = LayoutInflater.from(this);
            if (castMembers.size() > 0) {
                View v = inflater.inflate(R.layout.details_section_recycler,
                        linearLayout, false);
                RecyclerView recyclerView = (RecyclerView)
                        v.findViewById(R.id.my_recycler_view_2);
                // use this setting to improve performance if you know that changes
                // in content do not change the layout size of the RecyclerView
                // use a linear layout manager
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager
                        (this, LinearLayout.HORIZONTAL, false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                RoleAdapter2 adapter = new RoleAdapter2(castMembers);
                adapter.setListener(castMemberListener);
                recyclerView.setAdapter(adapter);
                ((TextView) v.findViewById(R.id.sectionTitle)).setText("CAST & CREW");
                ((TextView) v.findViewById(R.id.sectionCount)).
                        setText("" + castMembers.size());
                linearLayout.addView(v);
            }
        }
    }

    /**
     * Builds the 10 dp dotted separator used between sections, full width with 16 dp side margins
     * and an 18 dp top margin. The view draws in a software layer.
     */
    public static ImageView createDividerView(Context context) {
        int height = (int) DisplayUtils.dpToPx(10, context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, height);
        int margin = (int) DisplayUtils.dpToPx(16, context);
        int topMargin = (int) DisplayUtils.dpToPx(18, context);
        params.setMargins(margin, topMargin, margin, 0);
        ImageView divider = new ImageView(context);
        divider.setLayoutParams(params);
        divider.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        divider.setBackgroundResource(R.drawable.dotted_line);
        return divider;
    }

    /**
     * Fetches page 1 of reviews for objectId. When the screen is still alive and the user is
     * signed in, the first review whose user id matches theirs (compared ignoring case) sets the
     * stars through applyRating. The section caches the list, adapter and pagination. Success with
     * or without reviews, and failure, all end with the ratings bar; on failure no review section
     * is added.
     */
    private void loadReviews(final LinearLayout container, final String objectId) {
        Request request = ApiClient.fetchReviews(objectId, 1, new Callbacks.ReviewsCallback() {
            @Override
            public void onReviews(final ArrayList<Review> list, int currentPage, int total, final int nextPage, final boolean hasMore) {
                if (!isActivityDestroyed()) {
                    if (HerotalkiesSdk.isLoggedIn()) {
                        for (Review review : list) {
                            if (HerotalkiesSdk.getCurrentUser().userId.equalsIgnoreCase("" + review.getUserId())) {
                                applyRating(review.getRatingAsFloat());
                                break;
                            }
                        }
                    }
                    LayoutInflater inflater = LayoutInflater.from(DetailsActivity.this);
                    View reviewsContainer = inflater.inflate(R.layout.details_section_recycler, container, false);
                    RecyclerView recyclerView = (RecyclerView) reviewsContainer.findViewById(R.id.my_recycler_view_2);
                    reviewsRecycler = recyclerView;
                    recyclerView.setPadding((int) DisplayUtils.dpToPx(10, DetailsActivity.this), 0, 0, 0);
                    recyclerView.setClipToPadding(false);
                    reviewsTitle = (TextView) reviewsContainer.findViewById(R.id.sectionTitle);
                    reviewsTitle.setText("REVIEWS");
                    final TextView sectionCount = (TextView) reviewsContainer.findViewById(R.id.sectionCount);
                    reviews = list;
                    LinearLayoutManager layoutManager = new LinearLayoutManager
                            (DetailsActivity.this, LinearLayout.HORIZONTAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                    reviewsAdapter = new ReviewAdapter(list);
                    reviewsAdapter.deletable = false;
                    recyclerView.setAdapter(reviewsAdapter);

                    reviewsAdapter.setListener(new ReviewAdapter.ReviewListener() {
                        @Override
                        public void onReviewClick(Review review) {
                             // indexOf finds where the tapped review sits in the first page, so
                             // the full list opens at that entry.
                             IntentHelper.openAllReviews(DetailsActivity.this, movieId,
                                     list.indexOf(review), reviews, reviewsTotal, hasMore,
                                     nextPage);
                        }

                        @Override
                        public void onReviewDelete(Review review) {

                        }
                    });
                    // With reviews, the header shows the server total (which can exceed the page
                    // size) and tapping the count opens the full list. With none, the list turns
                    // INVISIBLE rather than GONE, the title is blanked and the no-reviews text is
                    // shown. onActivityResult reverses this after a first review.
                    if (!list.isEmpty()) {
                        sectionCount.setText("" + total);
                        reviewsTotal = total;
                        reviewsHasMore = hasMore;
                        reviewsNextPage = nextPage;
                        sectionCount.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                IntentHelper.openAllReviews(DetailsActivity.this, movieId, 0,
                                        reviews, reviewsTotal,
                                        hasMore,
                                        nextPage);
                            }
                        });
                        container.addView(reviewsContainer);
                        finishRatingsBar(container);
                    } else {
                        reviewsTitle.setText("");
                        recyclerView.setVisibility(View.INVISIBLE);
                        noReviewsView = (TextView) reviewsContainer.
                                findViewById(R.id.tvNoReviews);
                        noReviewsView.setVisibility(View.VISIBLE);
                        sectionCount.setVisibility(View.GONE);
                        container.addView(reviewsContainer);
                        finishRatingsBar(container);
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError errorListener) {
                finishRatingsBar(container);
            }
        });
        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

    /**
     * Appends the ratings bar and, when DisplayUtils reports screen overflow, pads the container
     * bottom by the navigation bar height so the last row is not covered.
     */
    private void finishRatingsBar(LinearLayout container) {
        addRatingsBar(container);
        container.setPadding(0, 0, 0, DisplayUtils.hasScreenOverflow(this)
                ? 0 + DisplayUtils.getNavigationBarHeight(this) : 0);
    }

    /**
     * Hides every action, then shows the right ones; movie must already be set, as both callers
     * ensure. Signed in: My List appears with its current icon. A series shows Play only; a movie
     * with premium or a purchase shows Play and Download; otherwise Preview (when available), the
     * login button labelled Renew for plan types 0 and 1 and the free-trial text for others, and
     * the more-options icon. Signed out: the login button plus Preview when available.
     */
    private void updateActionButtons() {
        play.setVisibility(View.GONE);
        login.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        ivMoreOption.setVisibility(View.GONE);
        if (HerotalkiesSdk.isLoggedIn()) {
            addRemoveMylistButton.setVisibility(View.VISIBLE);
            if (movie.isInMyList()) {
                addRemoveMylistButton.setImageResource(R.drawable.ic_remove_from_mylist);
            } else {
                addRemoveMylistButton.setBackground(new IconicsDrawable(DetailsActivity.this).
                        icon(GoogleMaterial.Icon.gmd_playlist_add));
            }
            if (isSerial) {
                play.setText("Play");
                play.setBackgroundColor(Color.parseColor("#e62117"));
                play.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
                login.setVisibility(View.GONE);
            } else if (movie != null) {
                if (HerotalkiesSdk.isPremium() ||
                        movie.isPurchased()) {
                    play.setText("Play");
                    play.setBackgroundColor(Color.parseColor("#e62117"));
                    play.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.VISIBLE);
                    login.setVisibility(View.GONE);
                } else {
                    int planType = HerotalkiesSdk.getCurrentUser().getPlanType();
                    if (movie.isPreview()) {
                        play.setText("Preview");
                        play.setBackgroundColor(Color.parseColor("#333333"));
                        play.setVisibility(View.VISIBLE);
                    }
                    if (planType == 0 ||
                            planType == 1) {
                        login.setText("Renew");
                    } else {
                        login.setText(R.string.title_start_free_trial);
                    }
                    login.setBackgroundColor(Color.parseColor("#e62117"));
                    login.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.GONE);
                    ivMoreOption.setVisibility(View.VISIBLE);
                }
            } else {
                addRemoveMylistButton.setVisibility(View.GONE);
                login.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
                ivMoreOption.setVisibility(View.VISIBLE);
                if (movie.isPreview()) {
                    play.setText("Preview");
                    play.setBackgroundColor(Color.parseColor("#333333"));
                    play.setVisibility(View.VISIBLE);
                }
            }
        } else {
            login.setVisibility(View.VISIBLE);
            if (movie.isPreview()) {
                play.setText("Preview");
                play.setBackgroundColor(Color.parseColor("#333333"));
                play.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRatingSubmitted(final float rating) {
        // Posts the star rating for movieId. Success shows a toast and applies it locally only
        // while the screen is alive; a failure shows the server's default message.
        Request request = ApiClient.addRating(movieId, Float.valueOf(rating), new
                Callbacks.RatingSimpleCallback() {
                    @Override
                    public void onRatingAdded() {
                        if (!isActivityDestroyed()) {
                            Toast.makeText(getApplicationContext(),
                                    "Rating Added",
                                    Toast.LENGTH_SHORT).show();
                            applyRating(rating);
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError errorListener) {
                        Toast.makeText(getApplicationContext(),
                                errorListener.getDefaultMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                });
        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

    /**
     * Updates the bar and stores the value as text on the loaded title, so 4.0f becomes "4.0". For
     * series, movie already points at series.movie, so the first branch normally applies. All star
     * layers turn white, replacing the orange style set in bindMovie.
     */
    private void applyRating(float rating) {
        ratingBar.setRating(rating);
        if (movie != null) {
            movie.setRating("" + rating);
        } else if (series != null) {
            series.movie.setRating("" + rating);
        }
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.parseColor("#ffffff"),
                PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(Color.parseColor("#ffffff"),
                PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(Color.parseColor("#ffffff"),
                PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Offered to anyone not both signed in and premium. The popup always has Download and, for
     * titles whose type is "Movies", a rent entry such as "Rent this US $2.99" for a price of
     * 2.99.
     */
    public void onMoreOptionClick(View v) {
        if (!HerotalkiesSdk.isLoggedIn() ||
                !HerotalkiesSdk.isPremium()) {
            DropDownPopup dropDownPopup = DropDownPopup.create(this, (int) getResources().
                    getDimension(R.dimen.DropDownWindowWidthForMovie));

            dropDownPopup.addEntry(new TitledOption("Download"), new TitledOption.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(TitledOption option, int index) {
                    onDownloadClick(ivMoreOption);
                }
            });
            if (movie != null && "Movies".equals(movie.getType())) {
                dropDownPopup.addEntry(new TitledOption("Rent this US $" + movie.getPrice()),
                        new TitledOption.OnOptionSelectedListener() {
                            @Override
                            public void onOptionSelected(TitledOption option, int index) {
                                rentMovie();
                            }
                        });
            }
            dropDownPopup.showAt(ivMoreOption, 1, 4, 0, -10);
        }
    }

    /**
     * Packs price, viewing expiry, id, name and images into a RentModel. Signed-in non-premium
     * users go to payment, signed-out users go to signup carrying the rental, and premium users
     * get no action.
     */
    private void rentMovie() {
        RentModel rentModel = new RentModel(movie.getPrice(), movie.
                getViewExpiredIn(), movie.getObjectId(), movie.getName(), movie.getThumbnailUrl(), movie.getOverlayUrl());
        if (HerotalkiesSdk.isLoggedIn()) {
            if (!HerotalkiesSdk.isPremium()) {
                IntentHelper.openRentPayment(DetailsActivity.this, rentModel);
            }
        } else {
            IntentHelper.openSignupWithRent(DetailsActivity.this, "detail page", rentModel);
        }
    }

    /**
     * Rooted devices are refused outright. A finished download of this movie opens the offline
     * player, and an unfinished one opens the offline display. A new download starts only for a
     * signed-in premium user whose account allows downloads; every other case gets the download
     * dialog.
     */
    public void onDownloadClick(View v) {
        if (DeviceInfo.isRooted()) {
            new MaterialDialog.Builder(DetailsActivity.this).title("Sorry!").
                    content("Download is not available on rooted device. This device is rooted.").
                    positiveText("OK").show();
        } else {
            Context context = getApplicationContext();
            DownloadItem downloadItem = OfflineDownloads.
                    findByExtraData(context, movie.getUniqueId());
            if (downloadItem != null && downloadItem.isComplete()) {
                onDownloadReady(movie.getUniqueId());
            } else if (downloadItem != null) {
                IntentHelper.openOfflineDisplay(DetailsActivity.this, downloadItem.getExtraData());
            } else if (HerotalkiesSdk.isLoggedIn()) {
                if (HerotalkiesSdk.isPremium()) {
                    if (HerotalkiesSdk.getCurrentUser().canDownload) {
                        startOfflineDownload();
                    } else {
                        new HTDialogFragment.Builder(DetailsActivity.this)
                                .setType(HTDialogFragment.TYPE_DOWNLOAD)
                                .setImageUrl(movie.getOverlayUrl())
                                .build()
                                .showDialog(getFragmentManager(), "dialog_login_download");
                    }
                } else {
                    new HTDialogFragment.Builder(DetailsActivity.this)
                            .setType(HTDialogFragment.TYPE_DOWNLOAD)
                            .setImageUrl(movie.getOverlayUrl())
                            .build()
                            .showDialog(getFragmentManager(), "dialog_login_download");
                }
            } else {

                new HTDialogFragment.Builder(this)
                        .setType(HTDialogFragment.TYPE_DOWNLOAD)
                        .setImageUrl(movie.getOverlayUrl())
                        .build()
                        .showDialog(getFragmentManager(), "dialog_login_download");
            }
        }
    }

    /**
     * Disables the button and shows the loader so the user cannot start the download twice. Both
     * completion and error re-enable it. Completion sets the "Downloading ..." label and opens the
     * offline display for this movie.
     */
    private void startOfflineDownload() {
        downloadButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        progressLayoutToHide.setVisibility(View.VISIBLE);
        OfflineDownloads.startDownload(this, movie, new Callbacks.StatusCallback() {
            @Override
            public void onComplete() {
                downloadButton.setEnabled(true);
                downloadButton.setText("Downloading ...");
                progressBar.setVisibility(View.GONE);
                progressLayoutToHide.setVisibility(View.GONE);
                IntentHelper.openOfflineDisplay(DetailsActivity.this, movie.getUniqueId());
            }

            @Override
            public void onError(String error) {
                new MaterialDialog.Builder(DetailsActivity.this).
                        title("Error!!").content(error).positiveText("OK").onPositive(
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog,
                                                @NonNull DialogAction which) {
                            }
                        }).show();

                downloadButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                progressLayoutToHide.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens the offline player for the given download id, which callers take from the movie's
     * unique id.
     */
    public void onDownloadReady(String downloadId) {
        Logger.debug("The movie is ready to be played");
        IntentHelper.openOfflineVideo
                (DetailsActivity.this, downloadId);

    }

    /**
     * Arms the ratings area. A signed-in tap opens RatingDialogFragment seeded with the current
     * rating text, or "0" if nothing is loaded, and the result returns through onRatingSubmitted.
     * Signed-out taps do nothing.
     */
    public void openRatingDialog() {
        ratingsParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HerotalkiesSdk.isLoggedIn()) {

                    RatingDialogFragment
                            .newInstance(Float.parseFloat(movie != null ? movie.getRating() :
                                    series!=null?series.movie.getRating():"0"))
                            .show(getSupportFragmentManager(), TAG);
                }
            }
        });
    }

    /**
     * Requests full details and routes by result type. A Film clears isSerial and binds as a
     * movie. A Series sets isSerial, stores the series, points movie at series.movie, then runs
     * bindMovie before bindSeries, so bindMovie skips the movie sections. Nothing here clears
     * linearLayout, so each successful call appends another set of sections. Errors toast the
     * server message and hide the loader.
     */
    public void loadDetails(boolean showLoader) {
        if (showLoader) {
            progressBar.setVisibility(View.VISIBLE);
            progressLayoutToHide.setVisibility(View.VISIBLE);
        }
        Request request = HerotalkiesSdk.getInstance().dataStore.fetchMovieDetail(movieId,
                new Callbacks.MovieDetailCallback() {
                    @Override
                    public void onMovieDetail(Film movie) {
                        progressBar.setVisibility(View.GONE);
                        progressLayoutToHide.setVisibility(View.GONE);
                        DetailsActivity.this.movie = movie;
                        isSerial = false;
                        bindMovie();
                        openRatingDialog();
                    }

                    @Override
                    public void onMovieDetail(Series series) {
                        progressBar.setVisibility(View.GONE);
                        progressLayoutToHide.setVisibility(View.GONE);
                        isSerial = true;
                        DetailsActivity.this.series = series;
                        openRatingDialog();
                        movie = series.movie;
                        bindMovie();
                        bindSeries(series);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError errorListener) {
                        Toast.makeText(getApplicationContext(),
                                errorListener.getDefaultMessage(),
                                Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                        progressLayoutToHide.setVisibility(View.GONE);
                    }
                });
        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

    /**
     * Builds the Firebase App Indexing watch action from the movie's name and web URL. The same
     * values are used for start in bindMovie and end in onDestroy.
     */
    public Action buildWatchAction() {
        return new Action.Builder("WatchAction").setObject(movie.getName(), movie.getWebUrl()).build();
    }

    /**
     * Simple class name, used as the fragment tag for the rating dialog.
     */
    private static final String TAG = DetailsActivity.class.getSimpleName();
}
