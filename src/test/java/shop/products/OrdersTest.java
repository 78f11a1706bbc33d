/*
 * Drives the public order history and the my-orders screen against the local server: paging and
 * refresh of the history, opening one order, and logging in with a wrong then a right password to
 * see a user's orders or the empty state. The session is logged out before each test, so my orders
 * starts with a single log-in row.
 */
package shop.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.radiotown.fi.AppTest;
import com.radiotown.fi.MainActivity;
import com.radiotown.fi.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import constants.SessionManager;

public class OrdersTest extends AppTest {

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Opens my orders, logs in there and comes back; returns the rebuilt list. */
    private static RecyclerView logIn(String user, String password) {
        Activity screen = open("My orders");
        // The started call below replaces the shared controller with the login screen's, so the
        // my-orders controller is kept here to pause and resume that screen later.
        ActivityController<?> screenController = controller;
        RecyclerView list = screen.findViewById(R.id.orders_history_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.primary).performClick();
        Activity login = started(screen);
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        // The first attempt uses a wrong password and waits for error text, so each login also
        // passes through the failure path before succeeding.
        login.findViewById(R.id.login).performClick();
        waitFor(() -> ((TextView) login.findViewById(R.id.error)).length() > 0);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing);
        // The pause and resume must make the screen put in a new list view; the next wait detects
        // that by comparing instances, not contents.
        screenController.pause().resume();
        waitFor(() -> screen.findViewById(R.id.orders_history_list) != list);
        return screen.findViewById(R.id.orders_history_list);
    }

    @Before
    public void signOut() {
        SessionManager.logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void historyPagesRefreshesWithoutDuplicatesAndOpensAnOrder() throws Exception {
        Activity screen = open("Order history");
        RecyclerView list = screen.findViewById(R.id.orders_history_list);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        String first = text(list, 0, android.R.id.text1);
        // Binding the last row of the first page is what triggers loading the next page.
        row(list, 9);
        waitFor(() -> list.getAdapter().getItemCount() >= 12);
        int count = list.getAdapter().getItemCount();
        refresh(screen.findViewById(R.id.order_history_refresh));
        // A refresh must drop the list back to the first page of 10 rather than append to the rows
        // already loaded.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        row(list, 9);
        // Paging again must reach exactly the earlier count, which shows the refresh left no
        // duplicate rows.
        waitFor(() -> list.getAdapter().getItemCount() == count);
        row(list, 0).performClick();
        String[] data = started(screen).getIntent().getStringArrayExtra(MainActivity.FRAGMENT_DATA);
        // The order's data must be a single entry equal to the row title from its second character
        // up to its first space.
        assertEquals(first.substring(1, first.indexOf(' ')), data[0]);
        assertEquals(1, data.length);
    }

    @Test
    public void logInShowsTheUsersOrdersUntilSignOut() {
        RecyclerView list = logIn("anna", "radio123");
        waitFor(() -> list.getAdapter().getItemCount() == 9);
        assertEquals("Logged in as anna", text(list, 0, R.id.account_header_info));
        row(list, 0).findViewById(R.id.account_header_signout).performClick();
        Activity screen = (Activity) list.getContext();
        waitFor(() -> screen.findViewById(R.id.orders_history_list) != list);
        assertEquals("Log in", text(screen.findViewById(R.id.orders_history_list), 0, R.id.primary));
    }

    @Test
    public void userWithoutOrdersSeesExploreAndSignOut() {
        RecyclerView list = logIn("ben", "beats456");
        // Two rows: the account header, then an empty-state row whose primary button opens a
        // screen with no data and whose secondary button signs out.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("You have no orders yet", text(list, 1, R.id.text));
        row(list, 1).findViewById(R.id.primary).performClick();
        assertEquals(0, started((Activity) list.getContext()).getIntent()
                .getStringArrayExtra(MainActivity.FRAGMENT_DATA).length);
        row(list, 1).findViewById(R.id.secondary).performClick();
        assertTrue(!SessionManager.isLoggedIn(list.getContext()));
    }
}
