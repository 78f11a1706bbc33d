/*
 * Keeps the signed-in user name and session token in the private "session" preferences file, so
 * both outlast restarts. login writes both values, isLoggedIn checks only for a stored token, and
 * logout empties the whole file.
 */
package constants;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in store customer: user name and session token, kept across restarts.
 */
public class SessionManager {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public static void login(Context context, String username, String token) {
        prefs(context).edit().putString("username", username).putString("token", token).apply();
    }

    public static boolean isLoggedIn(Context context) {
        // A stored user name without a token still counts as logged out.
        return getToken(context) != null;
    }

    public static String getUsername(Context context) {
        return prefs(context).getString("username", null);
    }

    public static String getToken(Context context) {
        return prefs(context).getString("token", null);
    }

    public static void logout(Context context) {
        prefs(context).edit().clear().apply();
    }
}
