/*
 * Holds one channel's programme guide as it is fetched page by page, and lets it be written into
 * and rebuilt from an Android Parcel. loadNext queues a Volley request for the current page on the
 * SDK's shared request queue. Its success callback appends the returned programmes and stores the
 * next page, the cursor and the more-results flag, so each later call asks for the following page.
 * The loading flag is raised while a request is outstanding. The Parcel constructor must read
 * fields in the same order that writeToParcel writes them.
 */
package com.bravinex.herotalkies.livetv;

import android.os.Parcel;
import android.os.Parcelable;

import base.com.bravinex.herotalkies.ApiRequestBuilder;
import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model2.Programme;

import com.android.volley.Request;

import java.util.ArrayList;

public class ChannelPrograms implements Parcelable {

    public String channelId;
    public String startDate;
    public String endDate;
    public String page;
    public String pageToken;
    public boolean hasMore;
    /**
     * Grows only by appending in loadNext, so it holds every page loaded so far. Rebuilding from a
     * Parcel replaces it with the list read from the Parcel.
     */
    public ArrayList<Programme> programs = new ArrayList<>();
    public boolean loading;

    public String channelType;
    public String channelCode;
    public String locale;

    /**
     * Starts a fresh guide: page "1", pageToken "0" and hasMore true, so a first load is expected.
     * startDate and endDate start as a single space.
     */
    public ChannelPrograms(String channelId, String channelType, String channelCode, String locale) {
        this.startDate = " ";
        this.endDate = " ";
        this.page = "1";
        this.pageToken = "0";
        this.hasMore = true;
        this.loading = false;
        this.channelId = channelId;
        this.channelType = channelType;
        this.channelCode = channelCode;
        this.locale = locale;
    }

    /**
     * The defaults set first are overwritten below, all but loading. The reads must keep exactly
     * the order used in writeToParcel, or fields shift into each other.
     */
    protected ChannelPrograms(Parcel in) {
        this.startDate = " ";
        this.endDate = " ";
        this.page = "1";
        this.pageToken = "0";
        this.hasMore = true;
        this.loading = false;
        this.channelId = in.readString();
        this.programs = in.createTypedArrayList(Programme.CREATOR);
        this.startDate = in.readString();
        this.endDate = in.readString();
        this.page = in.readString();
        this.pageToken = in.readString();
        this.hasMore = in.readByte() != 0;
        in.readByte(); // no request survives parceling, so loading starts false
        this.channelType = in.readString();
        this.channelCode = in.readString();
        this.locale = in.readString();
    }

    public static final Creator<ChannelPrograms> CREATOR = new Creator<ChannelPrograms>() {
        @Override
        public ChannelPrograms createFromParcel(Parcel in) {
            return new ChannelPrograms(in);
        }

        @Override
        public ChannelPrograms[] newArray(int size) {
            return new ChannelPrograms[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelId);
        dest.writeTypedList(programs);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(page);
        dest.writeString(pageToken);
        dest.writeByte((byte) (hasMore ? 1 : 0));
        // The reading constructor discards this byte, but it still has to be written so the
        // strings after it stay in their slots.
        dest.writeByte((byte) (loading ? 1 : 0));
        dest.writeString(channelType);
        dest.writeString(channelCode);
        dest.writeString(locale);
    }


    /**
     * Only channelType, channelCode and page go into the request; startDate, endDate, pageToken
     * and locale are not sent. This method does not check loading first, so callers that want one
     * request at a time check that flag before calling.
     */
    public void loadNext(final OnLoadedListener listener) {
        loading = true;
        Request epgRequest = ApiRequestBuilder.getChannelPrograms(channelType, channelCode, page, new Callbacks.BookListCallback() {
            @Override
            public void onResult(ArrayList<Programme> programmes, String nextCursor, String nextPage, boolean hasMoreResults) {
                programs.addAll(programmes);
                // The next loadNext sends this value. After the first response, for example, page
                // moves from "1" to whatever nextPage the server returned.
                page = nextPage;
                pageToken = nextCursor;
                hasMore = hasMoreResults;
                // The listener runs before loading is cleared, so loading still reads true inside
                // onLoaded.
                if (listener != null) listener.onLoaded();
                loading = false;

            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                // Only loading is cleared on error, and page and programs stay as they were, so
                // the next loadNext asks for the same page again.
                loading = false;
            }
        });

        HerotalkiesSdk.getInstance().requestQueue.add(epgRequest);
    }

    public interface OnLoadedListener {
        void onLoaded();
    }
}
