/*
 * Shows a paged list of tracks fetched in the background and a queue panel for the player that
 * slides up from the bottom over it. Setup runs in onActivityCreated: the player, then the
 * playlist list, then the queue list and its layout. Tapping a playlist row queues or jumps to a
 * track, tapping a queue row skips to it, and swiping a queue row left removes it. The fragment
 * keeps queueItems in step with the player through the QueueSink and TrackObserver callbacks,
 * registered in onResume and dropped in onPause. It shows or hides the panel and pads the playlist
 * as the queue fills or empties.
 */
package app.playlist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.radiotown.fi.HolderActivity;
import com.radiotown.fi.MainActivity;
import com.radiotown.fi.R;
import com.radiotown.fi.providers.audio.player.player.AudioPlayer;

import util2.ColumnUtils;
import util2.Log;
import util2.MenuHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import sources.PlaylistSource;
import sources.RadioSource;

import keys.IntentKeys;

import adapters.TrackAdapter;

import playback.PlaybackControls;
import playback.TrackObserver;

import models.Track;
import models.TrackPage;

import paging.PagingListener;

import queue.QueueSink;

import support.Colors;

import views.QueueView;
import views.TrackCallbacks;

/**
 * A Fragment that displays playlists and a queue for playing tracks from these playlists
 */
