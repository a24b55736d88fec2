/*
 * Immutable paging details for one result page; TrackList copies its total and hasMore into its
 * own state after a browse search.
 */
package base.com.bravinex.herotalkies.model;

public class PageInfo {
    public final boolean hasMore;
    public final Category category;
    public final int offset;
    public final int limit;
    public final int total;

    public PageInfo(Category category, int offset, int limit, int total, boolean hasMore) {
        this.category = category;
        this.offset = offset;
        this.limit = limit;
        this.total = total;
        this.hasMore = hasMore;
    }
}
