/*
 * TrackGroup pairs a type name with a list of Media tracks. It is parsed from an array of groups,
 * or carried through a Parcel with typeName written before the list.
 */
package base.com.bravinex.herotalkies.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackGroup implements Parcelable {
	private final ArrayList<Media> tracks;
	private final String typeName;

	/**
	 * Stores the given list itself, so later changes to that list show through getTracks.
	 */
	public TrackGroup(ArrayList<Media> tracks, String typeName) {
		this.tracks = tracks;
		this.typeName = typeName;
	}

	/**
	 * Reads typeName and then the list, matching writeToParcel.
	 */
	protected TrackGroup(Parcel in) {
		typeName = in.readString();
		this.tracks = in.createTypedArrayList(Media.CREATOR);
	}

	/**
	 * A group missing type.name or tracks is logged and skipped. Bad individual tracks are dropped
	 * inside Media.parseList, and their group is kept.
	 */
	public static ArrayList<TrackGroup> parseList(JSONArray jarr) {
		ArrayList<TrackGroup> list = new ArrayList<>();
		for (int i = 0; i < jarr.length(); i++) {
			try {
				JSONObject jobj = jarr.getJSONObject(i);
				String typeName = jobj.getJSONObject("type").getString("name");
				ArrayList<Media> arrayList = Media.parseList(jobj.getJSONArray("tracks"));
				list.add(new TrackGroup(arrayList, typeName));
			} catch (JSONException e) {
				e.printStackTrace();

			}
		}

		return list;
	}

	public ArrayList<Media> getTracks() {
		return tracks;
	}

	public String getTypeName() {
		return typeName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(typeName);
		dest.writeTypedList(tracks);
	}

	public static final Creator<TrackGroup> CREATOR = new Creator<TrackGroup>() {
		@Override
		public TrackGroup createFromParcel(Parcel in) {
			return new TrackGroup(in);
		}

		@Override
		public TrackGroup[] newArray(int size) {
			return new TrackGroup[size];
		}
	};
}
