/*
 * Turns a colour resource id into its colour int for the given context.
 */
package support;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Colour resources to colours.
 */
public class Colors {
    public static int resolve(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
