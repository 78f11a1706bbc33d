package playback;

/**
 * What the queue's controls ask of the screen that plays.
 */
public interface PlaybackControls {
    void playNext();

    void playPrevious();

    void pausePlayback();

    boolean isPlayingRadio();
}
