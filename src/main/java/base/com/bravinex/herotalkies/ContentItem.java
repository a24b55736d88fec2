/*
 * Builds a playable item through the public constructor or the createSimple and createTimed
 * factories, each of which fills a different subset of fields. The label setters derive
 * displayText, title, subtitle and itemName from the item's own time fields and the names passed
 * in. load picks a fetch by the type string, runs it through the HerotalkiesSdk singleton and adds
 * the request to the shared Volley queue; the listeners it registers share the content and loading
 * fields with the item. The Parcel constructor and writeToParcel must read and write fields in the
 * same order.
 */
package base.com.bravinex.herotalkies;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import base.com.bravinex.herotalkies.Callbacks.ContentCallback;
import base.com.bravinex.herotalkies.Callbacks.ContentOrErrorCallback;
import base.com.bravinex.herotalkies.model.Video2;

import com.android.volley.Request;

/**
 * Playable entry that fetches its Video2 once and caches it. Parceling carries every field,
 * including the cached content; the loading flag is written but a restored copy starts false.
 */
public class ContentItem implements Parcelable {

    /**
     * type selects the load route: "LIVETV", "EPISODES" and "tracks/" are handled and any other
     * value fails with "Unknown content type"; status is forwarded only on the EPISODES route,
     * mediaKey only on the LIVETV route.
     */
    private String mediaKey, status, type;
    public String mediaTitle;
    /**
     * startTime and duration feed TimeUtils in setTimedLabels and the LIVETV request; a duration
     * of 0 makes the label read "Live ".
     */
    private long startTime;
    private long duration;
    /**
     * position and watched are forwarded to the live stream request and to TimeUtils; watched also
     * chooses the converted-range label in setTimedLabels.
     */
    int position;
    public int itemId;
    boolean watched;
    public String path;
    /**
     * Label strings start as "" so an item that was never labelled returns empty text rather than
     * null from its getters.
     */
    String displayText = "";
    private String title = "", subtitle = "", itemName = "";
    /**
     * Once set by a successful load, content is returned by every later load without a request;
     * nothing in this class clears it.
     */
    private Video2 content = null;
    /**
     * While true, load does nothing and returns null, and that second caller's callback is never
     * invoked; every response listener sets it back to false, so a failed or empty load can be
     * retried.
     */
    boolean loading = false;


    /**
     * Used only by the factories, which then fill their own subsets of fields.
     */
    private ContentItem() {
    }

