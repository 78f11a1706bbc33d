/*
 * Owns one MediaPlayer at a time, for the track at index current of an in-memory queue. playAt
 * releases the old player and builds a new one for that track's stream URL plus the client id. It
 * prepares the player asynchronously, and the player starts once prepared if playback is still
 * wanted; completion moves on to the next track. Every state change passes through setPlaying,
 * which informs the TrackObservers and posts or cancels the single notification. Queue additions
 * and removals go to the QueueSinks.
 */
package com.radiotown.fi.providers.audio.player.player;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import models.Track;
import playback.TrackObserver;
import queue.QueueSink;
import util2.AppLog;

/**
 * Plays a queue of tracks with MediaPlayer. Its callbacks hear tracks queued and removed, its
 * listeners the playing track and play state; while playing, a notification reopens the screen
 * that built it.
 */
public class AudioPlayer {
    private static final String CHANNEL = "playback";
    /**
     * A single fixed id, so each notify replaces the previous notification and cancel removes it.
     */
    private static final int NOTIFICATION_ID = 1;
    private final Context context;
    private final String clientId;
    private final int icon;
    private final Class<?> targetActivity;
    private final Bundle extras;
    private final ArrayList<Track> queue = new ArrayList<>();
    private final List<TrackObserver> listeners = new ArrayList<>();
    private final List<QueueSink> callbacks = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    /**
     * Index into queue of the loaded track, or -1 when there is none; removeAt keeps it pointing
     * at the same track when earlier rows are removed.
     */
    private int current = -1;
    /**
     * True once MediaPlayer has finished preparing; start and pause are called on the player only
     * while this holds.
     */
    private boolean prepared;
    /**
     * The wanted state rather than the audio state. It turns true before preparation ends, and the
     * prepared listener starts sound only if it is still true.
     */
    private boolean playing;
    private boolean destroyed;

    public static class PlayerBuilder {
        private Context context;
        private int clientIdRes;
        private int icon;
        private Activity targetActivity;
        private Bundle extras;

        public PlayerBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public PlayerBuilder setClientIdRes(int clientIdRes) {
            this.clientIdRes = clientIdRes;
            return this;
        }

        public PlayerBuilder setTargetActivity(Activity targetActivity) {
            this.targetActivity = targetActivity;
            return this;
        }

        public PlayerBuilder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public PlayerBuilder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public AudioPlayer build() {
            return new AudioPlayer(this);
        }
    }

