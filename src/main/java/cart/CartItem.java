package cart;

import org.json.JSONException;
import org.json.JSONObject;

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
        return new CartItem(o.getLong("id"), o.getString("name"), (float) o.getDouble("price"),
                (float) o.getDouble("tax_rate"), o.getInt("quantity"), o.optString("image", null));
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", id).put("name", name).put("price", price)
                .put("tax_rate", taxRate).put("quantity", quantity).put("image", image);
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
