package com.pririvio.iptv365tviptvbox.config;

/**
 * Holds one process-wide value; LoginTask sends randomId as the id query parameter.
 */
public class AppState {

    // the random id of the current licence request
    public static String randomId = "";
}
