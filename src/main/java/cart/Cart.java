/*
 * Keeps one shared list of CartItems in memory, loaded from the "cart" SharedPreferences on first
 * use and saved back as JSON after every change. add, setQuantity and clear all end in changed(),
 * which saves the list and then notifies every registered CartListener. The instance holds the
 * application context, so it outlives the screen that first asked for it.
 */
package cart;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one cart, kept across restarts; its listeners hear every change.
 */
public class Cart {

    public interface CartListener {
        void cartChanged();
    }

    private static Cart instance;
    private final SharedPreferences prefs;
    private final ArrayList<CartItem> items = new ArrayList<>();
    private final List<CartListener> listeners = new ArrayList<>();

    private Cart(Context context) {
        prefs = context.getSharedPreferences("cart", Context.MODE_PRIVATE);
        try {
            JSONArray saved = new JSONArray(prefs.getString("items", "[]"));
            for (int i = 0; i < saved.length(); i++) {
                items.add(CartItem.fromJson(saved.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // An unreadable saved value wipes the stored file, and the cart keeps only the rows
            // parsed before the error.
            prefs.edit().clear().apply();
        }
    }

    /**
     * Only creation is synchronized.
     */
    public static synchronized Cart getInstance(Context context) {
        if (instance == null) {
            instance = new Cart(context.getApplicationContext());
        }
        return instance;
    }

    public ArrayList<CartItem> getItems() {
        // Returns the live list, not a copy; changes made through it are neither saved nor
        // announced.
        return items;
    }

    public void addListener(CartListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CartListener listener) {
        listeners.remove(listener);
    }

    /** Puts one more of the product into the cart. */
    public void add(CartItem product) {
        // Items match by id, so adding the same product twice gives one row of quantity 2.
        for (CartItem item : items) {
            if (item.getId() == product.getId()) {
                setQuantity(item, item.getQuantity() + 1);
                return;
            }
        }
        // A new item is stored, so the caller's product object is never the one whose quantity
        // later changes.
        items.add(new CartItem(product.getId(), product.getName(), product.getPrice(), product.getTaxRate(), 1,
                product.getImage()));
        changed();
    }

    /** A quantity under 1 removes the row. */
    public void setQuantity(CartItem item, int quantity) {
        if (quantity < 1) {
            items.remove(item);
        } else {
            item.setQuantity(quantity);
        }
        changed();
    }

    public void clear() {
        items.clear();
        changed();
    }

    private void changed() {
        prefs.edit().putString("items", CartItem.toJson(items).toString()).apply();
        // Iterates over a copy, so a listener may add or remove listeners while it is being
        // notified.
        for (CartListener listener : new ArrayList<>(listeners)) {
            listener.cartChanged();
        }
    }
}
