/*
 * Drives the track screens end to end under Robolectric against a stub service. It covers paging
 * of a user's tracks, a playlist and the radio; playing and queueing by tap; the queue's controls
 * and swipe removal; the track menu's download and share; and the load error when the service is
 * down. Loads finish asynchronously, so checks wait until an adapter reaches an expected row
 * count.
 */
package app.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.radiotown.fi.AppTest;
import com.radiotown.fi.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class PlaylistTest extends AppTest {

    /**
     * Waits until the playlist list's adapter holds exactly count rows, then returns the list.
     */
    private static RecyclerView tracks(Activity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.playlistList);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
    }

    @Before
    public void streamsPlay() {
        // Every media source reports a 1000 ms duration that is ready after 0 ms, so playback
        // starts without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void usersTracksAndPlaylistsPage() {
        // The first page gives 20 rows; scrolling to the last one loads a second page, for 25 rows
        // in all.
        RecyclerView list = tracks(open("Tracks"), 20);
        list.scrollToPosition(19);
        tracks((Activity) list.getContext(), 25);
        assertEquals("Morning set 25", title(list, 24));
        RecyclerView playlist = tracks(open("Playlist"), 7);
        assertEquals("Beat 1", title(playlist, 1));
        // The radio's playlist has three pages of 5, 5 and 2 tracks.
        RecyclerView radio = tracks(open("Radio"), 10);
        radio.scrollToPosition(9);
        // Two pages already show 10 rows; the scroll fetches the third page of 2, for 12.
        tracks((Activity) radio.getContext(), 12);
        assertEquals("Morning set 12", title(radio, 11));
    }

    @Test
    public void tappedTracksPlayAndQueueAndTheQueueMoves() throws Exception {
        Activity screen = open("Tracks");
        RecyclerView list = tracks(screen, 20);
        RecyclerView queue = screen.findViewById(R.id.queueList);
        row(list, 0).performClick();
        // Row 0 is the header with the playing track, and row 1 is the queued track.
        waitFor(() -> queue.getAdapter() != null && queue.getAdapter().getItemCount() == 2);
        assertEquals("Morning set 1 – DJ Anna", title(queue, 0));
        assertTrue(row(queue, 0).findViewById(R.id.pause).isEnabled());
        NotificationManager notifications = screen.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        row(list, 1).performClick();
        // A tap while a track plays queues the new track and shows the added toast.
        assertEquals(screen.getString(R.string.added), ShadowToast.getTextOfLatestToast());
        row(queue, 0).findViewById(R.id.next).performClick();
        assertEquals("Morning set 2 – DJ Anna", title(queue, 0));
        row(queue, 0).findViewById(R.id.previous).performClick();
        assertEquals("Morning set 1 – DJ Anna", title(queue, 0));
        row(list, 2).performClick();
        // A left swipe on the third queued track removes it.
        queue.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        queue.layout(0, 0, 1000, 20000);
        // The swipe callback sits in a non-public field, so reflection reaches it to swipe without
        // a gesture.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(queue.getItemDecorationAt(0)))
                .onSwiped(queue.findViewHolderForAdapterPosition(3), ItemTouchHelper.LEFT);
        // Before the swipe there were four rows: the header and three tracks. Removing the third
        // track leaves three, with the second track at row 2.
        assertEquals(3, queue.getAdapter().getItemCount());
        assertEquals("Morning set 2", title(queue, 2));
        // Play all queues the whole first page of 20 after the header, for 21 rows.
        shadowOf(screen).clickMenuItem(R.id.menuPlayAll);
        waitFor(() -> queue.getAdapter().getItemCount() == 21);
        shadowOf(screen).clickMenuItem(R.id.menuRefreshPlaylist);
        tracks(screen, 20);
    }

    @Test
    public void trackMenuDownloadsAndShares() {
        Activity screen = open("Tracks");
        row(tracks(screen, 20), 2).findViewById(R.id.menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener listener = shadowOf(menu).getOnMenuItemClickListener();
        listener.onMenuItemClick(menu.getMenu().findItem(R.id.menuDownload));
        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download URL ends with the third track's id and the client credentials.
        waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
        assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString()
                .endsWith("/tracks/download/3?client_id=radiotown-client&client_secret=radiotown-secret"));
        listener.onMenuItemClick(menu.getMenu().findItem(R.id.menuShare));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // Share wraps an intent in a chooser; the inner intent's text ends with the track's
        // permalink.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("/tracks/3"));
    }

    @Test
    public void serviceDownShowsTheLoadError() throws Exception {
        // With the stub down, opening the screen must show the load error toast; the stub then
        // restarts for later tests.
        stopStub();
        Activity screen = open("Tracks");
        waitFor(() -> screen.getString(R.string.load_error).equals(ShadowToast.getTextOfLatestToast()));
        startStub();
    }
}