    private AudioPlayer(PlayerBuilder builder) {
        // The application context outlives the builder's activity, of which only the class is
        // kept.
        context = builder.context.getApplicationContext();
        clientId = context.getString(builder.clientIdRes);
        icon = builder.icon;
        targetActivity = builder.targetActivity.getClass();
        extras = builder.extras;
        // Creating a channel that already exists updates it instead of adding another, so each
        // build may do this.
        context.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(CHANNEL, "Playback", NotificationManager.IMPORTANCE_LOW));
    }

    public ArrayList<Track> getQueue() {
        return queue;
    }

    /** The playing (or paused) track, or null. */
    public Track getCurrent() {
        return current < 0 ? null : queue.get(current);
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /** Queues the track, and plays it when asked to. */
    public void enqueue(Track track, boolean play) {
        queue.add(track);
        // Iterates over a copy, so a sink may register or unregister while being told.
        for (QueueSink callback : new ArrayList<>(callbacks)) {
            callback.addToQueue(track);
        }
        if (play) {
            // indexOf finds the first equal track, so a track queued twice starts at its earlier
            // entry.
            skipTo(track);
        }
    }

    public void enqueueAll(List<Track> tracks) {
        for (Track track : tracks) {
            enqueue(track, false);
        }
    }

    public void skipTo(Track track) {
        playAt(queue.indexOf(track));
    }

    /** Resumes the paused track, or plays the queue from its current or first track. */
    public void play() {
        // A player exists from playAt until release; if it is still preparing, setting playing
        // lets the prepared listener start it.
        if (mediaPlayer != null) {
            if (prepared) {
                mediaPlayer.start();
            }
            setPlaying(true);
        } else if (!queue.isEmpty()) {
            // max turns -1 (nothing played yet, or the current track removed) into 0, the first
            // track.
            playAt(Math.max(current, 0));
        }
    }

    public void pause() {
        // MediaPlayer.pause is only valid once prepared, so during preparation only the wanted
        // state changes, and preparation then ends without starting.
        if (playing && prepared) {
            mediaPlayer.pause();
        }
        setPlaying(false);
    }

    public void next() {
        // At the last track this does nothing and the play state stays as it is.
        if (current + 1 < queue.size()) {
            playAt(current + 1);
        }
    }

    public void previous() {
        if (current > 0) {
            playAt(current - 1);
        }
    }

    public void removeFromQueue(int index) {
        removeAt(index);
    }

    /** Removing the playing track stops playback. */
    public void removeAt(int index) {
        // With current 3, removing index 1 moves the playing track to index 2, so current drops by
        // one; removing index 5 leaves it at 3.
        Track track = queue.remove(index);
        if (index == current) {
            // The player is released and current reset before setPlaying, so observers hear a null
            // track with playing false.
            release();
            current = -1;
            setPlaying(false);
        } else if (index < current) {
            current--;
        }
        for (QueueSink callback : new ArrayList<>(callbacks)) {
            // The second argument tells each sink whether the queue is now empty.
            callback.onTrackRemoved(track, queue.isEmpty());
        }
    }

    private void playAt(int index) {
        // release also clears prepared, so the new player's flag starts false.
        release();
        current = index;
        mediaPlayer = new MediaPlayer();
        // Sound starts here rather than in playAt, because start is not allowed before
        // prepareAsync completes.
        mediaPlayer.setOnPreparedListener(player -> {
            prepared = true;
            if (playing) {
                player.start();
            }
        });
        mediaPlayer.setOnCompletionListener(player -> {
            // After the last track the player stays prepared and current, so play() starts that
            // track again from its beginning.
            if (current + 1 < queue.size()) {
                next();
            } else {
                setPlaying(false);
            }
        });
        try {
            // A stream URL u becomes u?client_id=<clientId>.
            mediaPlayer.setDataSource(queue.get(index).getStreamUrl() + "?client_id=" + clientId);
            mediaPlayer.prepareAsync();
            // Marked playing before any sound, so the notification appears while the stream
            // prepares.
            setPlaying(true);
        } catch (IOException e) {
            AppLog.error(e);
            // A failed data source leaves the unprepared player in place and the track as current.
            setPlaying(false);
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        for (TrackObserver listener : new ArrayList<>(listeners)) {
            // getCurrent is null after the playing track has been removed, so observers must
            // accept a null track.
            listener.onStateChanged(getCurrent(), playing);
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (!playing) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        // NEW_TASK is needed because the activity is started from a notification, outside any
        // task; UPDATE_CURRENT refreshes the extras of the single pending intent with request code
        // 0.
        Intent open = new Intent(context, targetActivity).putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        manager.notify(NOTIFICATION_ID, new Notification.Builder(context, CHANNEL)
                .setSmallIcon(icon)
                .setContentTitle(getCurrent().getTitle())
                .setContentText(getCurrent().getArtist())
                .setContentIntent(PendingIntent.getActivity(context, 0, open,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
    }

    public void destroy() {
        // Stops the sound and removes the notification; the queue, observers and sinks stay.
        release();
        setPlaying(false);
        destroyed = true;
    }

    public void addListener(TrackObserver listener) {
        listeners.add(listener);
    }

    public void removeListener(TrackObserver listener) {
        listeners.remove(listener);
    }

    public void addCallback(QueueSink callback) {
        callbacks.add(callback);
    }

    public void removeCallback(QueueSink callback) {
        callbacks.remove(callback);
    }
}
