/*
 * Binds each Track to an item_track row by overriding StateAdapter's layout, binding and
 * state-view hooks, with the title tinted for the track the player reports. As a TrackObserver it
 * records the track from each playback change and redraws every row. Clicks on a row or its menu
 * button go to the listener.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.radiotown.fi.R;

import java.util.List;

import models.Track;
import playback.TrackObserver;
import support.Colors;
import ui.StateAdapter;
import views.TrackCallbacks;

/**
 * Track rows (title, artist, menu button) under an optional header, the playing track marked,
 * with a loading view at the end while a page loads.
 */
public class TrackAdapter extends StateAdapter implements TrackObserver {
    private final TrackCallbacks.TrackActionListener listener;
    private View loadingView;
    /**
     * Compared by identity in bindItem, so a row is marked only when the list holds the same Track
     * instance the player reported; null marks none.
     */
    private Track playing;

    public TrackAdapter(Context context, TrackCallbacks.TrackActionListener listener, List<Track> tracks) {
        super(context, tracks, null);
        this.listener = listener;
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    @Override
    protected View stateView() {
        // Without a set loading view, the base class's state view stays in use.
        return loadingView != null ? loadingView : super.stateView();
    }

    @Override
    public void onStateChanged(Track track, boolean isPlaying) {
        // isPlaying is ignored, so a paused track stays marked; a null track from the player
        // clears the mark.
        playing = track;
        notifyDataSetChanged();
    }

    @Override
    protected int itemLayout() {
        return R.layout.item_track;
    }

    @Override
    protected void bindItem(View row, Object item) {
        final Track track = (Track) item;
        TextView title = row.findViewById(R.id.title);
        title.setText(track.getTitle());
        title.setTextColor(Colors.resolve(context, track == playing ? R.color.playing : android.R.color.black));
        ((TextView) row.findViewById(R.id.text)).setText(track.getArtist());
        // Listeners are set again on each bind, so a recycled row always reports the track it was
        // bound to last.
        row.setOnClickListener(v -> listener.onTrackClicked(track));
        final View menu = row.findViewById(R.id.menu);
        menu.setOnClickListener(v -> listener.onMenuClicked(track, menu));
    }
}
