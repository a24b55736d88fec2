package base.com.bravinex.herotalkies.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A serial's detail page: the film part (the content reply read as a Film) and its seasons,
 * "seasons": [{"id","name","overlay","episodes_count"}]. Episodes are fetched per season later.
 * The film's watch log names the last season and episode watched.
 */
public class Series {
    public Film movie;
    public Series2 selectedSeason;
    ArrayList<Series2> seasons = new ArrayList<>();

    public Series(JSONObject json) throws JSONException {
        movie = new Film(json);
        if (!json.isNull("seasons")) seasons = Series2.parseList(json.getJSONArray("seasons"));
        selectedSeason = getLastWatchedSeason();
    }

    public Film getMovie() {
        return movie;
    }

    public ArrayList<Series2> getSeasons() {
        return seasons;
    }

    /** The season with this id, or null. */
    public Series2 getSeason(String id) {
        for (Series2 season : seasons) {
            if (season.getId() != null && season.getId().equals(id)) return season;
        }
        return null;
    }

    public Series2 getSelectedSeason() {
        return selectedSeason;
    }

    /** The watch log of the serial (never null). */
    public ViewLog getSettings() {
        ViewLog log = movie.getViewLog();
        return log != null ? log : new ViewLog();
    }

    /** The season last watched, else the first season, else null. */
    public Series2 getLastWatchedSeason() {
        Series2 season = getSeason(getSettings().seasonId);
        if (season != null) return season;
        return seasons.isEmpty() ? null : seasons.get(0);
    }

    /** Index of the last watched episode in the last watched season's loaded episodes, else 0. */
    public int getLastWatchedEpisodeIndex() {
        Series2 season = getLastWatchedSeason();
        String episodeId = getSettings().episodeId;
        if (season == null || episodeId == null || season.getItems().isEmpty()) return 0;
        return season.indexOfItem(episodeId);
    }

    /** Index of the last watched episode in the selected season's loaded episodes, else 0. */
    public int getSelectedIndex() {
        String episodeId = getSettings().episodeId;
        if (selectedSeason == null || episodeId == null || selectedSeason.getItems().isEmpty()) return 0;
        return selectedSeason.indexOfItem(episodeId);
    }
}
