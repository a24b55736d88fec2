package android.support.v17.leanback.widget;

/**
 * The app's VerticalGridPresenter. It hands an unhandled-key listener on to the grid view that it
 * creates, so a grid screen can act on keys that the grid leaves alone (such as up in the first
 * row, where the grid has nothing above to move the focus to).
 */
public class HTCustomVerticalGridPresenter extends VerticalGridPresenter {

    private VerticalGridView gridView;
    private OnUnhandledKeyListener onUnhandledKeyListener;

    public HTCustomVerticalGridPresenter(int focusZoomFactor, boolean useFocusDimmer) {
        super(focusZoomFactor, useFocusDimmer);
    }

    @Override
    protected void initializeGridViewHolder(ViewHolder vh) {
        super.initializeGridViewHolder(vh);
        gridView = vh.getGridView();
        if (gridView != null) {
            gridView.setOnUnhandledKeyListener(onUnhandledKeyListener);
        }
    }

    /**
     * Sets the listener on the grid view created last, and on every grid view created later.
     */
    public void setOnUnhandledKeyListener(OnUnhandledKeyListener listener) {
        onUnhandledKeyListener = listener;
        if (gridView != null) {
            gridView.setOnUnhandledKeyListener(listener);
        }
    }

    /**
     * Receives the key events that the grid view did not handle; returns true when consumed.
     */
    public interface OnUnhandledKeyListener extends BaseGridView.OnUnhandledKeyListener {
    }
}
