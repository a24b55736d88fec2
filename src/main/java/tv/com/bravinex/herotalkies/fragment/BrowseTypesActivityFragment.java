/*
 * A three-column leanback grid of Category cards, where clicking a card opens the screen that
 * matches its section and kind. setTypes can be called before or after onCreate. The list is held
 * in a field, and setupGrid loads it once the adapter exists, which covers either order. Selecting
 * an item, as opposed to clicking it, triggers no action.
 */
package tv.com.bravinex.herotalkies.fragment;

import android.os.Bundle;
import android.support.v17.leanback.app.VerticalGridSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.support.v17.leanback.widget.VerticalGridView;
import android.util.Log;

import base.com.bravinex.herotalkies.model.Category;

import java.util.ArrayList;

import tv.com.bravinex.herotalkies.activity.ActivityLauncher;
import tv.com.bravinex.herotalkies.presenter.BrowseCardPresenter;

public class BrowseTypesActivityFragment extends VerticalGridSupportFragment {

    private static final String logTag = BrowseTypesActivityFragment.class.getSimpleName();
    /**
     * Stays null until setTypes is called. It keeps types that arrive before onCreate so setupGrid
     * can load them.
     */
    private ArrayList<Category> browseTypes = null;
    private ArrayObjectAdapter typesAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(logTag, "onCreate");
        super.onCreate(savedInstanceState);

        setupGrid();
    }

    private void setupGrid() {
        // Focus zoom factor 0 with the focus dimmer on, using the grid subclass below that adds
        // top padding.
        final PaddedGridPresenter gridPresenter = new PaddedGridPresenter(0, true);
        gridPresenter.setNumberOfColumns(3);
        gridPresenter.enableChildRoundedCorners(true);
        gridPresenter.setShadowEnabled(false);

        setGridPresenter(gridPresenter);

        typesAdapter = new ArrayObjectAdapter(new BrowseCardPresenter(getActivity()));
        setAdapter(typesAdapter);

        // Replays types that were given before the adapter existed.
        if (browseTypes != null) {
            setTypes(browseTypes);
        }

        setupListeners();
    }

    /**
     * Always stores the list. The adapter is refilled only if it already exists: it is cleared and
     * then each category is added in order, with duplicates kept. The list must be non-null once
     * the adapter exists, because its size is read.
     */
    public void setTypes(ArrayList<Category> sections) {
        browseTypes = sections;
        if (typesAdapter != null) {
            typesAdapter.clear();
            for (int i = 0; i < browseTypes.size(); i++) {
                typesAdapter.add(browseTypes.get(i));
            }
        }
    }

    private void setupListeners() {
        setOnItemViewClickedListener(new ItemClickedListener());
        setOnItemViewSelectedListener(new ItemSelectedListener());
    }

    public class PaddedGridPresenter extends VerticalGridPresenter {
        public PaddedGridPresenter(int focusZoomFactor, boolean useFocusDimmer) {
            super(focusZoomFactor, useFocusDimmer);
        }

        @Override
        protected void initializeGridViewHolder(ViewHolder vh) {
            super.initializeGridViewHolder(vh);
            final VerticalGridView gridView = vh.getGridView();
            // Keeps the left, right and bottom padding and sets the top to 150 raw pixels, not dp.
            gridView.setPadding(gridView.getPaddingLeft(), 150, gridView.getPaddingRight(),
                    gridView.getPaddingBottom());
        }
    }

    private final class ItemClickedListener implements OnItemViewClickedListener {

        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            onRowClicked(itemViewHolder, item, rowViewHolder, (Row) row);
        }

        public void onRowClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                 RowPresenter.ViewHolder rowViewHolder, Row row) {
            final Category type = (Category) item;

            // The "Playlists" section is checked before the kind and takes precedence over it.
            // getSection must not return null here.
            if (type.getSection().equals("Playlists")) {
                ActivityLauncher.openPlaylists(getActivity());
            } else {
                // A Java switch on a null string throws, so getKind must be non-null. Kinds other
                // than these two cases do nothing. "Main Content" opens my lists filtered by the
                // section name, and "Sub Content" passes the whole Category on.
                switch (type.getKind()) {
                    case "Main Content":
                        ActivityLauncher.openMyListsByType(getActivity(), type.getSection());
                        break;
                    case "Sub Content":
                        ActivityLauncher.openBrowseSubContent(getActivity(), type);
                        break;
                }
            }
        }
    }

    private final class ItemSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            onRowSelected(itemViewHolder, item, rowViewHolder, (Row) row);
        }

        /**
         * Left empty, so focus changes have no effect.
         */
        public void onRowSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
        }
    }
}
