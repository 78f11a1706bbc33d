/*
 * Renders each order, held as a CategoryItem, as one line of text with its name, and passes taps
 * to an optional order listener.
 */
package ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import model.CategoryItem;
import util2.Paging;

/**
 * A row for each order; a tap goes to the order listener.
 */
public class OrderAdapter extends StateAdapter {

    /**
     * Receives the order whose row was tapped.
     */
    public interface OrderListener {
        void onOrderClick(CategoryItem order);
    }

    private final OrderListener orderListener;

    public OrderAdapter(Context context, List items, Paging.PagingListener listener, OrderListener orderListener) {
        super(context, items, listener);
        this.orderListener = orderListener;
    }

    @Override
    protected int itemLayout() {
        return android.R.layout.simple_list_item_1;
    }

    @Override
    protected void bindItem(View row, Object item) {
        final CategoryItem order = (CategoryItem) item;
        ((TextView) row.findViewById(android.R.id.text1)).setText(order.getName());
        // With a null listener, rows get no click handler; AccountAdapter builds its rows this
        // way.
        if (orderListener != null) {
            row.setOnClickListener(v -> orderListener.onOrderClick(order));
        }
    }
}
