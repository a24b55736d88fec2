/*
 * Draws the header row of a movie detail screen and hosts a horizontal grid of actions beneath it.
 * createRowViewHolder builds a ViewHolder whose bound views show the movie's title, quality,
 * captions, sound, genres, duration, year, rating and synopsis. Its grid shows the items of the
 * adapter passed to setAdapter, bridged by ItemBridge. Every bind re-reads that adapter, so a
 * change made with setAdapter appears at the next bind. Focus and clicks on actions go to the
 * row's Leanback listeners and to the optional ItemListener; focus on the rating, genre and year
 * views goes to the DetailListener.
 */
package tv.com.bravinex.herotalkies.presenter;

import android.content.Context;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnChildSelectedListener;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import base.com.bravinex.herotalkies.model.Movie;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.DisplayUtils;

import tv.com.bravinex.herotalkies.fragment.TVMovieInnerDetailFragment;

public class MovieDetailPageHeaderPresenter extends RowPresenter {

    /*
        Listener to be notified when item is selected or clicked.
     */
    public interface ItemListener {
        /**
         * Called with the action item whose view gains focus, but only when the row also has an
         * item-selected listener (see ItemBridge.onBind).
         */
        void onItemFocused(Object item);

        /**
         * Called with the action item on click, after the row's own click listener if one is set.
         */
        void onItemClicked3(Object item);
    }

    /**
     * Shared by every holder's ItemBridge; it may be null, and every call site checks for that.
     */
    private ItemListener listener;
    /**
     * Action items for the grid; each holder reads it on bind through refreshActions.
     */
    private ObjectAdapter adapter;

    /**
     * Null until setDetailListener is called; notifyDetailFocus skips the call while it is null.
     */
    private TVMovieInnerDetailFragment.DetailListener detailListener = null;

    /**
     * @param listener the listener to set
     */
    public void setItemListener(ItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected ViewHolder createRowViewHolder(ViewGroup parent) {
        return createHeaderViewHolder(parent);
    }

    public final ObjectAdapter getAdapter() {
        return adapter;
    }

    public final void setAdapter(ObjectAdapter adapter) {
        // Only reassigns the field; holders already bound keep the old items until they are bound
        // again.
        if (adapter != this.adapter) {
            this.adapter = adapter;
        }
    }


    /**
     * bridgeAdapter is still null while the ViewHolder constructor runs; the grid receives the
     * bridge when setActionAdapter runs during binding.
     */
    protected ViewHolder createHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_movie_detail_page_header_presenter, null);

        ViewHolder viewHolder = new ViewHolder(view);

        viewHolder.bridgeAdapter = new ItemBridge(viewHolder);

