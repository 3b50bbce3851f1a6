/*
 * Gson target for the licence server's JSON, filled by LoginTask.requestToken and passed unchanged
 * to MultiUserView.onStatusChecked; any key the reply omits leaves its field null.
 */
package com.pririvio.iptv365tviptvbox.model.callback;

import java.util.List;

// The licence server's answer.
public class ApiResponse {

    private String result;
    private List<String> servers;
    private String hash;

    public String getResult() {
        return result;
    }

    public List<String> getServers() {
        return servers;
    }

    public String getHash() {
        return hash;
    }
}
