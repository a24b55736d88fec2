/*
 * Shows the tracks of a playlist in a vertical grid, fitting as many 280 dp columns as the screen
 * width allows. The host activity must implement PlaylistCallback, because onCreate casts it, and
 * a non-implementing activity throws ClassCastException there. A click on a named track goes
 * through login, premium and subscription checks. It then either reports the track's grid position
 * to the callback for playback or shows a dialog. Selection records that grid position, and a key
 * listener uses it to send up presses in the first row to the callback's onTopEdge.
 */
package tv.com.bravinex.herotalkies.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v17.leanback.app.VerticalGridSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HTCustomVerticalGridPresenter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.support.v17.leanback.widget.VerticalGridView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;

import base.com.bravinex.herotalkies.model.Playlist;
import base.com.bravinex.herotalkies.model.Track;
import base.com.bravinex.herotalkies.HerotalkiesSdk;

import com.bravinex.herotalkies.DialogHelper;
import com.bravinex.herotalkies.component.DisplayUtils;

import java.util.ArrayList;

import tv.com.bravinex.herotalkies.presenter.PlaylistTrackDetailPresenter;

public class TVPlaylistActivityFragment extends VerticalGridSupportFragment {

    /**
     * Set from the activity in onCreate; setCallback can replace it later.
     */
    PlaylistCallback callback;

    private ArrayObjectAdapter itemAdapter;
    private Playlist playlist;
    /**
     * Default of 3 is kept only when the screen is narrower than one column.
     */
    private int columns = 3;
    /**
     * Grid position of the last selected track, read by the up-key check.
     */
    private int selectedIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = (PlaylistCallback) getActivity();
        PlaylistGridPresenter gridPresenter = new PlaylistGridPresenter(0, false);
        float columnWith = DisplayUtils.dpToPx(280, getActivity());
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics display = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(display);
        // Fit as many columns as the screen width allows
        int spanCount = (int) (display.widthPixels / columnWith);
        // A zero result, from a screen narrower than one column, would give an empty grid, so the
        // default is kept instead.
        if (spanCount > 0) {
            columns = spanCount;
        }
        gridPresenter.setNumberOfColumns(columns);
        gridPresenter.enableChildRoundedCorners(true);
        gridPresenter.setShadowEnabled(false);
        setGridPresenter(gridPresenter);
        PlaylistTrackDetailPresenter sectionDetailPresenter = new PlaylistTrackDetailPresenter(getActivity());
        itemAdapter = new ArrayObjectAdapter(sectionDetailPresenter);
        setAdapter(itemAdapter);
        this.setOnItemViewClickedListener(new PlaylistItemClickListener());
        this.setOnItemViewSelectedListener(new PlaylistItemSelectListener());
    }

    private final class PlaylistItemClickListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            handleClick(itemViewHolder, item, rowViewHolder, (Row) row);
        }

        public void handleClick(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item == null) {
                return;
            }
            if (item instanceof Track) {
                Track track = (Track) item;
                // Tracks with an empty name are ignored and do not lead to a dialog or playback.
                if (track.getName().equals("")) {
                    return;
                }
                if (HerotalkiesSdk.isLoggedIn()) {
                    if (HerotalkiesSdk.isPremium()) {
                        // Unlike section episodes, there is no purchase path here: only a
                        // subscribed premium user can play.
                        if (HerotalkiesSdk.getCurrentUser().subscribed) {
                            // The grid position is passed on so the callback can start playback at
                            // that point in the playlist.
                            notifyPlayAt(itemAdapter.indexOf(item));
                        } else {
                            if (HerotalkiesSdk.getInstance().isBasicPlan()) {
                                DialogHelper.showUpgradePlanDialog(getActivity());
                            } else {
                                DialogHelper.showUserNotAuthorizedDialog(getActivity());
                            }
                        }
                    } else {
                        // Every logged-in non-premium user gets this dialog, whatever track they
                        // click.
                        DialogHelper.showNoSubscriptionDialog(getActivity());
                    }
                } else {
                    DialogHelper.showLoginRequiredDialog(getActivity());
                }
            }
        }
    }

    private final class PlaylistItemSelectListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            handleSelect(itemViewHolder, item, rowViewHolder, (Row) row);
        }

        public void handleSelect(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item == null) {
                return;
            }
            if (item instanceof Track) {
                Track track = (Track) item;
                // The index is the item's position in the grid adapter, which also covers
                // appended tracks.
                selectedIndex = itemAdapter.indexOf(item);
            }
        }
    }

    /**
     * Does nothing when no callback is set.
     */
    private void notifyPlayAt(int index) {
        if (callback != null) {
            callback.onPlayIndex(index);
        }
    }

    /**
     * Replaces the activity set in onCreate; passing null turns off both playback notices and
     * top-edge handling.
     */
    public void setCallback(PlaylistCallback callback) {
        this.callback = callback;
    }

    /**
     * Replaces every grid item with the playlist's tracks, in list order, so grid positions start
     * at 0.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        itemAdapter.clear();
        ArrayList<Track> tracks = playlist.getTracks();
        for (int i = 0; i < tracks.size(); i++) {
            itemAdapter.add(tracks.get(i));
        }
    }

    /**
     * Adds after the existing tracks, so earlier positions, and any index already passed to the
     * callback, still refer to the same tracks.
     */
    public void appendItems(ArrayList<Track> tracks) {
        for (int i = 0; i < tracks.size(); i++) {
            itemAdapter.add(tracks.get(i));
        }
    }

    /**
     * Same alignment as the section grid: the focused row is kept 30 dp from the top, and up
     * presses in the first row are handed to the callback.
     */
    public class PlaylistGridPresenter extends HTCustomVerticalGridPresenter {

        public PlaylistGridPresenter(int focusZoomFactor, boolean useFocusDimmer) {
            super(focusZoomFactor, useFocusDimmer);
        }

        @Override
        protected void initializeGridViewHolder(VerticalGridPresenter.ViewHolder vh) {
            super.initializeGridViewHolder(vh);
            VerticalGridView gridView = vh.getGridView();
            int windowAlignOffset = (int) DisplayUtils.dpToPx(30, getActivity());
            if (gridView != null) {
                gridView.setItemAlignmentOffset(0);
                gridView.setItemAlignmentOffsetPercent(VerticalGridView.ITEM_ALIGN_OFFSET_PERCENT_DISABLED);
                gridView.setItemAlignmentOffsetWithPadding(true);
                gridView.setWindowAlignmentOffset(windowAlignOffset);
                gridView.setWindowAlignmentOffsetPercent(VerticalGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED);
                gridView.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_NO_EDGE);
                setOnUnhandledKeyListener(new OnUnhandledKeyListener() {
                    @Override
                    public boolean onUnhandledKey(KeyEvent event) {
                        // Pressing up while in the first row hands focus back to the callback
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                                // Uses the computed column count: with 4 columns, indices 0 to 3
                                // form the first row and send up to onTopEdge.
                                if (selectedIndex < columns) {
                                    if (callback != null) {
                                        callback.onTopEdge();
                                        return true;
                                    }
                                }
                            }
                        }
                        // Keys that were not acted on are reported as not consumed.
                        return false;
                    }
                });
            }
        }
    }

    /**
     * onPlayIndex receives a grid position; onTopEdge is called when the user presses up from the
     * first row.
     */
    public interface PlaylistCallback {
        void onPlayIndex(int index);

        void onTopEdge();
    }
}