        return viewHolder;
    }


    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);
        final ViewHolder vh = (ViewHolder) holder;
        // Points the action grid at the presenter's current adapter before the movie fields are
        // filled.
        vh.refreshActions();

        // The row item must be a TVMovieInnerDetailFragment.DetailRow; any other type throws
        // ClassCastException.
        final Movie movie = ((TVMovieInnerDetailFragment.DetailRow) item).detail;

        vh.tv_tvTitle.setText(movie.getName());

        // The quality label is always shown and reads either "HD" or "SD".
        if (movie.getHd()) {
            vh.tvhd.setText("HD");
        } else {
            vh.tvhd.setText("SD");
        }
            vh.tvhd.setVisibility(View.VISIBLE);

        // The rating string is parsed as a float, so "3.5" gives three and a half stars; a null or
        // non-numeric rating throws here.
        vh.ratingBar.setRating(Float.parseFloat(movie.getRating()));
        vh.ratingBar.setVisibility(View.VISIBLE);

        // Focus on the rating wrapper, the genre chips and the year all reports through
        // notifyDetailFocus. Each bind replaces these listeners, so rebinding does not stack them.
        vh.tv_movie_inner_ratingBar_linlay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    notifyDetailFocus();
            }
        });

        if (movie.getCc())
            vh.tvcc.setVisibility(View.VISIBLE);
        else
            vh.tvcc.setVisibility(View.GONE);

        // Only "2.1" (in any case) hides the sound badge; every other value is shown as "5.1", and
        // a null channel throws.
        if (movie.getAudioChannel().equalsIgnoreCase("2.1")) {
            vh.tvSound.setText("2.1");
            vh.tvSound.setVisibility(View.GONE);
        } else {
            vh.tvSound.setText("5.1");
            vh.tvSound.setVisibility(View.VISIBLE);
        }


        // Genres must be separated by a comma and a space: "Action, Drama" yields two chips, but
        // "Action,Drama" yields one chip holding the whole text, and an empty string yields one
        // empty chip.
        String[] genreList = movie.getGenres().split(", ");
        // Clearing first keeps chips from a previously bound movie from piling up when the holder
        // is recycled.
        vh.tv_tvGenreLinLay.removeAllViews();
        for (int c = 0; c < genreList.length; c++) {
            LayoutInflater vi = (LayoutInflater) vh.tv_tvGenreLinLay.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View inflatedView = vi.inflate(R.layout.tv_textview_genre, null);
            TextView newTextGenre = (TextView) inflatedView.findViewById(R.id.tv_genre_dynamic);
            newTextGenre.setText(genreList[c]);
            newTextGenre.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        notifyDetailFocus();
                }
            });
            // Each chip wraps its text and has a 20px end margin; the value is in raw pixels, not
            // dp.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMarginEnd(20);
            inflatedView.setLayoutParams(layoutParams);
            vh.tv_tvGenreLinLay.addView(inflatedView);
        }


        vh.tv_tvDuration.setText(DisplayUtils.formatMinutes(movie.getDuration()));

        vh.tv_tvYear.setText(movie.getReleaseYear());
        vh.tv_tvYear.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    notifyDetailFocus();
            }
        });

        vh.tvStory.setText(movie.getSynopsis());
    }

    /**
     * Fires onDetailSelected only when a listener has been set.
     */
    private void notifyDetailFocus() {
        if (detailListener != null)
            detailListener.onDetailSelected();
    }

    @Override
    protected void onUnbindRowViewHolder(RowPresenter.ViewHolder holder) {
        super.onUnbindRowViewHolder(holder);
        ((ViewHolder) holder).release();
    }


    /**
     * Holds the bound header views and the action grid with its bridge adapter. itemCount caches
     * the bridge's item count from the last setActionAdapter call, and updateEdges uses it to find
     * the last action.
     */
    public class ViewHolder extends RowPresenter.ViewHolder {

        @BindView(R.id.tv_tvTitle)
        TextView tv_tvTitle;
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
        @BindView(R.id.tv_movie_inner_ratingBar_linlay)
        LinearLayout tv_movie_inner_ratingBar_linlay;
        @BindView(R.id.tvStory)
        TextView tvStory;

        ItemBridgeAdapter bridgeAdapter;
        int itemCount;
        private final HorizontalGridView actionsGrid;


        /**
         * ItemBridge.onAttachedToWindow adds this listener to each action view, and
         * onDetachedFromWindow removes it.
         */
        final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateEdges(false);
            }
        };


        // When focus is triggered on any of the actions, propagate this up, along with the currently
        // focused view, so that the listener can perform its role.
        final OnChildSelectedListener childSelectedListener = new OnChildSelectedListener() {
            @Override
            public void onChildSelected(ViewGroup grid, View view, int position, long id) {
                dispatchItemSelected(view);
            }
        };

        /**
         * Runs updateEdges after each scroll step of the action grid.
         */
        final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                updateEdges(true);
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {

            }
        };


        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);

            // The grid is found by hand rather than bound with ButterKnife; its item margin of 30
            // is in pixels.
            actionsGrid = (HorizontalGridView) v.findViewById(R.id.details_overview_actions);

            actionsGrid.setHasOverlappingRendering(false);
            actionsGrid.setOnScrollListener(scrollListener);
            actionsGrid.setAdapter(bridgeAdapter);
            actionsGrid.setOnChildSelectedListener(childSelectedListener);

            actionsGrid.setItemMargin(30);
        }

        /**
         * Setting the bridge on the grid again after changing its data ensures the grid holds it,
         * even though the constructor passed null. itemCount is read right after, so it reflects
         * the adapter at bind time.
         */
        void setActionAdapter(ObjectAdapter adapter) {
            bridgeAdapter.setAdapter(adapter);
            actionsGrid.setAdapter(bridgeAdapter);
            itemCount = bridgeAdapter.getItemCount();
        }

        void refreshActions() {
            setActionAdapter(getAdapter());
        }

        void release() {

        }

        /**
         * Reports the selected action only while the row itself is selected. The holder is taken
         * from the given child, or from the grid's selected position when the child is null. If
         * neither yields a holder, listeners receive a null item and a null view holder along with
         * this row.
         */
        void dispatchItemSelected(View child) {
            if (isSelected()) {
                ItemBridgeAdapter.ViewHolder bridgeVh = (ItemBridgeAdapter.ViewHolder) (child != null
                        ? actionsGrid.getChildViewHolder(child)
                        : actionsGrid.findViewHolderForPosition(actionsGrid.getSelectedPosition()));
                if (bridgeVh == null) {
                    if (getOnItemViewSelectedListener() != null) {
                        getOnItemViewSelectedListener().onItemSelected(null, null,
                                this, getRow());
                    }
                } else {
                    if (getOnItemViewSelectedListener() != null) {
                        getOnItemViewSelectedListener().onItemSelected(bridgeVh.getViewHolder(),
                                bridgeVh.getItem(), this, getRow());
                    }
                }
            }
        }


        // The edge checks below have no effect on the layout.
        private void updateEdges(boolean removeChangeListener) {
            RecyclerView.ViewHolder gridChild2 = actionsGrid.findViewHolderForPosition(itemCount - 1);
            if (gridChild2 != null && gridChild2.itemView.getRight() > actionsGrid.getWidth()) {
            }
            RecyclerView.ViewHolder gridChild1 = actionsGrid.findViewHolderForPosition(0);
            if (gridChild1 != null && gridChild1.itemView.getLeft() < 0) {
            }
        }
    }


    /**
     * Wires each action view to the row holder's listeners as the grid binds it. Listener presence
     * is checked at bind time, so a listener set after an item is bound applies only once that
     * item is bound again.
     */
    class ItemBridge extends ItemBridgeAdapter {
        MovieDetailPageHeaderPresenter.ViewHolder holder;

        ItemBridge(MovieDetailPageHeaderPresenter.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onBind(final ItemBridgeAdapter.ViewHolder itemViewHolder) {
            // The focus listener is installed only if the row has an item-selected listener;
            // onItemFocused is nested inside the same check, so an ItemListener alone never gets
            // focus callbacks.
            if (holder.getOnItemViewSelectedListener() != null) {
                itemViewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            if (holder.getOnItemViewSelectedListener() != null) {
                                holder.getOnItemViewSelectedListener().onItemSelected(
                                        itemViewHolder.getViewHolder(), itemViewHolder.getItem(),
                                        holder, holder.getRow());

                                if (listener != null) {
                                    listener.onItemFocused(itemViewHolder.getItem());
                                }
                            }
                        }
                    }
                });
            }

            // The click listener is set through the item's presenter when either listener exists;
            // onClick checks each one again, so either may be null at click time.
            if (holder.getOnItemViewClickedListener() != null || listener != null) {
                itemViewHolder.getPresenter().setOnClickListener(itemViewHolder.getViewHolder(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (holder.getOnItemViewClickedListener() != null) {
                                    holder.getOnItemViewClickedListener().onItemClicked(
                                            itemViewHolder.getViewHolder(), itemViewHolder.getItem(),
                                            holder, holder.getRow());
                                }

                                if (listener != null) {
                                    listener.onItemClicked3(itemViewHolder.getItem());
                                }
                            }
                        });
            }
        }

        @Override
        public void onUnbind(final ItemBridgeAdapter.ViewHolder itemViewHolder) {
            // Clears the click listener, with the condition checked again at unbind time, so a
            // recycled view does not fire for its old item.
            if (holder.getOnItemViewClickedListener() != null || listener != null) {
                itemViewHolder.getPresenter().setOnClickListener(itemViewHolder.getViewHolder(),
                        null);
            }
        }

        @Override
        public void onAttachedToWindow(final ItemBridgeAdapter.ViewHolder itemViewHolder) {
            // Removing before adding keeps the shared layout listener from being registered twice
            // on a view that is attached more than once.
            itemViewHolder.itemView.removeOnLayoutChangeListener(holder.layoutChangeListener);
            itemViewHolder.itemView.addOnLayoutChangeListener(holder.layoutChangeListener);
        }

        @Override
        public void onDetachedFromWindow(final ItemBridgeAdapter.ViewHolder itemViewHolder) {
            itemViewHolder.itemView.removeOnLayoutChangeListener(holder.layoutChangeListener);
            holder.updateEdges(false);
        }
    }

    /**
     * Pass null to stop focus reports from the rating, genre and year views.
     */
    public void setDetailListener(TVMovieInnerDetailFragment.DetailListener detailListener) {
        this.detailListener = detailListener;
    }
}
