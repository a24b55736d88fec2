/*
 * Shows a three-column grid of Episode cards belonging to one Movie2 section. A click runs a chain
 * of login, premium, subscription and purchase checks, then either opens the track or shows a
 * dialog explaining why it cannot. Selecting a card records its index in the section's track list.
 * A key listener on the grid reads that index and, when up is pressed in the first row, hands
 * focus to the TopEdgeListener. showSection fills the grid and sets the section that the click
 * checks read, so it must run before any card can be clicked.
 */
package tv.com.bravinex.herotalkies.fragment;

import android.graphics.Color;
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
import android.view.KeyEvent;

import base.com.bravinex.herotalkies.model.Episode;
import base.com.bravinex.herotalkies.model.Movie2;
import base.com.bravinex.herotalkies.HerotalkiesSdk;

import com.bravinex.herotalkies.DialogHelper;
import com.bravinex.herotalkies.component.DisplayUtils;

import java.util.ArrayList;

import tv.com.bravinex.herotalkies.activity.ActivityLauncher;
import tv.com.bravinex.herotalkies.presenter.SongCardPresenter;

public class TVBrowseVideoSubContentActivityFragment extends VerticalGridSupportFragment {

    private ArrayObjectAdapter itemAdapter;
    private Movie2 section;
    /**
     * Used both as the grid's column count and as the first-row bound in the up-key check, so the
     * two stay in step.
     */
    private int columns = 3;
    /**
     * Index of the selected episode in section.getTracks(); -1 if the episode is not in that list.
     */
    int selectedIndex = 0;
    private TopEdgeListener topEdgeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No focus zoom and no focus dimmer; shadows are also turned off below.
        ColumnGridPresenter gridPresenter = new ColumnGridPresenter(0, false);
        gridPresenter.setNumberOfColumns(columns);
        gridPresenter.enableChildRoundedCorners(true);
        gridPresenter.setShadowEnabled(false);
        setGridPresenter(gridPresenter);
        SongCardPresenter sectionDetailPresenter = new SongCardPresenter(getActivity());
        itemAdapter = new ArrayObjectAdapter(sectionDetailPresenter);
        setAdapter(itemAdapter);
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                handleClick(itemViewHolder, item, rowViewHolder, (Row) row);
            }

            public void handleClick(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                Episode track = (Episode) item;
                // Not logged in shows the login dialog. A premium user plays if subscribed or if
                // the section is purchased; otherwise a basic plan gets the upgrade dialog and others
                // get not-authorized. A non-premium user plays only purchased sections and otherwise
                // gets the no-subscription dialog.
                if (HerotalkiesSdk.isLoggedIn()) {
                    HerotalkiesSdk.getCurrentUser().userType.toLowerCase();
                    if (HerotalkiesSdk.isPremium()) {
                        if (HerotalkiesSdk.getCurrentUser().subscribed || section.isPurchased()) {
                            // Opens the episode by its numeric id, passed as text, together with
                            // its display name.
                            ActivityLauncher.openTracks(getActivity(), String.valueOf(track.getId()), track.getName());
                        } else {
                            if (HerotalkiesSdk.getInstance().isBasicPlan()) {
                                DialogHelper.showUpgradePlanDialog(getActivity());
                            } else {
                                DialogHelper.showUserNotAuthorizedDialog(getActivity());
                            }
                        }
                    } else {
                        if (section.isPurchased()) {
                            ActivityLauncher.openTracks(getActivity(), String.valueOf(track.getId()), track.getName());
                        } else {
                            // Non-premium users can only play sections they have purchased; a
                            // subscription flag is not checked on this path.
                            DialogHelper.showNoSubscriptionDialog(getActivity());
                        }
                    }
                } else {
                    DialogHelper.showLoginRequiredDialog(getActivity());
                }
            }
        });
        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                handleSelect(itemViewHolder, item, rowViewHolder, (Row) row);
            }

            public void handleSelect(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                // Ignores selection events that carry no Episode, such as those with a null item.
                if (itemAdapter == null || !(item instanceof Episode)) {
                    return;
                }
                Episode track = (Episode) item;
                // This matches the grid position because showSection adds tracks in list order.
                selectedIndex = section.getTracks().indexOf(track);

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            // Applied on every resume, once the fragment's view exists, so the background is set
            // again each time the fragment returns.
            getView().setBackgroundColor(Color.parseColor("#111111"));
        }
    }

    /**
     * Replaces all grid items. It must run before any click, because click handling reads
     * section.isPurchased().
     */
    public void showSection(Movie2 section) {
        ArrayList<Episode> tracks = section.getTracks();
        this.section = section;
        // Clearing first means a second call replaces the grid rather than adding to it.
        itemAdapter.clear();
        for (int i = 0; i < tracks.size(); i++) {
            itemAdapter.add(tracks.get(i));
        }
    }

    /**
     * Pins the focused row at a fixed distance from the top and watches for up presses on the
     * first row.
     */
    public class ColumnGridPresenter extends HTCustomVerticalGridPresenter {

        public ColumnGridPresenter(int focusZoomFactor, boolean useFocusDimmer) {
            super(focusZoomFactor, useFocusDimmer);
        }

        @Override
        protected void initializeGridViewHolder(VerticalGridPresenter.ViewHolder vh) {
            super.initializeGridViewHolder(vh);
            VerticalGridView gridView = vh.getGridView();
            // 30 dp converted to pixels becomes the fixed distance of the focused row from the top
            // of the window.
            int windowAlignOffset = (int) DisplayUtils.dpToPx(30, getActivity());
            if (gridView != null) {
                gridView.setItemAlignmentOffset(0);
                // With the percentage disabled, only the pixel offset of 0 applies, measured from
                // the item's top including padding.
                gridView.setItemAlignmentOffsetPercent(VerticalGridView.ITEM_ALIGN_OFFSET_PERCENT_DISABLED);
                gridView.setItemAlignmentOffsetWithPadding(true);
                gridView.setWindowAlignmentOffset(windowAlignOffset);
                gridView.setWindowAlignmentOffsetPercent(VerticalGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED);
                // NO_EDGE keeps the focused row at the 30 dp offset even at the start or end of
                // the grid, instead of letting it settle against an edge.
                gridView.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_NO_EDGE);
                setOnUnhandledKeyListener(new OnUnhandledKeyListener() {
                    @Override
                    public boolean onUnhandledKey(KeyEvent event) {
                        // Pressing up while in the first row hands focus back to the listener
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                                // With 3 columns, indices 0 to 2 are the first row, so up from
                                // index 2 reaches the listener and up from index 3 moves within
                                // the grid.
                                if (selectedIndex < columns) {
                                    if (topEdgeListener != null) {
                                        topEdgeListener.onTopEdge();
                                        // Consuming the key stops the grid from also acting on the
                                        // up press.
                                        return true;
                                    }
                                }
                            }
                        }
                        // Keys that were not acted on are left for the default handling.
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Told when the user presses up from the first row, so focus can move to content above the
     * grid.
     */
    public interface TopEdgeListener {
        void onTopEdge();
    }

    public void setTopEdgeListener(TopEdgeListener topEdgeListener) {
        this.topEdgeListener = topEdgeListener;
    }
}
