/*
 * Callback contract through which LoginTask reports progress, licence checks and login outcomes to
 * the profile screen.
 */
package com.pririvio.iptv365tviptvbox.view.interfaces;

import android.content.Context;

import com.pririvio.iptv365tviptvbox.model.callback.ApiResponse;
import com.pririvio.iptv365tviptvbox.model.response.PortalResponse;

import java.util.ArrayList;

// What LoginTask reports back to the profile screen.
public interface MultiUserView {

    /**
     * LoginTask calls this on the thread that started a request, and calls every other method here
     * on the main thread.
     */
    void showProgress();

    void hideProgress();

    void onConnectionFailed();

    /**
     * LoginTask calls none of onMessage, onPortalResponse, onDialogAction, onPortalLists or
     * onStatusMessage.
     */
    void onMessage(String message);

    void onPortalResponse(PortalResponse portal, String from);

    /**
     * LoginTask passes "validateLogin" as from, and its serversLeft and allServers lists as
     * usernames and portals.
     */
    void onLoginResult(PortalResponse portal, String from, ArrayList<String> usernames, ArrayList<String> portals);

    void onDialogAction(String from, String serverName, String username, Context context);

    void onStatusChecked(ApiResponse data);

    void onPortalLists(PortalResponse portal, String message, int i, ArrayList<String> usernames, ArrayList<String> urls);

    void onStatusMessage(String message);

    /**
     * LoginTask reports failures through three methods: onUsersRefreshed after startLogin or
     * startTvLogin, this one after continueLogin, and onEmptyUsers after continueTvLogin; it
     * passes empty strings for the protocol and https port.
     */
    void onUsersLoaded(ArrayList<String> usernames, String portal);

    void onEmptyUsers(ArrayList<String> usernames, ArrayList<String> passwords, String url, String serverProtocol, String serverPortHttps);

    void onUsersRefreshed(ArrayList<String> usernames, ArrayList<String> passwords, String url, String serverProtocol, String serverPortHttps);
}
