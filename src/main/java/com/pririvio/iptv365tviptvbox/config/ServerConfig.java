/*
 * Keeps the server list as one comma-separated string in private shared preferences and hands it
 * back as a bracketed list of quoted entries, the form that UserRepository.updateUsers takes apart
 * again.
 */
package com.pririvio.iptv365tviptvbox.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class ServerConfig {

    private static final String KEY_SERVER_LIST = "server_list";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("serverconfig", Context.MODE_PRIVATE);
    }

    public static void setServerList(Context context, String servers) {
        prefs(context).edit().putString(KEY_SERVER_LIST, servers).apply();
    }

    // the comma-separated list comes back bracketed and quoted: ["a","b"]
    public static String getServerList(Context context) {
        String servers = prefs(context).getString(KEY_SERVER_LIST, "");
        // An empty or never-set value gives [] here, because splitting an empty string would
        // otherwise produce [""].
        if (servers.isEmpty()) {
            return "[]";
        }
        // Splitting on commas and rejoining with quote-comma-quote turns a stored x,y into
        // ["x","y"]; spaces around entries stay inside the quotes, and updateUsers trims them.
        return "[\"" + TextUtils.join("\",\"", servers.split(",")) + "\"]";
    }
}
