/*
 * Reads the ordered items from the JSON text made by CartItem.toJson and rebuilds each with
 * fromJson. Each line shows quantity, name and the line price with tax, followed by the sum, all
 * in one padded TextView. The shared Cart is cleared once the text is built, so its listeners hear
 * the change.
 */
package com.radiotown.fi.providers.woocommerce.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.radiotown.fi.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

import cart.Cart;
import cart.CartItem;
import cart.PriceCalculator;
import cart.PriceFormatter;

/**
 * Shown after a checkout: the items ordered, their quantities and the total; empties the cart.
 */
public class CheckoutActivity extends AppCompatActivity {
    private static final String ITEMS = "items";

    /**
     * Items cross the intent as a JSON string because CartItem itself cannot be stored as an
     * extra.
     */
    public static void start(Activity activity, List<CartItem> items) {
        activity.startActivity(new Intent(activity, CheckoutActivity.class)
                .putExtra(ITEMS, CartItem.toJson(items).toString()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder(getString(R.string.checkout_done)).append("\n\n");
        float total = 0;
        try {
            JSONArray array = new JSONArray(getIntent().getStringExtra(ITEMS));
            for (int i = 0; i < array.length(); i++) {
                CartItem item = CartItem.fromJson(array.getJSONObject(i));
                // Price 10.00 at tax 24 with quantity 2 gives 10 × 1.24 × 2 = 24.80 for the line.
                float price = PriceCalculator.withTax(item.getPrice(), item.getTaxRate()) * item.getQuantity();
                total += price;
                text.append(item.getQuantity()).append(" × ").append(item.getName()).append("  ")
                        .append(PriceFormatter.format(price)).append('\n');
            }
        } catch (JSONException e) {
            // Text that toJson did not produce stops the screen with an unchecked exception.
            throw new IllegalStateException(e);
        }
        text.append('\n').append(PriceFormatter.format(total));
        TextView view = new TextView(this);
        view.setPadding(32, 32, 32, 32);
        view.setText(text);
        setContentView(view);
        // The summary comes only from the intent, so clearing afterwards does not change what is
        // shown.
        Cart.getInstance(this).clear();
    }
}
