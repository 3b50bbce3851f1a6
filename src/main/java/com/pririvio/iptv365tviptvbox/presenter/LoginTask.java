/*
 * Runs the app's two network requests, the licence check and the portal login, each on its own
 * background thread, and reports the results to a MultiUserView on the main thread. Each public
 * method builds an address and hands fetch the class to parse the JSON into, plus an Answer. fetch
 * shows progress, downloads and parses the body, then posts back to the main looper, where it
 * hides progress and calls one of onAnswer or onFailure. The four login starters read the server
 * from the same preferences and send the same request; they differ only in which view method
 * reports an unreachable server.
 */
package com.pririvio.iptv365tviptvbox.presenter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pririvio.iptv365tviptvbox.R;
import com.pririvio.iptv365tviptvbox.config.AppState;
import com.pririvio.iptv365tviptvbox.miscelleneious.common.AppConstants;
import com.pririvio.iptv365tviptvbox.model.callback.ApiResponse;
import com.pririvio.iptv365tviptvbox.model.response.PortalResponse;
import com.pririvio.iptv365tviptvbox.view.interfaces.MultiUserView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

// Asks the licence server and the portal servers off the main thread and reports back to the view on it.
public class LoginTask {

    private final MultiUserView view;
    private final Context context;
    /**
     * Bound to the main looper, so every view callback except showProgress runs on the main
     * thread, whichever thread started the request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps camelCase fields to snake_case JSON keys, for example expDate to exp_date.
     */
    private final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    public LoginTask(MultiUserView view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * Per-request callback; fetch calls one of the two methods, on the main thread.
     */
    private interface Answer<T> {
        void onAnswer(T answer);

        void onFailure();
    }

    public void requestToken(String month, String token) {
        // Uri.Builder percent-encodes each query value. The id is whatever AppState.randomId holds
        // at the moment of the call, so it has to be set beforehand.
        Uri uri = Uri.parse(context.getString(R.string.licence_server_url)).buildUpon()
                .appendQueryParameter("month", month)
                .appendQueryParameter("id", AppState.randomId)
                .appendQueryParameter("token", token).build();
        fetch(uri.toString(), ApiResponse.class, new Answer<ApiResponse>() {
            @Override
            public void onAnswer(ApiResponse answer) {
                // Any parsed reply counts as an answer, whatever its result field holds; only an
                // unreachable server or an unparseable body reaches onConnectionFailed.
                view.onStatusChecked(answer);
            }

            @Override
            public void onFailure() {
                view.onConnectionFailed();
            }
        });
    }

    public void startLogin(String username, String password) {
        // Captured by the failure Runnable so that the view is told which server was tried.
        final String server = storedServer();
        // A first attempt has no servers left and none collected, so both lists start empty.
        login(server, username, password, new ArrayList<String>(), new ArrayList<String>(), new Runnable() {
            @Override
            public void run() {
                view.onUsersRefreshed(new ArrayList<String>(), new ArrayList<String>(), server, "", "");
            }
        });
    }

    public void startTvLogin(String username, String password) {
        // Sends the same request as startLogin and reports failure the same way.
        startLogin(username, password);
    }

    public void continueLogin(String username, String password, final ArrayList<String> serversLeft, ArrayList<String> allServers) {
        final String server = storedServer();
        login(server, username, password, serversLeft, allServers, new Runnable() {
            @Override
            public void run() {
                // On failure, the remaining servers go back unchanged together with the server
                // that was tried.
                view.onUsersLoaded(serversLeft, server);
            }
        });
    }

    public void continueTvLogin(String username, String password, final ArrayList<String> serversLeft, ArrayList<String> allServers) {
        final String server = storedServer();
        login(server, username, password, serversLeft, allServers, new Runnable() {
            @Override
            public void run() {
                // The TV variant reports failure through onEmptyUsers, with an empty password list
                // and an empty protocol and port.
                view.onEmptyUsers(serversLeft, new ArrayList<String>(), server, "", "");
            }
        });
    }

    private String storedServer() {
        // Returns an empty string when no server was saved; login then builds an address with no
        // scheme, new URL rejects it, and the failure path runs.
        return context.getSharedPreferences("loginPrefsserverurl", Context.MODE_PRIVATE)
                .getString(AppConstants.KEY_SERVER_URL, "");
    }

    private void login(String server, String username, String password, final ArrayList<String> serversLeft,
                       final ArrayList<String> allServers, final Runnable unreachable) {
        // appendPath adds /player_api.php after any path already in the server address, and the
        // credentials go in as encoded query parameters.
        Uri uri = Uri.parse(server).buildUpon().appendPath("player_api.php")
                .appendQueryParameter("username", username)
                .appendQueryParameter("password", password).build();
        fetch(uri.toString(), PortalResponse.class, new Answer<PortalResponse>() {
            @Override
            public void onAnswer(PortalResponse answer) {
                // Any parsed reply, even one whose auth is 0, goes to onLoginResult tagged
                // validateLogin along with both lists; this class does not inspect the reply.
                view.onLoginResult(answer, "validateLogin", serversLeft, allServers);
            }

            @Override
            public void onFailure() {
                unreachable.run();
            }
        });
    }

    private <T> void fetch(final String address, final Class<T> type, final Answer<T> answer) {
        // Runs on the caller's thread before the request starts; it is paired with the
        // hideProgress posted once the request ends.
        view.showProgress();
        // A new thread is started for each request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    // Connecting and reading each time out after 10000 ms, so a silent server
                    // fails after about ten seconds per phase instead of hanging.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    try (InputStream in = connection.getInputStream()) {
                        // The \A delimiter matches only at the start of input, so next() returns
                        // the whole body. An empty body makes next() throw, and getInputStream
                        // throws for error status codes, so both count as failures.
                        result = gson.fromJson(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), type);
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    // unreachable, or not an answer: reported as a failure
                    e.printStackTrace();
                }
                // Copied into a final local because result is reassigned above and so cannot be
                // captured by the posted Runnable.
                final T received = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideProgress();
                        // null covers both a caught exception and a body that Gson parses to null,
                        // such as the JSON literal null.
                        if (received == null) {
                            answer.onFailure();
                        } else {
                            answer.onAnswer(received);
                        }
                    }
                });
            }
        }).start();
    }
}
