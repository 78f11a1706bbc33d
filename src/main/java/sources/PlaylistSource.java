package sources;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

import models.Track;
import util2.AppLog;
import util2.Http;

/**
 * Reads a radio playlist from its URL, a numbered page at a time; null on failure.
 */
public class PlaylistSource {
    private final String url;
    private int pageCount;

    public PlaylistSource(String url) {
        this.url = url;
    }

    public List<Track> getTracks(String name, int page) {
        try {
            JSONObject answer = new JSONObject(Http.request(url + name + "?page=" + page, null, null));
            pageCount = answer.getInt("pages");
            return Track.listFrom(answer.getJSONArray("tracks"));
        } catch (IOException | JSONException e) {
            AppLog.error(e);
            return null;
        }
    }

    /** The page count of the last answer; 0 before one came. */
    public int getPageCount() {
        return pageCount;
    }
}
