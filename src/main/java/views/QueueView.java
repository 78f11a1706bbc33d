/*
 * Builds the queue's header row from its layout and shows the playing track's title and artist, or
 * a placeholder when nothing plays. Its buttons and its title pass every tap to the listener, so
 * setListener has to run before the first tap. As a TrackObserver, it redraws on each state
 * change, and attachPlayer shows the player's current state at once.
 */
package views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.radiotown.fi.R;
import com.radiotown.fi.providers.audio.player.player.AudioPlayer;

import models.Track;
import playback.PlaybackControls;
import playback.TrackObserver;
import support.Colors;

/**
 * The queue's header: the playing track with previous, pause and next.
 */
public class QueueView extends LinearLayout implements TrackObserver {

    /** The header's controls; a tap on the title scrolls the queue back. */
    public interface QueueListener extends PlaybackControls {
        boolean canDismiss();

        boolean tryScrollQueue();
    }

    private final TextView title;
    private final View pause;
    private QueueListener listener;

    public QueueView(Context context) {
        super(context);
        inflate(context, R.layout.view_queue_header, this);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Colors.resolve(context, R.color.queueBackground));
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.queueHeight));
        title = findViewById(R.id.title);
        pause = findViewById(R.id.pause);
        findViewById(R.id.previous).setOnClickListener(v -> listener.playPrevious());
        findViewById(R.id.next).setOnClickListener(v -> listener.playNext());
        pause.setOnClickListener(v -> listener.pausePlayback());
        // The boolean that tryScrollQueue returns is ignored here.
        title.setOnClickListener(v -> listener.tryScrollQueue());
    }

    public void setListener(QueueListener listener) {
        this.listener = listener;
    }

    public void attachPlayer(AudioPlayer player) {
        onStateChanged(player.getCurrent(), player.isPlaying());
    }

    @Override
    public void onStateChanged(Track playing, boolean isPlaying) {
        // For example, title X and artist Y show as "X – Y".
        title.setText(playing == null ? getContext().getString(R.string.nothing_playing)
                : playing.getTitle() + " – " + playing.getArtist());
        // Pause is enabled only while something plays.
        pause.setEnabled(isPlaying);
    }
}
