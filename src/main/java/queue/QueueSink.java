package queue;

import models.Track;
import playback.TrackObserver;

/**
 * The player's callback: hears tracks queued and removed.
 */
public interface QueueSink extends TrackObserver {
    void addToQueue(Track track);

    void removeFromQueue(int index);
}
