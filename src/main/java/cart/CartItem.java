/*
 * Value for a store product or a cart row: id, name, price, tax rate, image URL, and a quantity
 * that only the cart package can change. toJson and fromJson use the same six keys. The cart
 * stores itself with them, and CheckoutActivity receives the ordered items through them.
 */
package cart;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A product of the store, and a row of the cart: price before tax, tax rate in percent, quantity.
 */
public class CartItem {
    private final long id;
    private final String name;
    private final float price;
    private final float taxRate;
    private final String image;
    private int quantity;

    public CartItem(long id, String name, float price, float taxRate, int quantity, String image) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.taxRate = taxRate;
        this.quantity = quantity;
        this.image = image;
    }

    public static CartItem fromJson(JSONObject o) throws JSONException {
        // price, tax_rate and quantity are required, so a saved row missing one makes this throw;
        // a missing image reads as null.
        return new CartItem(o.getLong("id"), o.getString("name"), (float) o.getDouble("price"),
                (float) o.getDouble("tax_rate"), o.getInt("quantity"), o.optString("image", null));
    }

    /** The items as JSON, as fromJson reads each back. */
    public static JSONArray toJson(List<CartItem> items) {
        JSONArray array = new JSONArray();
        try {
            for (CartItem item : items) {
                // Putting a null image leaves the key out, which fromJson reads back as null.
                array.put(new JSONObject().put("id", item.id).put("name", item.name).put("price", item.price)
                        .put("tax_rate", item.taxRate).put("quantity", item.quantity).put("image", item.image));
            }
        } catch (JSONException e) {
            // put fails only on non-finite numbers, so a NaN or infinite price or rate ends here
            // as an unchecked exception.
            throw new IllegalStateException(e);
        }
        return array;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }

    public float getTaxRate() {
        return taxRate;
    }

    public int getQuantity() {
        return quantity;
    }

    void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getImage() {
        return image;
    }
}
