/*
 * Series2 models a series with id, name, overlay URL, episode count and a list of EpisodeItem
 * entries. parseList and fromJson build it from two differently shaped JSON objects. Neither fills
 * items, so items must be set through setItems or arrive by Parcel. getItem and indexOfItem look
 * items up by id.
 */
package base.com.bravinex.herotalkies.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Series2 implements Parcelable {
    String id, name, overlayUrl;
    int episodeCount;

    public Series2() {

    }

    /**
     * Items are read first, matching writeToParcel; the two orders must stay identical.
     */
    protected Series2(Parcel in) {
        this.items = in.createTypedArrayList(EpisodeItem.CREATOR);
        this.id = in.readString();
        this.name = in.readString();
        this.overlayUrl = in.readString();
        this.episodeCount = in.readInt();
    }

    ArrayList<EpisodeItem> items = new ArrayList<>();

    public Series2(String id, String name, String overlayUrl, int episodeCount) {
        this.id = id;
        this.name = name;
        this.overlayUrl = overlayUrl;
        this.episodeCount = episodeCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.items);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.overlayUrl);
        dest.writeInt(this.episodeCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Series2> CREATOR = new Parcelable.Creator<Series2>() {
        @Override
        public Series2 createFromParcel(Parcel in) {
            return new Series2(in);
        }

        @Override
        public Series2[] newArray(int size) {
            return new Series2[size];
        }
    };

    /**
     * Reads the keys overlay and episodes_count, and all four keys are required; an element
     * missing any of them is logged and left out of the result.
     */
    public static ArrayList<Series2> parseList(JSONArray jarr) {
        ArrayList<Series2> series = new ArrayList<>();
        for (int i = 0; i < jarr.length(); i++) {
            try {
                JSONObject jobj = jarr.getJSONObject(i);
                series.add(new Series2(jobj.getString("id"), jobj.getString("name"), jobj.getString("overlay"), jobj.getInt("episodes_count")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return series;
    }

    /**
     * Uses overlay_url and episode_count rather than parseList's keys, and every key is optional;
     * absent keys leave null or zero. The overlay value always gets an https: prefix.
     */
    public static Series2 fromJson(JSONObject jobj) throws JSONException {
        Series2 series10 = new Series2();

        if (!jobj.isNull("id"))
            series10.id=jobj.getString("id");

        if (!jobj.isNull("overlay_url"))
            series10.overlayUrl=
                    "https:" + jobj.getString("overlay_url");

        if (!jobj.isNull("name"))
            series10.name=jobj.getString("name");

        if (!jobj.isNull("episode_count"))
            series10.episodeCount=jobj.getInt("episode_count");

        return series10;
    }

    public ArrayList<EpisodeItem> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public void setItems(ArrayList<EpisodeItem> items) {
        this.items = items;
    }

    /**
     * Because indexOfItem falls back to zero, an unknown key returns the first item, and an empty
     * list throws IndexOutOfBoundsException.
     */
    public EpisodeItem getItem(String key) {
        return getItems().get(indexOfItem(key));
    }

    // Falls back to the first item when no id matches.
    public int indexOfItem(String str) {
        // Compares case-insensitively with the id turned into a string; for example, ids 5 and 7
        // with key 7 give index 1. A null key throws NullPointerException.
        for (int i = 0; i < getItems().size(); i++) {
            if (str.equalsIgnoreCase("" + getItems().get(i).getId())) {
                return i;
            }
        }
        return 0;
    }
}
