/*
 * Shows one playlist on a TV screen, with header views filled from a Playlist taken from the
 * "HT_PLAYLIST" extra and a fragment that lists its tracks. onCreate reads the ID and playlist,
 * then calls loadPlaylist, which queues one paged SDK request. Each page's callback stores the
 * next-page key and flag, then merges the tracks into the playlist and the fragment through
 * appendTracks. appendTracks requests the following page while more exist, so all pages load one
 * after another. The fragment calls back into onPlayIndex and onTopEdge, and play_all_tracks
 * checks login, premium and access before it plays from index 0.
 */
package tv.com.bravinex.herotalkies.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ContentItem;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.model.Playlist;
import base.com.bravinex.herotalkies.model.Track;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.bravinex.herotalkies.DialogHelper;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.BaseActivity2;
import com.wang.avi.AVLoadingIndicatorView;

import common.logging.Logger;

import java.util.ArrayList;

import tv.com.bravinex.herotalkies.fragment.TVPlaylistActivityFragment;

public class TVPlaylistDetailActivity extends BaseActivity2 implements TVPlaylistActivityFragment.PlaylistCallback {
    /**
     * Looked up from the layout in onCreate; populateViews and appendTracks check it for null
     * before touching it.
     */
    TVPlaylistActivityFragment playlistFragment = null;
    /**
     * Key sent with every page fetch and saved in onSaveInstanceState; it stays empty when the
     * "ID" extra is absent.
     */
    String playlistId = "";

    @BindView(R.id.progressBar)
    AVLoadingIndicatorView progressBar;
    @BindView(R.id.tv_ivOverlay)
    ImageView movieBgImage;

    @BindView(R.id.tv_ivShadeTvOverlay)
    ImageView tv_ivShadeTvOverlay;
    @BindView(R.id.tv_playListTitle)
    TextView tv_playListTitle;
    @BindView(R.id.tv_playListCount)
    TextView tv_playListCount;
    @BindView(R.id.tv_playListDuration)
    TextView tv_playListDuration;
    @BindView(R.id.ll_playButtonContainer)
    LinearLayout ll_playButtonContainer;
    @BindView(R.id.imageView)
    ImageView playIcon;