public class PlaylistFragment extends Fragment
        implements QueueView.QueueListener, QueueSink, PlaybackControls, TrackObserver {

    /**
     * Created in onActivityCreated and rebuilt in onResume or on a playlist tap whenever it
     * reports itself destroyed; onDestroy destroys it.
     */
    private AudioPlayer player;
    private Activity activity;

    private FrameLayout rootView;
    private RecyclerView playlistView;
    private TrackAdapter playlistAdapter;
    private PagingListener scrollListener;
    /**
     * Backing list shared with playlistAdapter, so any change here must be followed by a notify
     * call on that adapter.
     */
    private ArrayList<Track> playlistItems;
    private TrackCallbacks.TrackActionListener playlistListener;

    private QueueView queueHeader;
    private RecyclerView queueView;
    private TrackAdapter queueAdapter;
    /**
     * Local copy of the player's queue, shared with queueAdapter; filled from player.getQueue() at
     * startup and then changed through addToQueue and onTrackRemoved.
     */
    private ArrayList<Track> queueItems;
    private TrackCallbacks.TrackActionListener queueListener;

    private AudioPlayer buildPlayer() {
        Bundle args = getArguments();
        // Writes this fragment's class into the arguments bundle itself, so the extras handed to
        // the player carry it.
        args.putSerializable(MainActivity.FRAGMENT_CLASS, getClass());
        return new AudioPlayer.PlayerBuilder()
                .setContext(activity)
                .setClientIdRes(R.string.client_id)
                .setTargetActivity(new HolderActivity())
                .setIcon(R.drawable.ic_launcher)
                .setExtras(args)
                .build();
    }

    private void setupQueue() {
        // Queue rows call player.skipTo directly, unlike playlist rows, because any track shown
        // here is already in the queue.
        queueListener = new TrackCallbacks.TrackActionListener() {
            @Override
            public void onTrackClicked(Track track) {
                player.skipTo(track);
            }

            @Override
            public void onMenuClicked(Track track, View caller) {
                showTrackMenu(track, caller);
            }
        };

        queueHeader = new QueueView(activity);
        queueHeader.setListener(this);

        queueItems = new ArrayList<>();
        // Position 0 of this adapter holds the header view, so queue track i sits at adapter
        // position i + 1.
        queueAdapter = new TrackAdapter(getContext(), queueListener, queueItems);
        queueAdapter.setHeader(queueHeader);

        queueView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        // Swipe-only helper: no drag flags, and only leftward swipes.
        ItemTouchHelper.SimpleCallback swipeHelper = new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Subtracts 1 for the header row; for example, swiping adapter position 3 targets
                // queue entry 2.
                Track track = player.getQueue().get(viewHolder.getAdapterPosition() - 1);

                if (player.getQueue().contains(track)) {
                    player.removeAt(queueItems.indexOf(track));
                }
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Disable the header from being swipeable, and enable others to do so
                return viewHolder.getAdapterPosition() == 0 ? 0 : super.getMovementFlags(recyclerView, viewHolder);
            }

            @Override
            public void onChildDraw(Canvas canvas, RecyclerView recyclerView,
                             RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
                             boolean isCurrentlyActive) {
                // Both the red-style background and the default translation are drawn only while
                // swiping.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    // Get RecyclerView item from the ViewHolder
                    View itemView = viewHolder.itemView;

                    Paint p = new Paint();

                    // With dX negative the rectangle spans from the item's right edge back by
                    // |dX|; for example, right 1080 and dX -120 fill 960 to 1080, exposing the
                    // colour behind the sliding row.
                    if (dX < 0) {
                        p.setColor(Colors.resolve(activity, R.color.itemSwipe));
                        // Draw Rect background
                        canvas.drawRect(itemView.getRight() + dX, itemView.getTop(),
                                itemView.getRight(), itemView.getBottom(), p);
                    }

                    super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState,
                            isCurrentlyActive);
                }
            }
        };

        // Attaching must happen after the layout manager is set above.
        new ItemTouchHelper(swipeHelper).attachToRecyclerView(queueView);
    }

    private void setupPlaylist() {
        playlistListener = new TrackCallbacks.TrackActionListener() {
            @Override
            public void onTrackClicked(Track track) {
                // The player may have been destroyed while the screen stayed open, so a tap
                // rebuilds it before use.
                if (player.isDestroyed()) {
                    player = buildPlayer();
                }

                if (player.getQueue().contains(track)) {
                    player.skipTo(track);
                } else {
                    boolean alreadyPlaying = player.isPlaying();
                    // Autoplays only when nothing is playing; otherwise the track is just appended
                    // and a toast confirms it.
                    player.enqueue(track, !alreadyPlaying);
                    queueAdapter.notifyDataSetChanged();

                    if (alreadyPlaying)
                        Toast.makeText(activity, getResources()
                                .getString(R.string.added), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onMenuClicked(Track track, View caller) {
                showTrackMenu(track, caller);
            }
        };

        playlistItems = new ArrayList<>();
        playlistAdapter = new TrackAdapter(getContext(), playlistListener, playlistItems);
        // Starts the adapter in state 3; loadPage later switches it to 1 on success or 2 on
        // failure.
        playlistAdapter.setState(3);
        playlistView.setAdapter(playlistAdapter);

        LinearLayoutManager manager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        playlistView.setLayoutManager(manager);

        // The radio provider gets a buffer of 1 for the paging listener, everything else 0.
        int pageBuffer = isRadioArgs() ? 1 :  0;

        scrollListener = new PagingListener(manager, pageBuffer) {
            @Override
            public void onLoadMore(final int page) {
                // Posting defers loadPage, and its adapter notify, out of the scroll callback,
                // where RecyclerView does not allow adapter changes.
                playlistView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadPage(page);
                    }
                });
            }
        };

        playlistView.addOnScrollListener(scrollListener);
    }

    private boolean isPlaylistArgs() {
        String[] args = getArguments().getStringArray(MainActivity.FRAGMENT_DATA);

        // True only when the data array has a second entry equal to "playlist"; a one-element
        // array means false.
        return args.length > 1 && args[1].equals("playlist");
    }

    private boolean isRadioArgs() {
        // Throws if the provider argument is missing, because equals is called on the returned
        // string.
        return getArguments().getString(MainActivity.FRAGMENT_PROVIDER)
                .equals(IntentKeys.RADIO);
    }

    private void loadPage(final int page) {
        // Pages hold 20 tracks, so page 2 starts at offset 40.
        final int offset = page * 20;

        // Shows a loading row at once; it is inflated with queueView only for layout params and is
        // not attached to it.
        playlistAdapter.setLoadingView(LayoutInflater.from(activity).inflate(R.layout.item_track_loading,
                queueView, false));
        playlistAdapter.notifyDataSetChanged();

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The task runs off the main thread and may start after the fragment is detached,
                // so it stops before touching arguments or resources.
                if (getActivity() == null || !isAdded()) {
                    return;
                }

                List<Track> tracks;

                String[] args = getArguments().getStringArray(MainActivity.FRAGMENT_DATA);

                // For any provider other than the radio key, tracks come from RadioSource with the
                // client credentials and a numeric id parsed from the first data entry.
                if (!isRadioArgs()) {
                    RadioSource source = new RadioSource(getResources()
                            .getString(R.string.client_id), getResources()
                            .getString(R.string.client_secret));

                    // A non-numeric first entry throws NumberFormatException on the background
                    // thread.
                    long id = Long.parseLong(args[0]);
                    TrackPage trackPage;

                    if (!isPlaylistArgs()) {
                        trackPage = source.getTracks(id, offset, 20);
                    }
                    else {
                        trackPage = source.getPlaylistTracks(id, offset, 20);
                    }

                    // A null page means the request failed; it yields a null list, which becomes
                    // the error state below, and also stops further paging.
                    tracks = trackPage == null ? null : trackPage.getTracks();
                    scrollListener.setLastPageReached(trackPage == null || trackPage.getNextPage() == null);
                }
                else {
                    // The radio provider reads from PlaylistSource by page index instead of
                    // offset; offset / 20 recovers the page, so offset 40 is page 2.
                    PlaylistSource source = new PlaylistSource(args[0]);

                    tracks = source.getTracks(args[1], offset / 20);
                    // Paging stops once the index reaches the page count; with 3 pages, page 3 is
                    // the last request.
                    scrollListener.setLastPageReached(offset / 20 >= source.getPageCount());
                }

                final List<Track> loadedTracks = tracks;

                // Adapter and list changes must happen on the main thread, so results are handed
                // back through runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Remove loading view
                        playlistAdapter.setLoadingView(null);

                        if (loadedTracks != null) {
                            playlistAdapter.setState(1);

                            if (loadedTracks.size() > 0) {
                                // Skips any track whose id is already listed, so a page loaded
                                // twice, or overlapping pages, adds no duplicates; the check scans
                                // the whole list for each new track.
                                for (Track track : loadedTracks) {
                                    boolean contains = false;

                                    for (Track item : playlistItems) {
                                        if (item.getId() == track.getId()) {
                                            contains = true;
                                        }
                                    }

                                    if (!contains)
                                        playlistItems.add(track);
                                }
                            }
                        }
                        else {
                            // Failure shows an error and moves the adapter to state 2; the list
                            // keeps what it already had.
                            ColumnUtils.showLoadError(activity);
                            playlistAdapter.setState(2);
                        }

                        playlistAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void setupQueueLayout() {
        // Needs the measured height of queueView, which is only known after layout, so the work
        // runs in a global layout listener.
        final ViewTreeObserver.OnGlobalLayoutListener listener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }

                        int queueHeight = getResources()
                                .getDimensionPixelOffset(R.dimen.queueHeight);
                        // The top padding pushes the first row down so only a queueHeight strip
                        // shows at rest; with height 1600 and queueHeight 200 the padding is 1400.
                        int top = queueView.getMeasuredHeight() - queueHeight;

                        queueView.setPadding(0, top, 0, 0);
                        queueView.setAdapter(queueAdapter);

                        // An empty queue is hidden and moved down by its own height, ready for
                        // addToQueue to slide it up; otherwise the playlist gets bottom padding so
                        // its last rows are not covered.
                        if (queueItems.isEmpty()) {
                            queueView.setVisibility(View.GONE);
                            queueView.setTranslationY(queueHeight);
                        }
                        else {
                            playlistView.setPadding(0, 0, 0, queueHeight);
                        }
                    }
                };

        // The listener may fire on several layout passes, redoing the padding and adapter each
        // time, until it is removed.
        queueView.getViewTreeObserver().addOnGlobalLayoutListener(listener);

        // Created on the main thread during onActivityCreated, so the delayed removal runs there
        // too.
        Handler handler = new Handler();

        // Stop listening for layout changes after 500 ms
        final Runnable removeRunnable = new Runnable() {
            @Override
            public void run() {
                queueView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            }
        };

        // After 500 ms later layout passes no longer reset the queue padding or visibility.
        handler.postDelayed(removeRunnable, 500);
    }

    private void showTrackMenu(final Track track, View caller) {
        PopupMenu menu = new PopupMenu(activity, caller);
        MenuInflater inflater = menu.getMenuInflater();
        inflater.inflate(R.menu.menu_pop_track, menu.getMenu());

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            private void downloadTrack(Track track, String clientId,
                                       String clientSecret) {
                ColumnUtils.download(activity, track.getDownloadUrl(clientId, clientSecret));
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menuDownload:
                        String clientId = getResources().getString(R.string.client_id);
                        String clientSecret = getResources().getString(R.string.client_secret);

                        // The download call runs on a new single-thread executor so
                        // ColumnUtils.download is kept off the main thread.
                        Executors.newSingleThreadExecutor().execute(() ->
                                downloadTrack(track, clientId, clientSecret));

                        return true;
                    case R.id.menuShare:
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        // Shares the track's permalink as plain text through a system chooser.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, track.getPermalink());

                        Intent shareIntent = Intent.createChooser(sendIntent,
                                getResources().getString(R.string.trackShare));
                        startActivity(shareIntent);
                        return true;
                    default:
                        return false;
                }
            }
        });

        menu.show();
    }

    @Override
    public void onTrackRemoved(Track track, boolean isQueueEmpty) {
        // Notifies only when the track was actually in the local list.
        if (queueItems.remove(track)) {
            queueAdapter.notifyDataSetChanged();
        }

        if (isQueueEmpty) {
            // Slides the panel down by the header height; hiding waits for the end of the
            // animation.
            queueView.animate().translationY(queueHeader.getHeight())
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // A track queued before the slide ends, as play all does, keeps
                            // the queue shown.
                            if (queueItems.isEmpty()) {
                                queueView.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    @Override
    public void playNext() {
        player.next();
    }

    @Override
    public void playPrevious() {
        player.previous();
    }

    @Override
    public boolean isPlayingRadio() {
        return false;
    }

    @Override
    public void pausePlayback() {
        player.pause();
    }

    @Override
    public boolean canDismiss() {
        return false;
    }

    @Override
    public boolean tryScrollQueue() {
        // The header's top sits at height minus header height when the panel is at rest; if it is
        // higher, for example 900 against 1400, and tracks exist, scrolls back to the top and
        // reports the event as handled.
        if (queueHeader.getTop() < queueView.getHeight() - queueHeader.getHeight() &&
                queueItems.size() > 0) {
            queueView.getLayoutManager().smoothScrollToPosition(queueView, null, 0);
            return true;
        }

        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before buildPlayer, which uses it as the player context.
        activity = getActivity();

        player = buildPlayer();

        setupPlaylist();
        // setupQueue must run before setupQueueLayout, which uses queueAdapter and queueItems.
        setupQueue();
        setupQueueLayout();

        ArrayList<Track> tracks = player.getQueue();

        if (tracks != null) {
            // Copying the existing queue now, before the first layout pass, lets the layout
            // listener see a non-empty queue and keep the panel visible.
            queueItems.addAll(tracks);
        }

        queueHeader.attachPlayer(player);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_playlist, menu);
        MenuHelper.setupMenu(menu, activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = (FrameLayout) inflater.inflate(R.layout.fragment_playlist, container, false);
        setHasOptionsMenu(true);

        playlistView = rootView.findViewById(R.id.playlistList);
        queueView = rootView.findViewById(R.id.queueList);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        player.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuRefreshPlaylist:
                // Clears the list and resets the paging listener so paging begins again.
                playlistItems.clear();
                scrollListener.reset();
                playlistAdapter.notifyDataSetChanged();
                return true;
            case R.id.menuPlayAll:
                // With a destroyed player the item is still reported as handled, but nothing is
                // queued.
                if (player.isDestroyed()) {
                    return true;
                }

                // Removes from the end so the indices still to be removed do not shift during the
                // loop.
                for (int i = player.getQueue().size() - 1; i >= 0; i--) {
                    player.removeAt(i);
                }

                player.enqueueAll(playlistItems);

                if (!player.isPlaying()) {
                    player.play();
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void addToQueue(Track track) {
        // The first track reveals the panel: it is made visible, slid back to translation 0, and
        // the playlist is padded so its bottom rows stay reachable.
        if (queueItems.isEmpty()) {
            queueView.setVisibility(View.VISIBLE);
            queueView.animate().translationY(0);

            int queueHeight = getResources()
                    .getDimensionPixelOffset(R.dimen.queueHeight);
            playlistView.setPadding(0, 0, 0, queueHeight);
        }

        queueItems.add(track);
        queueAdapter.notifyDataSetChanged();
    }

    @Override
    public void removeFromQueue(int index) {
        // Only asks the player; the local list changes when the player reports the removal through
        // onTrackRemoved.
        player.removeFromQueue(index);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistration pairs with the registration in onResume(). A failure here is logged instead of
        // being thrown.
        try {
            player.removeListener(queueHeader);
            player.removeListener(queueAdapter);
            player.removeCallback(this);
        } catch (Exception e) {
            Log.print("INFO", "Unable to unregister player listeners");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds a destroyed player before re-registering, so listeners always go to a live
        // player.
        if (player.isDestroyed()) {
            player = buildPlayer();
        }

        player.addListener(queueHeader);
        player.addListener(queueAdapter);
        player.addCallback(this);
    }
}
