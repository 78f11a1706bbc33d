/*
 * Shows each cart item as a row and keeps the list in step with the cart. The adapter registers
 * itself as the cart's listener when it is created and redraws the whole list on every change
 * notice. Row buttons never change the list directly: they ask the cart for a new quantity, and
 * the cart's notice brings the redraw.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.radiotown.fi.R;

import cart.Cart;
import cart.CartItem;
import cart.PriceCalculator;
import cart.PriceFormatter;

/**
 * The cart's rows: name, quantity and taxed price, with buttons that change the quantity or
 * remove the row in the cart.
 */
public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Cart.CartListener {
    private final Context context;
    private final Cart cart;

    public CartAdapter(Context context, Cart cart) {
        this.context = context;
        this.cart = cart;
        cart.addListener(this);
    }

    @Override
    public void cartChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Reads the cart on every call, so the count follows the cart.
        return cart.getItems().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cart, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CartItem item = cart.getItems().get(position);
        View row = holder.itemView;
        ((TextView) row.findViewById(R.id.title)).setText(item.getName());
        ((TextView) row.findViewById(R.id.text)).setText(item.getQuantity() + " × "
                + PriceFormatter.format(PriceCalculator.withTax(item.getPrice(), item.getTaxRate())));
        // The quantity is read when the button is clicked: 3 becomes 4 with plus or 2 with minus,
        // and remove asks for 0.
        row.findViewById(R.id.plus).setOnClickListener(v -> cart.setQuantity(item, item.getQuantity() + 1));
        row.findViewById(R.id.minus).setOnClickListener(v -> cart.setQuantity(item, item.getQuantity() - 1));
        row.findViewById(R.id.remove).setOnClickListener(v -> cart.setQuantity(item, 0));
    }
}
