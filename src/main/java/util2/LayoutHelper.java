package util2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The grid (1) or list (0) layout chosen on a screen, kept per screen class; grid by default.
 */
public class LayoutHelper {
    private final SharedPreferences prefs;
    private final String key;

    public LayoutHelper(Context context, Class<?> screen) {
        prefs = context.getSharedPreferences("layouts", Context.MODE_PRIVATE);
        key = screen.getName();
    }

    public int getLayout() {
        return prefs.getInt(key, 1);
    }

    public void setLayout(int layout) {
        prefs.edit().putInt(key, layout).apply();
    }
}
