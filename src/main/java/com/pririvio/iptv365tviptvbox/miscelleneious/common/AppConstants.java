/*
 * Holds the preferences key for the stored server url, the portal name given to default profiles,
 * and process-wide flags that any class can read or change.
 */
package com.pririvio.iptv365tviptvbox.miscelleneious.common;

public class AppConstants {

    // placeholder: the app's base key is not part of this source
    public static final String BASE_KEY = "";
    /**
     * LoginTask reads the server from preferences under this key, and MultiUserAdapter writes a
     * profile's portal under it.
     */
    public static final String KEY_SERVER_URL = "server_url";
    public static final String DEFAULT_PORTAL = "default";

    /**
     * These are plain mutable statics, so they start at these values each time the process starts.
     */
    public static boolean IS_API_MODE = true;
    public static boolean IS_M3U_ENABLED = false;
    public static boolean IS_ADD_USER_FLOW = false;
    public static boolean IS_ADDING_USER = false;
    public static boolean isLoggedIn = false;
    public static boolean isPortalActive = false;
    public static boolean needsLogin = false;
}
