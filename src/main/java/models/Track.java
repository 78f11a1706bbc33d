/*
 * Builds read-only tracks from the track service's JSON objects and takes the artist from the
 * nested user object. listFrom turns a whole array into a list, and the download address is only
 * complete once a client id and secret are appended.
 */
package models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A track of the track service.
 */
public class Track {
    private final long id;
    private final String title;
    private final String artist;
    private final String streamUrl;
    private final String permalink;
    private final String downloadUrl;

    /**
     * Every key is required; a missing one, including the user object, throws JSONException, which
     * listFrom passes on, so one bad entry fails the whole array.
     */
    private Track(JSONObject o) throws JSONException {
        id = o.getLong("id");
        title = o.getString("title");
        artist = o.getJSONObject("user").getString("username");
        streamUrl = o.getString("stream_url");
        permalink = o.getString("permalink_url");
        downloadUrl = o.getString("download_url");
    }

    public static List<Track> listFrom(JSONArray array) throws JSONException {
        List<Track> tracks = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            tracks.add(new Track(array.getJSONObject(i)));
        }
        return tracks;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getPermalink() {
        return permalink;
    }

    /**
     * For example, id a and secret b give downloadUrl?client_id=a&client_secret=b.
     */
    public String getDownloadUrl(String clientId, String clientSecret) {
        return downloadUrl + "?client_id=" + clientId + "&client_secret=" + clientSecret;
    }
}
