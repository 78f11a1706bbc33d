package models;

import java.util.List;

/**
 * One page of tracks and the address of the next, null on the last.
 */
public class TrackPage {
    private final List<Track> tracks;
    private final String nextPage;

    public TrackPage(List<Track> tracks, String nextPage) {
        this.tracks = tracks;
        this.nextPage = nextPage;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public String getNextPage() {
        return nextPage;
    }
}
