/*
 * Scroll listener that calls onLoadMore with an increasing page number once the last visible item
 * gets within threshold items of the end of the list. The loading flag blocks further requests
 * until the item count grows past the count recorded at the last load. A shrinking count restarts
 * paging from page 0.
 */
package com.bravinex.herotalkies.component;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    /**
     * This is how many items from the end loading starts. The grid constructor multiplies it by
     * the span count, so 3 spans give 15.
     */
    private int threshold = 5;
    private int currentPage = 0;
    // The total number of items in the dataset after the last load
    private int previousTotal = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    // Sets the starting page index
    private int currentFirstItem = 0;

    RecyclerView.LayoutManager layoutManager;

    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        this.threshold *= layoutManager.getSpanCount();
    }

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public EndlessScrollListener(LinearLayoutManager layoutManager, int threshold) {
        this.layoutManager = layoutManager;
        this.threshold = threshold;
    }

    /**
     * Resynchronises with the adapter after an outside data change: paging restarts and the
     * current count becomes the baseline. An empty list stays in the loading state, so its first
     * growth is treated as data arriving.
     */
    public void reset() {
        int totalItemCount = layoutManager.getItemCount();
        currentPage = currentFirstItem;
        previousTotal = totalItemCount;
        if(totalItemCount == 0)
            loading = true;
        else
            loading = false;
    }

    /**
     * Returns the largest of the per-span last positions; an empty array gives 0.
     */
    public int getMaxPosition(int[] positions){
        int maxPos = 0;
        for(int i=0; i<positions.length; i++){
            if(i==0) maxPos = positions[i];
            else{
                if(positions[i] > maxPos) maxPos = positions[i];
            }
        }
        return maxPos;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItem = 0;

        if (layoutManager instanceof StaggeredGridLayoutManager)
            lastVisibleItem = getMaxPosition(((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null));
        else if (layoutManager instanceof LinearLayoutManager)
            lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        else if (layoutManager instanceof GridLayoutManager)
            lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();

        if(totalItemCount < previousTotal) {
            this.currentPage = this.currentFirstItem;
            this.previousTotal = totalItemCount;
            if(totalItemCount == 0) loading = true;
        }
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }


        // For example, with threshold 5 and 20 items, a last visible position of 15 gives 20,
        // which is not above 20, so nothing loads; 16 gives 21 and requests the next page. loading
        // is set after the call, so requests stay blocked until new items arrive.
        if (!loading && (lastVisibleItem + threshold) > totalItemCount) {
            // End has been reached
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }
    }

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int page, int totalItemsCount);
}
