package util2;

/**
 * The app's log, by level.
 */
public class Log {
    public static void print(String level, String message) {
        android.util.Log.i("RadioTown", level + ": " + message);
    }
}