    public ContentItem(int itemId,String type,String path) {
        this.itemId = itemId;
        this.type = type;
        this.path = path;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field on
     * one side without the other misreads every later value.
     */
    protected ContentItem(Parcel in) {
        mediaTitle = in.readString();
        duration = in.readLong();
        mediaKey = in.readString();
        position = in.readInt();
        watched = in.readByte() != 0;
        startTime = in.readLong();
        itemId = in.readInt();
        type = in.readString();
        path = in.readString();
        content = in.readParcelable(Video2.class.getClassLoader());
        displayText = in.readString();
        title = in.readString();
        subtitle = in.readString();
        itemName = in.readString();
        status = in.readString();
        in.readByte(); // no request survives parceling, so loading starts false
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaTitle);
        dest.writeLong(duration);
        dest.writeString(mediaKey);
        dest.writeInt(position);
        dest.writeByte((byte) (watched ? 1 : 0));
        dest.writeLong(startTime);
        dest.writeInt(itemId);
        dest.writeString(type);
        dest.writeString(path);
        dest.writeParcelable(content, flags);
        dest.writeString(displayText);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(itemName);
        dest.writeString(status);
        dest.writeByte((byte) (loading ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR so the platform can rebuild items, for example from
     * an Intent extra or a saved state Bundle.
     */
    public static final Creator<ContentItem> CREATOR = new Creator<ContentItem>() {
        @Override
        public ContentItem createFromParcel(Parcel in) {
            return new ContentItem(in);
        }

        @Override
        public ContentItem[] newArray(int size) {
            return new ContentItem[size];
        }
    };

    public String getDisplayText() {
        return displayText;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getItemName() {
        return itemName;
    }

    public String getTitle() {
        return title;
    }



    /**
     * Leaves mediaTitle, mediaKey and the time fields unset, so a LIVETV load of such an item
     * would send them as null or 0.
     */
    public static ContentItem createSimple(int itemId, String status, String type,String path) {
        ContentItem item = new ContentItem();
        item.itemId = itemId;
        item.status = status;
        item.type = type;
        item.path = path;

        return item;
    }
    /**
     * Fills the fields the LIVETV route passes to getStreamingUrl; itemId stays 0.
     */
    public static ContentItem createTimed(String mediaTitle, String mediaKey, int position, boolean watched, long startTime, long duration, String type,String path) {
        ContentItem item = new ContentItem();
        item.mediaTitle = mediaTitle;
        item.mediaKey = mediaKey;
        item.position = position;
        item.watched = watched;
        item.startTime = startTime;
        item.duration = duration;
        item.type = type;
        item.path = path;
        return item;
    }

    /**
     * Empty or null episode parts are skipped in displayText: "Ep 3", "Pilot" and "Season 1" give
     * "Ep 3 - Pilot (Season 1)", and with only the season "(Season 1)". subtitle inserts the parts
     * unchecked, giving "Show ( Pilot Season 1 )" for item name "Show".
     */
    public void setLabelsWithDetail(String itemName, String episodeName, String episodeSubName, String seasonWithNumber){
        this.displayText = (episodeSubName ==null || episodeSubName.equals("") ? "" :episodeSubName + " - ") + (episodeName ==null || episodeName.equals("") ? "" :episodeName + " ");
        this.displayText += (seasonWithNumber ==null || seasonWithNumber.equals("") ? "" :"("+seasonWithNumber + ")");

        this.subtitle = itemName+ " ( " + episodeName +" "+seasonWithNumber + " )";


        this.itemName = itemName;
        this.title = itemName;
    }



    /**
     * Same as setLabelsWithDetail without a season; a present episode name keeps its trailing
     * space, so "Ep 3" and "Pilot" give "Ep 3 - Pilot ".
     */
    public void setLabels(String itemName, String episodeName, String episodeSubName) {
        this.displayText = (episodeSubName ==null || episodeSubName.equals("") ? "" :episodeSubName + " - ") + (episodeName ==null || episodeName.equals("") ? "" :episodeName + " ");

        this.subtitle = itemName+ " ( " + episodeName + " )";


        this.itemName = itemName;
        this.title = itemName;
    }


    public void setTimedLabels(String category, String subcategory, String episodeName) {

        // This local shadows the field and holds only the subcategory prefix, e.g. "News - ", so
        // the time label can be appended to it for both displayText and subtitle.
        String displayText = "";
        String label;
        if (!TextUtils.isEmpty(subcategory)) {
            displayText += subcategory + " - ";
        }

        // A duration of 0 is shown as a live label rather than a range; watched items convert both
        // times with the watched and position values before formatting.
        if (duration == 0) {
            label = "Live ";
        } else if (watched) {
            // The local String shadows the long field, so this.startTime supplies the input.
            String startTime = TimeUtils.millisToIsoWithOffset(this.startTime, watched, position);
            String endTime = TimeUtils.millisToIsoWithOffset(duration, watched, position);

            label = TimeUtils.formatTimeRange(startTime, endTime);
        } else {
            label = TimeUtils.formatMillisRange(this.startTime, duration);
        }

        this.displayText = displayText + label;
        this.itemName = category;

        // With an episode name it becomes the title and subtitle is blank; otherwise the category
        // is the title and subtitle repeats displayText, e.g. "News - Live ".
        if (episodeName != null) {
            this.title = episodeName;
            this.subtitle = "";
        } else {
            this.title = category;
            this.subtitle = displayText + label;
        }
    }

    /**
     * Same title rules as setTimedLabels but with no time label, so displayText and subtitle are
     * always "".
     */
    public void setEmptyLabels(String category, String subcategory, String episodeName) {

        this.displayText = "";
        this.itemName = "";
        this.itemName = category;

        if (episodeName != null) {
            this.title = episodeName;
            this.subtitle = "";
        } else {
            this.title = category;
            this.subtitle = "";
        }
    }




    // Returns the cached content if present, otherwise requests it according to the content type
    public Request load(String adTagUri, final ContentCallback callback, final ErrorListener errorListener) {
        // Stays null when the cache answers, when a load is already running or when the type is
        // unknown, so callers must expect a null request.
        Request request = null;
        // A cache hit calls back synchronously, before load returns.
        if (content != null) {
            if (callback != null) callback.onResult(content);
        } else if (!loading) {
            // Set before the request is built so a re-entrant call during the fetch sees it; type
            // must be non-null because equals is called on it.
            loading = true;

            if (type.equals("LIVETV")) {
                // The live route goes through apiClient, the request builder, and passes the time
                // fields; the other routes use dataStore.
                request = HerotalkiesSdk.getInstance().apiClient.getStreamingUrl(mediaTitle, mediaKey, position, watched, startTime, duration, new ContentOrErrorCallback() {
                    @Override
                    public void onResult(Video2 video) {
                        loading = false;
                        setContent(video);
                        if (callback != null) callback.onResult(video);
                    }

                    @Override
                    public void onError() {
                        loading = false;
                        if (callback != null) callback.onEmpty();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {
                        loading = false;
                        if (errorListener != null) errorListener.onError(error);
                    }
                });
                if (request != null)
                    HerotalkiesSdk.getInstance().requestQueue.add(request);
            } else if (type.equals("EPISODES")) {
                // itemId is sent as its decimal String, e.g. 42 becomes "42"; adTagUri is
                // forwarded only on this route.
                request = HerotalkiesSdk.getInstance().dataStore.fetchVideoUrlForContent(itemId+"", status, type, adTagUri, new Callbacks.VideoUrlCallback() {
                    @Override
                    public void onVideo(Video2 video) {
                        loading = false;
                        setContent(video);
                        if (callback != null) callback.onResult(video);
                    }

                    @Override
                    public void onVideoUnavailable() {
                        loading = false;
                        if (callback != null) callback.onEmpty();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {
                        loading = false;
                        if (errorListener != null) errorListener.onError(error);
                    }
                });
                if (request != null)
                    HerotalkiesSdk.getInstance().requestQueue.add(request);
            } else if (type.equals("tracks/")) {
                // TrackVideoCallback has no empty outcome, so only the ErrorListener reports
                // failure here.
                request = HerotalkiesSdk.getInstance().dataStore.fetchTrackVideoUrl(itemId, type, new Callbacks.TrackVideoCallback() {
                    @Override
                    public void onTrackVideo(Video2 video) {
                        loading = false;
                        setContent(video);
                        if (callback != null) callback.onResult(video);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {
                        loading = false;
                        if (errorListener != null) errorListener.onError(error);
                    }
                });
                HerotalkiesSdk.getInstance().requestQueue.add(request);
            } else {
                // Reset at once since no request is started; the error is reported synchronously
                // and callback is not called.
                loading = false;
                if (errorListener != null)
                    errorListener.onError(new HerotalkiesError("Unknown content type", "Unknown content type"));
            }

        }
        return request;
    }

    /**
     * Only load's success listeners fill the cache through here.
     */
    private void setContent(Video2 content) {
        this.content = content;
    }

    public Video2 getContent() {
        return content;
    }

    public long getDuration() {
        return duration;
    }
}
