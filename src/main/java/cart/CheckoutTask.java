/*
 * Posts the given items as the line items of a new store order on a new thread, with the session
 * token from SessionManager. Only product id and quantity are sent. Any IOException or
 * JSONException ends in onFailure; otherwise onSuccess gets the same list back.
 */
package cart;

import android.content.Context;

import com.radiotown.fi.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

import constants.SessionManager;
import util2.AppLog;
import util2.Http;

/**
 * Sends the cart's items to the store as a new order, the signed-in customer's when there is a
 * session; the callback hears the result on the background thread.
 */
public class CheckoutTask {

    public interface CheckoutCallback {
        void onSuccess(List items);

        void onFailure();
    }

    private final Context context;
    private final CheckoutCallback callback;

    public CheckoutTask(Context context, CheckoutCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void execute(final List<CartItem> items) {
        // Both values are read on the calling thread, so the token used is the one current when
        // execute is called.
        final String url = context.getString(R.string.shop_woo_url) + "wp-json/wc/v3/orders";
        final String token = SessionManager.getToken(context);
        new Thread(() -> {
            try {
                JSONArray lines = new JSONArray();
                for (CartItem item : items) {
                    lines.put(new JSONObject().put("product_id", item.getId()).put("quantity", item.getQuantity()));
                }
                // The response body is not read; returning without an exception counts as success.
                Http.request(url, new JSONObject().put("line_items", lines).toString(), token);
                callback.onSuccess(items);
            } catch (IOException | JSONException e) {
                AppLog.error(e);
                callback.onFailure();
            }
        }).start();
    }
}
