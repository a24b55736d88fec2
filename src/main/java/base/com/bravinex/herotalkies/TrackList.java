/*
 * Holds an ordered list of playable content items with a current position, and can grow that list
 * page by page from the data store. The factory methods seed a list, and setSearch supplies the
 * query and category that search mode needs. load then fetches the next page according to mode:
 * playlist pages in mode 1, browse search in mode 3, and in mode 2 it reports that nothing was
 * loaded. The loading flag and the two request fields are shared between load and cancelPending.
 * The list survives parceling without its in-flight requests.
 */
package base.com.bravinex.herotalkies;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.Request;

import java.util.ArrayList;

import base.com.bravinex.herotalkies.model.Category;
import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.PageInfo;
import base.com.bravinex.herotalkies.model.Track;

/**
 * * holds track list and the current position, currently playing song .
 */

public class TrackList implements Parcelable {

    /**
     * Index into tracks of the current item; getCurrentTrack relies on it being within the list's
     * bounds.
     */
    int position = 0;
    int contentId;
    int page = 0;
    /**
     * Count reported by the last loaded page; load passes it along with the next request.
     */
    int total = 0;
    boolean hasMore = false;
    /**
     * True from the moment load dispatches a request until its result or error arrives; while it
     * is set, further load calls return false at once.
     */
    boolean loading = false;
    Category category;
    String query;
    /**
     * Selects how load fetches more items: 1 fetches playlist pages, 2 fetches nothing, 3 runs a
     * browse search.
     */
    public int mode;
    ArrayList<ContentItem> tracks = new ArrayList<>();
    String title;
    /**
     * In-flight requests, kept so cancelPending can stop them; neither is written to the parcel.
     */
    com.algolia.search.saas.Request searchRequest = null;
    Request pageRequest = null;

    private TrackList() {
    }

    /**
     * Stores the given list itself, not a copy, so items that load appends later show up in the
     * caller's list. hasMore stays false, so load reports false until it is set.
     */
    public static TrackList ofTracks(int position, ArrayList<ContentItem> tracks, int mode) {
        TrackList trackList = new TrackList();
        trackList.position = position;
        trackList.tracks = tracks;
        trackList.mode = mode;
        return trackList;
    }

    /**
     * Seeds a list that already holds one page; hasMore decides whether load will fetch another,
     * and total is passed with that fetch.
     */
    public static TrackList ofPage(int contentId, int position, int page, int total, boolean hasMore,
                                   ArrayList<ContentItem> tracks, int mode) {
        TrackList trackList = new TrackList();
        trackList.contentId = contentId;
        trackList.position = position;
        trackList.page = page;
        trackList.total = total;
        trackList.hasMore = hasMore;
        trackList.tracks = tracks;
        trackList.mode = mode;
        return trackList;
    }

