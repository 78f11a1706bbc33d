/*
 * Fills the cart by tapping product rows on the shop's home list, opens the cart screen through
 * its menu item, and checks taxed totals, the row buttons and checkout against the local server,
 * including while that server is stopped. The cart is a process-wide singleton, so it is emptied
 * before each test to keep one test's items out of the next.
 */
package shop.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.radiotown.fi.AppTest;
import com.radiotown.fi.R;
import com.radiotown.fi.providers.woocommerce.ui.CheckoutActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cart.Cart;
import cart.CartItem;

public class CartTest extends AppTest {

    /**
     * Positions count from the first product, which sits at list index 9 below the home list's
     * nine non-product rows; waiting for 19 rows makes sure the first ten products are there
     * before tapping.
     */
    private static Activity cartOf(int... products) {
        Activity shop = open("Shop");
        RecyclerView list = shop.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() >= 19);
        for (int position : products) {
            row(list, 9 + position).performClick();
        }
        shadowOf(shop).clickMenuItem(R.id.action_cart);
        return started(shop);
    }

    private static String total(Activity cart) {
        return ((TextView) cart.findViewById(R.id.cartTotal)).getText().toString();
    }

    @Before
    public void emptyCart() {
        Cart.getInstance(RuntimeEnvironment.getApplication()).clear();
    }

    @Test
    public void productsGoIntoTheCartAndRowsChangeTheTaxedTotal() {
        // Two taps on position 0 and one on position 1: (2 × 80 + 7) × 1.24 = 207.08.
        Activity cart = cartOf(0, 0, 1);
        // Headphones 80 and socks 7, both with 24 % tax.
        assertEquals("207.08 €", total(cart));
        RecyclerView rows = cart.findViewById(R.id.cartList);
        row(rows, 0).findViewById(R.id.minus).performClick();
        // The minus button on row 0 takes one headphones off: (80 + 7) × 1.24 = 107.88.
        assertEquals("107.88 €", total(cart));
        row(rows, 0).findViewById(R.id.remove).performClick();
        row(rows, 0).findViewById(R.id.remove).performClick();
        assertEquals("0.00 €", total(cart));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.cartEmptyState).getVisibility());
        // A closed cart screen no longer follows the cart.
        TextView closedTotal = cart.findViewById(R.id.cartTotal);
        // Destroying the screen must detach it from the cart, so a later add leaves the kept total
        // view at its old text.
        controller.pause().stop().destroy();
        Cart.getInstance(cart).add(new CartItem(11, "Socks", 7, 24, 1, null));
        assertEquals("0.00 €", closedTotal.getText().toString());
    }

    @Test
    public void checkoutOrdersTheCartOrKeepsItWhenTheStoreIsDown() throws Exception {
        Activity cart = cartOf(1);
        // With the server stopped, checkout must end in the error toast, hide the loading overlay
        // and leave the single item in the cart.
        stopStub();
        cart.findViewById(R.id.cartCheckout).performClick();
        waitFor(() -> cart.findViewById(R.id.cartLoadingOverlay).getVisibility() == View.GONE);
        assertEquals(cart.getString(R.string.checkout_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Cart.getInstance(cart).getItems().size());
        startStub();
        cart.findViewById(R.id.cartCheckout).performClick();
        waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
        Activity done = started(cart);
        assertTrue(done instanceof CheckoutActivity);
        assertTrue(Cart.getInstance(cart).getItems().isEmpty());
        RecyclerView orders = open("Order history").findViewById(R.id.orders_history_list);
        waitFor(() -> orders.getAdapter().getItemCount() >= 10);
        // Row 0 of the history is expected to hold the new order: socks alone give 7 × 1.24 =
        // 8.68.
        assertTrue(((TextView) row(orders, 0).findViewById(android.R.id.text1)).getText().toString().contains("8.68"));
    }
}
