/*
 * Writes a caught exception's full stack trace to the app log at level ERROR.
 */
package util2;

/**
 * Logs caught exceptions.
 */
public class AppLog {
    public static void error(Exception e) {
        Log.print("ERROR", android.util.Log.getStackTraceString(e));
    }
}
