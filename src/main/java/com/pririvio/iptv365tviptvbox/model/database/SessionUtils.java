/*
 * Stores only the session profile's id in private preferences, and each getter looks that profile
 * up again through UserRepository.
 */
package com.pririvio.iptv365tviptvbox.model.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.pririvio.iptv365tviptvbox.model.UserItem;

// The profile of the current session.
public class SessionUtils {

    private static final String KEY_USER_ID = "user_id";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public static void saveSession(int userId, Context context) {
        prefs(context).edit().putInt(KEY_USER_ID, userId).apply();
    }

    private static UserItem currentUser(Context context) {
        // The default is -1 when no session was saved; AUTOINCREMENT ids start at 1, so that id
        // matches no row and getUser returns null.
        return new UserRepository(context).getUser(prefs(context).getInt(KEY_USER_ID, -1));
    }

    public static String getLoginType(Context context) {
        UserItem user = currentUser(context);
        // When no profile has the saved id, both getters return an empty string rather than null.
        return user == null ? "" : user.getType();
    }

    public static String getCurrentUsername(Context context) {
        UserItem user = currentUser(context);
        return user == null ? "" : user.getUsername();
    }
}
