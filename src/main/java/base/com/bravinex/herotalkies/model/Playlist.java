/*
 * Playlist models a named list of Track objects and keeps its metadata as strings. There are two
 * ways to build it from JSON: the constructor reads id and the nested tracks array, while fromJson
 * reads objectID, skips tracks and swallows errors. The Parcel constructor and writeToParcel share
 * one field order, and hasTrack searches the loaded tracks by id.
 */
package base.com.bravinex.herotalkies.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Playlist implements Parcelable {
	public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
		@Override
		public Playlist createFromParcel(Parcel in) {
			return new Playlist(in);
		}

		@Override
		public Playlist[] newArray(int size) {
			return new Playlist[size];
		}
	};
	/**
	 * Counts and duration are kept as raw strings; any field not set from JSON stays null.
	 */
	String id, name, overlayUrl, tracksCount, duration;
	ArrayList<Track> tracks = new ArrayList<>();

	/**
	 * The order must mirror writeToParcel: id, name, overlayUrl, duration, tracksCount, then the
	 * Track list.
	 */
	protected Playlist(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
		this.overlayUrl = in.readString();
		this.duration = in.readString();
		this.tracksCount = in.readString();
		this.tracks = in.createTypedArrayList(Track.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.overlayUrl);
		dest.writeString(this.duration);
		dest.writeString(this.tracksCount);
		dest.writeTypedList(this.tracks);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOverlayUrl() {
		return overlayUrl;
	}

	public void setOverlayUrl(String overlayUrl) {
		this.overlayUrl = overlayUrl;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getTracksCount() {
		return tracksCount;
	}

	public void setTracksCount(String tracksCount) {
		this.tracksCount = tracksCount;
	}

	public ArrayList<Track> getTracks() {
		return tracks;
	}

	public void setTracks(ArrayList<Track> tracks) {
		this.tracks = tracks;
	}

	public Playlist()
	{

	}

	/**
	 * Each field is optional and stays null when absent or JSON null. A tracks entry that is not
	 * an object throws out of the whole constructor, unlike the per-item skipping in
	 * Media.parseList.
	 */
	public Playlist(JSONObject jobj) throws JSONException {
		if (!jobj.isNull("id"))
			setId(jobj.getString("id"));

		if (!jobj.isNull("name"))
			setName(jobj.getString("name"));

		if (!jobj.isNull("duration"))
			setDuration(jobj.getString("duration"));

		if (!jobj.isNull("tracks_count"))
			setTracksCount(jobj.getString("tracks_count"));

		// The https: prefix is added without checking the value, unlike Media's check for a
		// leading double slash.
		if (!jobj.isNull("overlay_url"))
			setOverlayUrl(
					"https:" + jobj.getString("overlay_url"));

		if (!jobj.isNull("tracks")) {
			JSONArray jarrTracks = jobj.getJSONArray("tracks");
			int n = jarrTracks.length();
			for (int i = 0; i < n; i++) {
				tracks.add(new Track(jarrTracks.getJSONObject(i)));
			}
			setTracks(tracks);
		}
	}

	/**
	 * Never throws: an exception partway through is logged and the partly filled playlist is still
	 * returned, with an empty tracks list.
	 */
	public static Playlist fromJson(JSONObject jobj)
	{
		Playlist playlist=new Playlist();
		try {
			if (!jobj.isNull("objectID"))
				playlist.setId(jobj.getString("objectID"));

			if (!jobj.isNull("name"))
				playlist.setName(jobj.getString("name"));

			if (!jobj.isNull("duration"))
				playlist.setDuration(jobj.getString("duration"));

			if (!jobj.isNull("tracks_count"))
				playlist.setTracksCount(jobj.getString("tracks_count"));

			if (!jobj.isNull("overlay_url"))
				playlist.setOverlayUrl(
						"https:" + jobj.getString("overlay_url"));
		}catch (Exception e)
		{
			e.printStackTrace();
		}

		return playlist;
	}

	/**
	 * Linear scan; a null id never matches, and tracks whose own id is null are passed over.
	 */
	public boolean hasTrack(String id)
	{
		if(id!=null)
		{
			for(Track t:tracks)
			{
				if(t.getId()!=null && t.getId().equals(id))
					return true;
			}
		}

		return false;
	}
}
