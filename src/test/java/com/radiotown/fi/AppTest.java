package com.radiotown.fi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: runs the stand-in of stubs/ and opens the app's screens from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static Process stub;
    /** The controller of the activity that started() built last. */
    protected static ActivityController<? extends android.app.Activity> controller;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = new ProcessBuilder("python3", "stubs/server.py").inheritIO().start();
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", 8765)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        fail("the stand-in did not start");
    }

    @AfterClass
    public static void stopStub() throws Exception {
        stub.destroy();
        stub.waitFor();
    }

    /** Opens the launcher's screen of that title and returns its HolderActivity. */
    protected static HolderActivity open(String title) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(title)) {
                list.performItemClick(null, i, i);
            }
        }
        return (HolderActivity) started(main);
    }

    /** Builds the activity that the given one started last. */
    protected static android.app.Activity started(android.app.Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends android.app.Activity> type = Class.forName(next.getComponent().getClassName())
                    .asSubclass(android.app.Activity.class);
            controller = Robolectric.buildActivity(type, next).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Creates and binds the list's row at the position, as the list would show it. */
    protected static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Pulls to refresh, as the gesture's end does. */
    protected static void refresh(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
