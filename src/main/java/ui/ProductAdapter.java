/*
 * Shows products, held as CartItems, as cards with a Picasso-loaded image, the name and the price
 * with tax added. Tapping a card adds that product to the cart from Cart.getInstance and confirms
 * with a short toast. Header rows, the state row and paging come from StateAdapter.
 */
package ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.radiotown.fi.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import cart.Cart;
import cart.CartItem;
import cart.PriceCalculator;
import cart.PriceFormatter;
import util2.Paging;

/**
 * Product cards (image, name, taxed price) after the list's header rows; a card's tap puts the
 * product into the cart.
 */
public class ProductAdapter extends StateAdapter {
    private float itemWidth;

    public ProductAdapter(Context context, List items, Paging.PagingListener listener) {
        super(context, items, listener);
    }

    /**
     * Only forwards to setState, so the mode uses StateAdapter's state numbers.
     */
    public void setModeAndNotify(int mode) {
        setState(mode);
    }

    /** A fixed card width, for carousels. */
    public void setItemWidth(float width) {
        itemWidth = width;
    }

    @Override
    protected int itemLayout() {
        return R.layout.shop_grid_card_full_image;
    }

    @Override
    protected void bindItem(View row, Object item) {
        final CartItem product = (CartItem) item;
        // A width of 0, the default, keeps the layout's own width.
        if (itemWidth > 0) {
            row.getLayoutParams().width = (int) itemWidth;
        }
        ImageView image = row.findViewById(R.id.productImageView);
        if (product.getImage() != null) {
            Picasso.get().load(product.getImage()).into(image);
        }
        ((TextView) row.findViewById(R.id.name)).setText(product.getName());
        ((TextView) row.findViewById(R.id.price)).setText(
                PriceFormatter.format(PriceCalculator.withTax(product.getPrice(), product.getTaxRate())));
        // The listener captures this row's product; rebinding a recycled card replaces it with the
        // new one.
        row.setOnClickListener(v -> {
            Cart.getInstance(context).add(product);
            Toast.makeText(context, R.string.cart_added, Toast.LENGTH_SHORT).show();
        });
    }
}