    /**
     * Header data and the track list; null when no "HT_PLAYLIST" extra came in, and then header
     * filling and track storage are both skipped.
     */
    private Playlist playlist = null;
    /**
     * Paging cursor: "0" asks for the first page, then it holds the after key of the last
     * response; onPlayIndex parses it as an integer.
     */
    private String nextPageKey = "0";
    /**
     * Copied from each page's canMore; while true, appendTracks chains another fetch.
     */
    private boolean hasMoreTracks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_playlist);
        ButterKnife.bind(this);

        playlistFragment = (TVPlaylistActivityFragment)getSupportFragmentManager().findFragmentById(R.id.tvPlaylistActivityFragment);
        playlistFragment.setCallback(this);

        if (extras.containsKey("ID")) {
            playlistId = getIntent().getStringExtra("ID");
        }
        else
        {
            Logger.log("Did not find ID in bundle");
        }
        if (extras.containsKey("HT_PLAYLIST"))
        {
            playlist = extras.getParcelable("HT_PLAYLIST");
        }

        // The spinner is shown only when no playlist arrived in the extras; replace=true makes the
        // first page overwrite any tracks carried in the parcel.
        progressBar.setVisibility(View.GONE);
        loadPlaylist(playlist == null, nextPageKey, true);
        populateViews();
        // Starts D-pad focus on the play button.
        ll_playButtonContainer.requestFocus();
    }

    /**
     * Returns a 60dp white icon on an almost transparent black background (alpha 1 of 255) with
     * 1px padding; populateViews uses it for the play icon.
     */
    public Drawable buildIcon( Context context, GoogleMaterial.Icon icon ) {
        return new IconicsDrawable(context)
            .icon(icon)
            .color( Color.parseColor("#ffffff"))
            .backgroundColor(Color.argb(1, 0, 0, 0))
            .sizeDp(60)
            .paddingPx(1);
    }

    @Override
    protected void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        // Saved under the same keys that onCreate looks up.
        if(playlistId != null) b.putString("ID", playlistId);
        if(playlist != null) b.putParcelable("HT_PLAYLIST",playlist);
    }

    /**
     * Queues one page fetch for playlistId starting at after; replace decides whether the page
     * overwrites or extends the track list. Success and error both hide the spinner, and an error
     * shows a toast without fetching again, so the page chain stops there.
     */
    public void loadPlaylist(boolean showProgress, String after, final boolean replace)
    {
        if(showProgress) progressBar.setVisibility(View.VISIBLE);

        Request<?> request = HerotalkiesSdk.getInstance().dataStore.fetchPlaylistsPage(playlistId, after, new Callbacks.PlaylistPageCallback()
            {
                @Override
                public void onTracks(ArrayList<Track> data, String prev, String current, String after, boolean canMore) {
                    storeNextPage(prev, current, after, canMore);
                    appendTracks(data, replace);
                    progressBar.setVisibility(View.GONE);
                }
            }, new ErrorListener() {
                @Override
                public void onError(HerotalkiesError error) {
                    Toast.makeText(TVPlaylistDetailActivity.this, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                }
            });
        // The request only runs once it is added to the SDK's shared queue.
        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

    /**
     * Only after and canMore are kept; prev and current are not used.
     */
    private void storeNextPage(String prev, String current, String after, boolean canMore) {
        nextPageKey = after;
        hasMoreTracks = canMore;
    }

    public void populateViews() {
        if(playlist != null) {
            movieBgImage.setVisibility(View.VISIBLE);
            tv_ivShadeTvOverlay.setVisibility(View.VISIBLE);
            Glide.with(this).load("http://images.example/Images/Android/Tv_Overlay_Shade.png?w=1920").into(tv_ivShadeTvOverlay);
            Glide.with(this).load(playlist.getOverlayUrl()).into(movieBgImage);
            tv_playListTitle.setText(playlist.getName());
            // The count text is parsed as an integer to choose the word: "1" gives "1 track", "5"
            // gives "5 tracks".
            tv_playListCount.setText(playlist.getTracksCount() + (Integer.valueOf(playlist.getTracksCount()) < 2 ? " track" : " tracks"));
            tv_playListDuration.setText(playlist.getDuration());
            playIcon.setImageDrawable(buildIcon(TVPlaylistDetailActivity.this, GoogleMaterial.Icon.gmd_play_arrow));
            if(playlistFragment != null) {
                playlistFragment.setPlaylist(playlist);
            }
        }
    }

    /**
     * The tracks are only stored when the fragment and the playlist exist, but the next-page
     * request is made either way.
     */
    public void appendTracks(ArrayList<Track> data, boolean replace) {
        if(playlistFragment != null && playlist != null){
            // Replace clears and refills the same list object and hands the whole playlist to the
            // fragment again; append extends both with only the new page.
            if(replace) {
                playlist.getTracks().clear();
                playlist.getTracks().addAll(data);
                playlistFragment.setPlaylist(playlist);
            }
            else {
                playlist.getTracks().addAll(data);
                playlistFragment.appendItems(data);
            }
        }

        // Chains pages until the server reports no more; every later page runs in append mode with
        // no spinner.
        if(hasMoreTracks){
            loadPlaylist(false, nextPageKey, false);
        }
     }

     /**
      * Builds one ContentItem per loaded track with a formatted duration, wraps them in a
      * TrackList with the playlist id, the chosen position, the loaded count and the next-page
      * key, then opens the track screen at the selected track. Ids, durations and nextPageKey are
      * parsed with Integer.valueOf, so non-numeric text throws NumberFormatException.
      */
     @Override
    public void onPlayIndex(int position) {
        ArrayList<ContentItem> contentItems = new ArrayList<>();
        for(int i=0; i<playlist.getTracks().size(); i++){
            Track t =  playlist.getTracks().get(i);
            // Duration is whole seconds as text. 125 gives "2.05 min", 65 gives "1.05 min", 120
            // gives "2 min", 45 gives "45 sec", 0 gives "0 sec".
            int duration = Integer.valueOf(t.getDuration());
            int min = duration / 60;
            int sec = duration % 60;
            String durationText = "";
            if(min > 0){
                durationText=""+min;
                if(sec > 0){
                    durationText += (""+ (durationText.length()>0? ".":"")+ (sec < 10 ? "0" : "") + sec);
                }
                durationText += " min";
            }else{
                durationText = sec + " sec";
            }

            ContentItem item1 = new ContentItem(Integer.valueOf(t.getId()), "tracks/", t.getOverlayUrl());
            item1.setLabelsWithDetail(t.getName(), t.getContentName(),durationText, t.getYear());
            contentItems.add(item1);
        }

        base.com.bravinex.herotalkies.TrackList oldlist = base.com.bravinex.herotalkies.TrackList.ofPage(Integer.valueOf(playlist.getId()), position, playlist.getTracks().size(), Integer.valueOf(nextPageKey), false, contentItems, 1);
        // The track id at position names the item to open, and the playlist name goes along with
        // the list.
        ActivityLauncher.openTracksWithGridAlt(this, playlist.getTracks().get(position).getId(), playlist.getName(), oldlist);
    }

    /**
     * When the fragment reports focus leaving its top edge, focus goes back to the play button.
     */
    @Override
    public void onTopEdge() {
        ll_playButtonContainer.requestFocus();
    }

    /**
     * Checks run in this order: logged out shows the login dialog; logged in but not premium shows
     * the subscription dialog; premium with access plays from the first track; premium without
     * access shows the upgrade dialog on the basic plan, else the not-authorized dialog.
     */
    public void play_all_tracks(View view) {
        if(HerotalkiesSdk.isLoggedIn()) {
            if(!HerotalkiesSdk.isPremium()) {
                DialogHelper.showNoSubscriptionDialog(this);
                return;
            }
            if(HerotalkiesSdk.getCurrentUser().hasAccess) {
                onPlayIndex(0);
            } else {
                if  (HerotalkiesSdk.getInstance().isBasicPlan()) {
                    DialogHelper.showUpgradePlanDialog(this);
                    return;
                } else{
                    DialogHelper.showUserNotAuthorizedDialog(this);
                    return;
                }

            }
        } else {
            DialogHelper.showLoginRequiredDialog(this);
            return;
        }
    }
}
