package views;

import android.view.View;

import models.Track;

/**
 * Callbacks of a track row.
 */
public interface TrackCallbacks {
    interface TrackActionListener {
        void onTrackClicked(Track track);

        void onMenuClicked(Track track, View caller);
    }
}
