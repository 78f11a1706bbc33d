package util2;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.radiotown.fi.R;

/**
 * Small helpers of the screens: palette colours, the load error, downloads.
 */
public class ColumnUtils {
    private static final int[] PALETTE = {R.color.shop_palette_1, R.color.shop_palette_2, R.color.shop_palette_3,
            R.color.shop_palette_4, R.color.shop_palette_5};

    /** Colour resource of the palette's spot, 1 to 5. */
    public static int getColorResource(int spot) {
        return PALETTE[spot - 1];
    }

    public static void showLoadError(Activity activity) {
        Toast.makeText(activity, R.string.load_error, Toast.LENGTH_LONG).show();
    }

    /** Hands the URL to the system's DownloadManager. */
    public static void download(Activity activity, String url) {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(new DownloadManager.Request(Uri.parse(url))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED));
    }
}
