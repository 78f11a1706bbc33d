/*
 * Builds WooCommerce REST v3 requests for orders, product categories and products, runs each on
 * its own thread and delivers the parsed rows to an OrderCallback on the main thread. A load
 * method sets the path, and optionally a token, on an OrderLoadTask. execute then fetches a JSON
 * array through Http, turns each object into a CategoryItem or a CartItem according to the path,
 * and posts the list or a failure. A static map keyed by callback remembers the task executed
 * last, and only that task's answer reaches the callback.
 */
package api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.radiotown.fi.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import cart.CartItem;
import model.CategoryItem;
import model.ImageItem;
import util2.AppLog;
import util2.Http;

/**
 * Reads products, categories and orders from the WooCommerce store at shop_woo_url.
 */
public class OrderApi {

    /** Hears one page of products, categories or orders, on the UI thread. */
    public interface OrderCallback {
        void onProductsLoaded(ArrayList items);

        void onLoadFailed();
    }

    /**
     * One request: pick it with a load method, then execute it on a background thread. A newer
     * request for the same callback supersedes it, and its answer is dropped.
     */
    public static class OrderLoadTask {
        /**
         * Written in execute and read in the result posted to the main looper; weak keys let an
         * entry go once nothing else holds its callback.
         */
        private static final Map<OrderCallback, OrderLoadTask> latest = new WeakHashMap<>();
        private final String apiUrl;
        private OrderCallback callback;
        private String path;
        /**
         * Passed to Http.request with every request from this task; it stays null unless
         * loadForUser sets it.
         */
        private String token;

        public OrderLoadTask(Context context) {
            // The store URL setting must end with '/', because the REST path is appended to it
            // directly.
            apiUrl = context.getString(R.string.shop_woo_url) + "wp-json/wc/v3/";
        }

        /**
         * Returns this so execute can be chained; a second load call on the same task replaces the
         * callback and path.
         */
        private OrderLoadTask request(OrderCallback callback, String path) {
            this.callback = callback;
            this.path = path;
            return this;
        }

        public OrderLoadTask load(OrderCallback callback, int page) {
            return request(callback, "orders?page=" + page);
        }

        public OrderLoadTask loadForUser(OrderCallback callback, String token, int page) {
            this.token = token;
            return load(callback, page);
        }

        public OrderLoadTask loadCategories(OrderCallback callback, int page) {
            return loadCategoriesFor(callback, page, 0);
        }

        public OrderLoadTask loadCategoriesFor(OrderCallback callback, int page, long parent) {
            return request(callback, "products/categories?page=" + page + "&parent=" + parent);
        }

        public OrderLoadTask loadProducts(OrderCallback callback, int page, ProductQuery query) {
            // toParams returns either nothing or '&'-prefixed pairs, so page 2 with category 15
            // gives products?page=2&category=15.
            return request(callback, "products?page=" + page + query.toParams());
        }

        /** The search text comes URL-encoded. */
        public OrderLoadTask searchProducts(OrderCallback callback, String search, int page, ProductQuery query) {
            return request(callback, "products?page=" + page + query.toParams() + "&search=" + search);
        }

        public void execute() {
            final Handler ui = new Handler(Looper.getMainLooper());
            // Registered before the thread starts, so a later execute for the same callback makes
            // this task's answer be dropped, even when the later one finishes first.
            latest.put(callback, this);
            new Thread(() -> {
                ArrayList items = null;
                try {
                    // A failure in Http or in reading the array leaves items null and reports
                    // onLoadFailed. A JSONException from parse comes after items exists, so the
                    // rows parsed so far are delivered as loaded.
                    JSONArray array = new JSONArray(Http.request(apiUrl + path, null, token));
                    items = new ArrayList();
                    for (int i = 0; i < array.length(); i++) {
                        items.add(parse(array.getJSONObject(i)));
                    }
                } catch (IOException | JSONException e) {
                    AppLog.error(e);
                }
                final ArrayList result = items;
                ui.post(() -> {
                    // A superseded task ends silently and calls neither callback method.
                    if (latest.get(callback) != this) {
                        return;
                    }
                    if (result == null) {
                        callback.onLoadFailed();
                    } else {
                        callback.onProductsLoaded(result);
                    }
                });
            }).start();
        }

        /** Orders and categories become CategoryItems, products CartItems. */
        private Object parse(JSONObject o) throws JSONException {
            // The order label joins id, creation date, total and currency; id 42 with total 19.90
            // in EUR becomes '#42  <date>  19.90 EUR'.
            if (path.startsWith("orders")) {
                return new CategoryItem(o.getLong("id"), "#" + o.getLong("id") + "  " + o.getString("date_created")
                        + "  " + o.getString("total") + " " + o.getString("currency"), null);
            }
            boolean category = path.startsWith("products/categories");
            // A category has an optional single image object, and a product an images array whose
            // first entry is used. A product without an 'images' key throws; one with an empty
            // array gets no image.
            JSONObject image = category ? o.optJSONObject("image") : o.getJSONArray("images").optJSONObject(0);
            ImageItem imageItem = image == null ? null : new ImageItem(image.getString("src"));
            if (category) {
                return new CategoryItem(o.getLong("id"), o.getString("name"), imageItem);
            }
            // tax_rate falls back to 0 when absent, and every product starts at quantity 1.
            return new CartItem(o.getLong("id"), o.getString("name"), (float) o.getDouble("price"),
                    (float) o.optDouble("tax_rate", 0), 1, imageItem == null ? null : imageItem.getUrl());
        }
    }
}
