/*
 * Fetches one page of a user's or a playlist's tracks and wraps it as a TrackPage. Both public
 * methods only build the owner path and share getPage. getPage builds the request from the static
 * service URL, the client credentials, the offset and the limit. Network and parse failures are
 * logged and return null, so callers must check for null.
 */
package sources;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import models.Track;
import models.TrackPage;
import util2.AppLog;
import util2.Http;

/**
 * Reads a user's or a playlist's tracks from the track service, by offset and limit; null on
 * failure.
 */
public class RadioSource {
    /**
     * Shared by every instance; setApiUrl sets it once for the whole app.
     */
    private static String apiUrl;
    private final String clientId;
    private final String clientSecret;

    public RadioSource(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    /** The track service's URL, set where the app starts. */
    public static void setApiUrl(String url) {
        apiUrl = url;
    }

    public TrackPage getTracks(long userId, int offset, int limit) {
        return getPage("users/" + userId, offset, limit);
    }

    public TrackPage getPlaylistTracks(long playlistId, int offset, int limit) {
        return getPage("playlists/" + playlistId, offset, limit);
    }

    private TrackPage getPage(String owner, int offset, int limit) {
        try {
            JSONObject page = new JSONObject(Http.request(apiUrl + owner + "/tracks?client_id=" + clientId
                    + "&client_secret=" + clientSecret + "&offset=" + offset + "&limit=" + limit, null, null));
            // A next_href that is not JSON null becomes the next page's address; null marks the
            // last page.
            return new TrackPage(Track.listFrom(page.getJSONArray("collection")),
                    page.isNull("next_href") ? null : page.getString("next_href"));
        } catch (IOException | JSONException e) {
            AppLog.error(e);
            return null;
        }
    }
}