    public static TrackList ofSnapshot(int contentId, int position, int page, int total, boolean hasMore,
                                   ArrayList<ContentItem> tracks, int mode) {
        TrackList trackList = new TrackList();
        trackList.contentId = contentId;
        trackList.position = position;
        trackList.page = page;
        trackList.total = total;
        trackList.hasMore = hasMore;
        trackList.tracks = tracks;
        trackList.mode = mode;
        return trackList;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other. Both request fields start null.
     */
    protected TrackList(Parcel in) {
        position = in.readInt();
        contentId = in.readInt();
        page = in.readInt();
        total = in.readInt();
        hasMore = in.readByte() != 0;
        in.readByte(); // no request survives parceling, so loading starts false
        mode = in.readInt();
        tracks = in.createTypedArrayList(ContentItem.CREATOR);
        query = in.readString();
        category = in.readParcelable(Category.class.getClassLoader());
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeInt(contentId);
        dest.writeInt(page);
        dest.writeInt(total);
        dest.writeByte((byte) (hasMore ? 1 : 0));
        dest.writeByte((byte) (loading ? 1 : 0));
        dest.writeInt(mode);
        // Writes each item with its own Parcelable writer; the constructor reads them back through
        // ContentItem.CREATOR.
        dest.writeTypedList(tracks);
        dest.writeString(query);
        dest.writeParcelable(category, flags);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrackList> CREATOR = new Creator<TrackList>() {
        @Override
        public TrackList createFromParcel(Parcel in) {
            return new TrackList(in);
        }

        @Override
        public TrackList[] newArray(int size) {
            return new TrackList[size];
        }
    };

    /**
     * Query and category used by mode 3 loads; both are also parceled, so a restored list can keep
     * searching.
     */
    public void setSearch(String query, Category category) {
        this.query = query;
        this.category = category;
    }

    public boolean isSingleMode() {
        return mode == 1;
    }

    /**
     * Cancels whichever request is still in flight and clears loading. A request that already
     * finished or was cancelled stays in its field, and loading is not touched for it.
     */
    public void cancelPending() {
        if (searchRequest != null &&
                !searchRequest.isFinished() &&
                !searchRequest.isCancelled()) {
            searchRequest.cancel();
            searchRequest = null;
            loading = false;
        }

        if (pageRequest != null &&
                !pageRequest.hasHadResponseDelivered() &&
                !pageRequest.isCanceled()) {
            pageRequest.cancel();
            pageRequest = null;
            loading = false;
        }
    }

    public interface LoadCallback{
        void onResult(boolean loaded);
    }

    // Loads the next page of tracks; reports false when nothing more can be loaded.
    public void load(final LoadCallback callback) {
        // Guard so that a list with nothing left, or one already fetching, never starts a second
        // request; the caller still gets a callback, with false.
        if (!hasMore || loading) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        // Set before dispatch, so a call made before the response arrives is turned away by the
        // guard above.
        loading = true;
        switch (mode) {
            case 1:
                pageRequest = HerotalkiesSdk.getInstance()
                        .dataStore.fetchPlaylistsPage(contentId + "", total + "",
                        new Callbacks.PlaylistPageCallback() {
                            @Override
                            public void onTracks(ArrayList<Track> tracks, String categoryName,
                                          String contentName, String total, boolean hasMore) {
                                loading = false;

                                // The server sends the total as text; a non-numeric value throws
                                // NumberFormatException inside the callback.
                                TrackList.this.total = Integer.valueOf(total);
                                TrackList.this.hasMore = hasMore;

                                // Each track becomes a ContentItem appended after the existing
                                // items, so position stays valid for the items already there.
                                for (int i = 0; i < tracks.size(); i++) {
                                    Track song = tracks.get(i);
                                    // Duration is whole seconds and must parse as an integer: 125
                                    // gives "2:05 min", 120 gives "2 min", 45 gives "45 sec",
                                    // and 0 gives "0 sec".
                                    int s = Integer.valueOf(song.getDuration());
                                    int m = s / 60;
                                    s = s % 60;
                                    String dur = "";
                                    if (m > 0) {
                                        dur += m;
                                        if (s > 0) {
                                            dur += ":" + (s < 10 ? "0" : "") + s;
                                        }
                                        dur += " min";
                                    } else {
                                        dur += s;
                                        dur += " sec";
                                    }

                                    // The track id must parse as an integer.
                                    ContentItem content = new ContentItem(
                                            Integer.valueOf(tracks.get(i).getId()), "tracks/", song.getOverlayUrl()
                                    );
                                    content.setLabelsWithDetail(tracks.get(i).getName(), song.getContentName(), dur, song.getYear());
                                    TrackList.this.tracks.add(content);
                                }

                                loading = false;
                                if (callback != null) {
                                    callback.onResult(true);
                                }
                            }
                        },
                        new ErrorListener() {
                            @Override
                            public void onError(HerotalkiesError error) {
                                loading = false;
                                if (callback != null) {
                                    callback.onResult(false);
                                }
                            }
                        });
                // The request is stored in pageRequest before it is queued on the SDK's shared
                // Volley queue, so cancelPending can reach it.
                HerotalkiesSdk.getInstance().requestQueue.add(pageRequest);
                break;

            case 3:
                searchRequest = HerotalkiesSdk.getInstance()
                        .dataStore.searchByBrowseType(query, category, total,
                        new Callbacks.BrowseSearchCallback() {
                            @Override
                            public void onBrowseResults(ArrayList<Movie> result, PageInfo pageInfo) {
                                // Paging state comes from this result's PageInfo and replaces the
                                // earlier values.
                                hasMore = pageInfo.hasMore;
                                total = pageInfo.total;

                                loading = false;

                                for (int i = 0; i < result.size(); i++) {
                                    ContentItem content = new ContentItem(
                                            Integer.valueOf(result.get(i).getObjectId()),
                                            "tracks/", result.get(i).getOverlayUrl());
                                    // Search hits carry only a name label; the detail labels are
                                    // left null.
                                    content.setLabelsWithDetail(result.get(i).getName(), null, null, null);
                                    tracks.add(content);
                                }
                                loading = false;
                                if (callback != null) {
                                    callback.onResult(true);
                                }
                            }
                        },
                        new ErrorListener() {
                            @Override
                            public void onError(HerotalkiesError error) {
                                loading = false;
                                if (callback != null) {
                                    callback.onResult(false);
                                }
                            }
                        });
                break;

            // Mode 2 never fetches: loading is cleared at once and the caller is told nothing was
            // loaded.
            case 2:
                loading = false;
                if (callback != null) {
                    callback.onResult(false);
                }
                break;
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public ArrayList<ContentItem> getTracks() {
        return tracks;
    }

    /**
     * Returns the item at position; an index outside the list throws IndexOutOfBoundsException.
     */
    public ContentItem getCurrentTrack() {
        return tracks.get(position);
    }
}
