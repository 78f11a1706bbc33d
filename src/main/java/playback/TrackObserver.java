package playback;

import models.Track;

/**
 * Hears the player: the playing track and play state, and removed tracks.
 */
public interface TrackObserver {
    default void onStateChanged(Track playing, boolean isPlaying) {
    }

    default void onTrackRemoved(Track track, boolean isQueueEmpty) {
    }
}
