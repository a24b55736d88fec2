/*
 * Movie2 extends Movie with a type name and a list of Episode tracks, both taken from the first
 * entry of the JSON sections array. The Parcel constructor and writeToParcel add these after
 * Movie's own fields, so the super call must stay first on both sides.
 */
package base.com.bravinex.herotalkies.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Movie2 extends Movie {
	public static final Parcelable.Creator<Movie2> CREATOR = new Parcelable.Creator<Movie2>() {
		@Override
		public Movie2 createFromParcel(Parcel in) {
			return new Movie2(in);
		}

		@Override
		public Movie2[] newArray(int size) {
			return new Movie2[size];
		}
	};
	String typeName = "";

	public ArrayList<Episode> getTracks() {
		return tracks;
	}

	ArrayList<Episode> tracks = new ArrayList<>();

	public Movie2() {

	}

	public Movie2(Parcel in) {
		super(in);
		typeName = in.readString();
		this.tracks = in.createTypedArrayList(Episode.CREATOR);
	}

	/**
	 * Requires a sections array; when it is empty, tracks stays empty and typeName stays an empty
	 * string. Any track that fails to parse throws out of the whole constructor.
	 */
	public Movie2(JSONObject jObject) throws JSONException {
		super(jObject);
		setCc(false);

		JSONArray sections = jObject.getJSONArray("sections");

		// Only the first section is read.
		if (sections.length() > 0) {
			JSONArray tracks = sections.getJSONObject(0).getJSONArray("tracks");
			int n = tracks.length();
			for (int i = 0; i < n; i++) {
				this.tracks.add(new Episode(tracks.getJSONObject(i)));
			}

			typeName = sections.getJSONObject(0).getJSONObject("type").getString("name");
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(typeName);
		dest.writeTypedList(this.tracks);
	}

	/**
	 * The index-based accessors share getTrackCount's range; an index outside 0 to count minus 1
	 * throws IndexOutOfBoundsException.
	 */
	public String getTrackName(int i) {
		return tracks.get(i).getName();
	}

	public String getTrackUrl(int i) {
		return tracks.get(i).getUrl();
	}

	public String getTrackImageUrl(int i) {
		return tracks.get(i).getImageUrl();
	}

	public int getTrackCount() {
		return tracks.size();
	}

	public String getTypeName() {
		return typeName;
	}
}
