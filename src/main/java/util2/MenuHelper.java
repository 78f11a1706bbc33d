package util2;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Menu;

import com.radiotown.fi.R;

import support.Colors;

/**
 * Styles a screen's options menu: icons take the action bar's text colour.
 */
public class MenuHelper {
    public static void setupMenu(Menu menu, Activity activity) {
        int color = Colors.resolve(activity, R.color.menuIcon);
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                icon.mutate().setTint(color);
            }
        }
    }
}
