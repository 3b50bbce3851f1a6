/*
 * Shows the saved user profiles in a two-column grid and drives re-login for the last remembered
 * account. On start, a remembered account is looked up in the stored profile preferences; a fresh
 * enough account opens the dashboard directly, while an older one goes through a token round trip.
 * requestLoginToken sends a token built from a new random id, and onStatusChecked checks the
 * reply's hash against that same id. On a match it either walks the returned server list one entry
 * at a time through attemptLogin or starts a single login. onLoginResult then stores the account
 * and server details, fills in missing preference defaults, records the user and routes to the
 * dashboard or the import screen.
 */
package com.pririvio.iptv365tviptvbox.view.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pririvio.iptv365tviptvbox.R;
import com.pririvio.iptv365tviptvbox.config.AppState;
import com.pririvio.iptv365tviptvbox.config.ServerConfig;
import com.pririvio.iptv365tviptvbox.miscelleneious.common.AppConstants;
import com.pririvio.iptv365tviptvbox.miscelleneious.common.AppUtils;
import com.pririvio.iptv365tviptvbox.model.UserItem;
import com.pririvio.iptv365tviptvbox.model.callback.ApiResponse;
import com.pririvio.iptv365tviptvbox.model.database.ChannelDao;
import com.pririvio.iptv365tviptvbox.model.database.EpgDao;
import com.pririvio.iptv365tviptvbox.model.database.PortalDao;
import com.pririvio.iptv365tviptvbox.model.database.SessionUtils;
import com.pririvio.iptv365tviptvbox.model.database.UserRepository;
import com.pririvio.iptv365tviptvbox.model.response.PortalResponse;
import com.pririvio.iptv365tviptvbox.presenter.LoginTask;
import com.pririvio.iptv365tviptvbox.view.adapter.MultiUserAdapter;
import com.pririvio.iptv365tviptvbox.view.interfaces.MultiUserView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class MultiUserActivity extends AppCompatActivity implements MultiUserView {

    /**
     * Shared by every instance of this activity. Zero means the next attemptLogin call rebuilds
     * the server queue from the comma-separated string. Any other value means it keeps the list it
     * is handed. onStatusChecked sets it back to zero before each API-mode walk.
     */
    static int initCount = 0;

    private Handler handler;
    private Context context;
    private SharedPreferences autoStartPrefs;
    private ProgressDialog progressDialog;
    private UserRepository userRepository;

    /**
     * These preference handles are reassigned on each successful login result; none of them is
     * read before onLoginResult or onStatusChecked assigns it.
     */
    private SharedPreferences rememberMePrefs, serverUrlPrefs, allowedFormatPrefs, timeFormatPrefs, epgChannelUpdatePrefs, automationChannelsPrefs, automationEpgPrefs;
    /**
     * serverUrlEditor is assigned only in onStatusChecked after the response hash matches;
     * attemptLogin writes the server currently being tried through it.
     */
    private SharedPreferences.Editor serverUrlEditor, allowedFormatEditor, timeFormatEditor, epgChannelUpdateEditor, automationChannelsEditor, automationEpgEditor, autoStartEditor;
    /**
     * Read once in onCreate from the "savelogin" flag; true sends startup through loadSavedUser or
     * straight to the dashboard instead of showing the grid.
     */
    private Boolean rememberMe;
    /**
     * Filled by loadSavedUser from the first matching stored UserItem; these are the credentials
     * handed to every startLogin and continueLogin call.
     */
    String selectedUsername, selectedPassword;

    private PortalDao portalDb;
    private ChannelDao channelDb;
    private EpgDao epgDao;

    /**
     * Time of the previous Back press, compared in onBackPressed against a two-second window.
     */
    private long lastBackPressTime;

    /**
     * Created in onCreate with this activity as its view, so its results come back through the
     * MultiUserView callbacks below.
     */
    LoginTask loginTask;
    /**
     * Comma-joined server list built in onStatusChecked, without the current username; every
     * attemptLogin call receives it as the string to split.
     */
    String allUserNames = "";
    /**
     * Computed once when the activity object is built, so a screen left open past midnight keeps
     * the earlier day. loadSavedUser parses it with dateFormat, so it must be in dd/MM/yyyy form
     * or daysBetween falls back to 0.
     */
    String dateStamp = currentDateString();

    long startTime = 0;

    /**
     * Last value drawn by generateRandomId, between 10000 and 8388599 inclusive.
     */
    int randomId;
    String osVersion, appVersion;

    /**
     * Hash the server reply must carry; it is recomputed in onStatusChecked from the same random
     * id used for the request.
     */
    String expectedHash;

    @BindView(R.id.ll_add_user)
    LinearLayout ll_add_user;

    @BindView(R.id.ll_add_new_user)
    LinearLayout ll_add_new_user;

    @BindView(R.id.addmore)
    ImageView addmore;

    @BindView(R.id.pb_loader)
    ProgressBar pbLoader;

    @BindView(R.id.fl_image)
    FrameLayout frameLayout;

    /**
     * Second UserRepository handle, separate from userRepository; the login and status paths
     * replace it with new instances and call reset on it.
     */
    UserRepository userStore;

    @BindView(R.id.tv_no_stream)
    TextView tvNoStream;

    @BindView(R.id.tv_no_record_found)
    TextView tvNoRecordFound;

    @BindView(R.id.tv_list_options)
    TextView tv_list_options;

    /**
     * Rebuilt with a new adapter every time populateUserGrid finds at least one user.
     */
    MultiUserAdapter adapter;

    @BindView(R.id.my_recycler_view)
    RecyclerView myRecyclerView;
    private GridLayoutManager layoutManager;

    @BindView(R.id.empty_view)
    TextView emptyView;

    /**
     * Kept from onCreate; the EXIT extra on that intent is checked before this is set.
     */
    Intent launchIntent;

    @BindView(R.id.iv_btup)
    ImageView ivBTUP;

    /**
     * Day-precision pattern that loadSavedUser uses for both the stored created date and
     * dateStamp.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Parses both strings with the same format and subtracts date1 from date2, so the result is
     * negative when date2 is earlier. TimeUnit.convert truncates toward zero: a span of 14 days
     * less one hour counts as 13. Any parse failure, including a null string, is printed and
     * leaves the result at 0. The caller therefore treats unreadable dates as zero days old.
     */
    public static long daysBetween(SimpleDateFormat sdf, String date1, String date2) {
        long result = 0;
        try {
            Date d2 = sdf.parse(date2);
            Date d1 = sdf.parse(date1);

            result = TimeUnit.DAYS.convert(d2.getTime() - d1.getTime(), TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Digests the platform-default-charset bytes of the input and returns 32 lowercase hex
     * characters, two per byte. The padding loop keeps leading zeros: byte 0x0A gives "a", which
     * is padded to "0a". If the MD5 algorithm is unavailable it returns an empty string, and that
     * can never equal a server hash in onStatusChecked.
     */
    public static String md5Hash(String input) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                String hex = Integer.toHexString(b & 0xFF);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    private boolean isLoading = false;

    /**
     * Uppercases the first letter at the start and after each whitespace character and leaves
     * every other character as given. "pixel 7 pro" becomes "Pixel 7 Pro". Punctuation does not
     * reset the flag, so "(abc" becomes "(Abc". Null or empty input is returned unchanged.
     */
    private static String capitalizeWords(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;

        String result = "";
        for (char c : arr) {
            // The flag clears only once a letter has been uppercased, so digits right after a
            // space keep it set: "x 7b" becomes "X 7B".
            if (capitalizeNext && Character.isLetter(c)) {
                result += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            result += c;
        }


        return result;
    }

    /**
     * Avoids repeating the maker when the model string already starts with it, using a
     * case-sensitive check. With maker "abc" and model "abc q1", the result is "Abc Q1". With
     * model "Q1", it is "Abc Q1" built from both parts, and the model is left as reported.
     */
    public static String deviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    /**
     * Turns the current time's Date.toString() text into the app's date stamp through AppUtils;
     * the result is compared with stored dates in loadSavedUser.
     */
    private String currentDateString() {
        Date c = Calendar.getInstance().getTime();
        return AppUtils.formatDateStamp(c.toString());
    }

    /**
     * Each window call is gated on the API level where it first exists, so older devices skip the
     * colour change entirely rather than fail.
     */
    private void setupStatusBar() {
        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    /**
     * finish() removes this screen, so Back from the dashboard does not return to the profile
     * grid.
     */
    public void openDashboard() {
        Intent homeIntent = new Intent(this, NewDashboardActivity.class);
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        startActivity(homeIntent);
        finish();
    }

    /**
     * Starts a token request; the later login step takes its credentials from selectedUsername and
     * selectedPassword, not from this argument.
     */
    public void onProfileChosen(String username) {
        requestLoginToken();
    }

    /**
     * A new random id is drawn for every request and kept in AppState.randomId. onStatusChecked
     * rebuilds the expected hash from that id and the current yyyy-MM. So the reply must be
     * checked before any other generateRandomId call, and within the same calendar month, or the
     * hashes differ.
     */
    public void requestLoginToken() {
        Date date = new Date();
        SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyy-MM");
        String dateString = yearMonthFormat.format(date);
        generateRandomId();

        // The request string joins the base key, a fixed marker, the random id and the month with
        // "*" separators; the response check uses the same layout with its own marker.
        final String authString = AppConstants.BASE_KEY + "*REQUEST_SALT_PLACEHOLDER*" + AppState.randomId + "*" + dateString;
        final String authToken = AppUtils.encodeToken(authString);

        loginTask.requestToken(dateString, authToken);
    }

    /**
     * Reads this package's versionName; if the package lookup fails, appVersion stays null.
     */
    public void loadAppVersion() {
        try {
            appVersion = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the name of the VERSION_CODES constant whose value equals the running SDK level by
     * reflection. The loop does not stop at a match, so the last equal field wins. If none
     * matches, osVersion is the release string followed by a single space.
     */
    public void loadOsVersion() {
        String codeName = "";
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                if (Modifier.isStatic(field.getModifiers()) && field.getInt(null) == Build.VERSION.SDK_INT)
                    codeName = field.getName();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        osVersion = Build.VERSION.RELEASE + " " + codeName;
    }

    /**
     * nextInt(8378600) yields 0 to 8378599, so adding 10000 gives ids from 10000 to 8388599.
     * SecureRandom keeps successive ids from following a predictable sequence.
     */
    public void generateRandomId() {
        Random r = new SecureRandom();
        randomId = r.nextInt(8378600) + 10000;
        AppState.randomId = String.valueOf(randomId);
    }

    /**
     * The dialog exists only after onCreate has built it; before that both show and hide do
     * nothing.
     */
    @Override
    public void showProgress() {
        if (progressDialog != null)
            progressDialog.show();
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Hides the spinner and reports the failure; the grid is left in whatever state it was.
     */
    @Override
    public void onConnectionFailed() {
        hideProgress();
        Toast.makeText(context, context.getResources().getString(R.string.could_not_connect), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onPortalResponse(PortalResponse portal, String from) {

    }

    /**
     * A portal carrying both user and server info is a finished login for one account and is fully
     * handled in the first block. Any other result falls through to the username list. The list
     * either reports an invalid account or continues the server walk. A non-null portal is
     * required, since its user info is read before any null check.
     */
    @Override
    public void onLoginResult(PortalResponse portal, String from, ArrayList<String> usernames, ArrayList<String> portals) {
        if (portal.getUserInfo() != null && portal.getServerInfo() != null) {
            if (context != null) {
                // TV and non-TV devices store the same data. On non-TV devices, API mode also
                // refreshes the stored users, and each failure redraws the grid with showContent.
                if (AppUtils.isTvDevice(context)) {
                    if (portal != null && portal.getUserInfo() != null && portal.getServerInfo() != null) {
                        // The account counts only when auth equals 1 and the status is exactly
                        // "Active"; the status comparison is case-sensitive.
                        if (portal.getUserInfo().getAuth().intValue() == 1) {
                            String status = portal.getUserInfo().getStatus();
                            if (status.equals("Active")) {
                                String username = portal.getUserInfo().getUsername();
                                String password = portal.getUserInfo().getPassword();
                                String port = portal.getServerInfo().getPort();
                                String url = portal.getServerInfo().getUrl();
                                String serverProtocol = portal.getServerInfo().getServerProtocol();
                                String serverPortHttps = portal.getServerInfo().getHttpsPort();
                                String serverPortRtmp = portal.getServerInfo().getRtmpPort();
                                String expiryDate = portal.getUserInfo().getExpDate();
                                String createdDate = portal.getServerInfo().getCurrentDate();
                                String isTrial = portal.getUserInfo().getIsTrial();
                                String activeCons = portal.getUserInfo().getActiveCons();
                                String createdAt = portal.getUserInfo().getCreatedAt();
                                String maxConnections = portal.getUserInfo().getMaxConnections();
                                List<String> allowedFormats = portal.getUserInfo().getAllowedOutputFormats();
                                String allowedFormat = null;
                                if (allowedFormats.size() != 0) {
                                    allowedFormat = allowedFormats.get(0);
                                }

                                // Saves the account and server details for the rest of the app.
                                // KEY_SERVER_URL holds host and port joined by a colon: host "h"
                                // with port "8080" is stored as "h:8080".
                                SharedPreferences loginPrefs = getSharedPreferences("loginPrefs", MODE_PRIVATE);
                                SharedPreferences.Editor editor = loginPrefs.edit();
                                editor.putString("username", username);
                                editor.putString("password", password);
                                editor.putString("serverPort", port);
                                editor.putString("serverUrl", url);
                                editor.putString("expDate", expiryDate);
                                editor.putString("crtDate", createdDate);
                                editor.putString("isTrial", isTrial);
                                editor.putString("activeCons", activeCons);
                                editor.putString("createdAt", createdAt);
                                editor.putString("maxConnections", maxConnections);
                                editor.putString(AppConstants.KEY_SERVER_URL, url + ":" + port);
                                editor.putString("serverProtocol", serverProtocol);
                                editor.putString("serverPortHttps", serverPortHttps);
                                editor.putString("serverPortRtmp", serverPortRtmp);
                                editor.apply();

                                // Each of these preferences is set only when it is still empty, so
                                // the user's earlier choices survive a re-login; full_epg below is
                                // the exception.
                                allowedFormatPrefs = context.getSharedPreferences("allowedFormat", MODE_PRIVATE);
                                timeFormatPrefs = context.getSharedPreferences("timeFormat", MODE_PRIVATE);
                                epgChannelUpdatePrefs = context.getSharedPreferences("epgchannelupdate", MODE_PRIVATE);
                                automationChannelsPrefs = context.getSharedPreferences("automation_channels", MODE_PRIVATE);
                                automationEpgPrefs = context.getSharedPreferences("automation_epg", MODE_PRIVATE);

                                allowedFormatEditor = allowedFormatPrefs.edit();
                                timeFormatEditor = timeFormatPrefs.edit();
                                epgChannelUpdateEditor = epgChannelUpdatePrefs.edit();
                                automationChannelsEditor = automationChannelsPrefs.edit();
                                automationEpgEditor = automationEpgPrefs.edit();

                                // An empty stored value is treated as never set and gets the
                                // "checked" default.
                                if (automationChannelsPrefs.getString("automation_channels", "").equals("")) {
                                    automationChannelsEditor.putString("automation_channels", "checked");
                                    automationChannelsEditor.apply();
                                }

                                if (automationEpgPrefs.getString("automation_epg", "").equals("")) {
                                    automationEpgEditor.putString("automation_epg", "checked");
                                    automationEpgEditor.apply();
                                }

                                // Ends the add-user flow that onViewClicked starts.
                                AppConstants.IS_ADD_USER_FLOW = false;
                                // The value taken from the server list above is replaced here by
                                // the stored preference. A default is written only when the stored
                                // preference is empty.
                                allowedFormat = allowedFormatPrefs.getString("allowedFormat", "");

                                if (allowedFormat != null && allowedFormat.equals("")) {
                                    // TV devices default the stream format to "ts"; all other
                                    // devices get "default".
                                    if (AppUtils.isTvDevice(context))
                                        allowedFormatEditor.putString("allowedFormat", "ts");
                                    else
                                        allowedFormatEditor.putString("allowedFormat", "default");
                                    allowedFormatEditor.apply();
                                }

                                if (timeFormatPrefs.getString("timeFormat", "").equals("")) {
                                    timeFormatEditor.putString("timeFormat", "HH:mm");
                                    timeFormatEditor.apply();
                                }

                                // Unlike the other preferences, full_epg is written as true on
                                // every successful login.
                                autoStartPrefs = context.getSharedPreferences("auto_start", Context.MODE_PRIVATE);
                                autoStartEditor = autoStartPrefs.edit();
                                if (autoStartEditor != null) {
                                    autoStartEditor.putBoolean("full_epg", true);
                                    autoStartEditor.apply();
                                }

                                if (epgChannelUpdatePrefs.getString("epgchannelupdate", "").equals("")) {
                                    epgChannelUpdateEditor.putString("epgchannelupdate", "all");
                                    epgChannelUpdateEditor.apply();
                                }

                                // a new portal wipes the stored portals and channels
                                if (portalDb != null
                                        && portalDb.countPortal(url) == 0) {
                                    // Clearing before adding leaves exactly one stored portal. A
                                    // later login to the same url then finds a nonzero count and
                                    // keeps the stored channels.
                                    portalDb.clearPortals();
                                    channelDb.clear();
                                    portalDb.addPortal(url);
                                }
                                userStore = new UserRepository(context);
                                // API mode records the user under the profile name with full
                                // credentials, adding it only when no matching entry exists. It
                                // then goes straight to the dashboard. The return skips the
                                // session save done in the other branch.
                                if (AppConstants.IS_API_MODE) {
                                    AppConstants.IS_ADDING_USER = true;
                                    Boolean userExists = userStore.userExists(profileName, username, password, AppConstants.DEFAULT_PORTAL, "api", url);
                                    if (!userExists) {
                                        userStore.addUser(profileName, username, password, AppConstants.DEFAULT_PORTAL, url);
                                        Toast.makeText(MultiUserActivity.this, getResources().getString(R.string.user_added), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(MultiUserActivity.this, "LOG Already Exists with NAME: " + profileName + ",Username: " + username + " and Portal " + AppConstants.DEFAULT_PORTAL, Toast.LENGTH_SHORT).show();
                                        hideProgress();
                                    }
                                    hideProgress();
                                    openDashboard();
                                    return;
                                } else {
                                    // Outside API mode only the username is stored, with an empty
                                    // profile name and password. The session id comes from
                                    // findUserId using the current profileName and the returned
                                    // credentials.
                                    Boolean userExists = userStore.userExists("", username, "", AppConstants.DEFAULT_PORTAL, "api", url);
                                    if (!userExists) {
                                        userStore.addUser("", username, "", AppConstants.DEFAULT_PORTAL, url);
                                    }
                                    if (context != null) {
                                        userStore = new UserRepository(context);
                                        int sessionId = userStore.findUserId(profileName, username, password, AppConstants.DEFAULT_PORTAL, "", "");
                                        SessionUtils.saveSession(sessionId, context);
                                    }

                                    // With no stored portal the import screen opens first;
                                    // otherwise the dashboard opens. Either way this activity
                                    // finishes.
                                    if (context == null) {
                                        return;
                                    } else if (context == null || portalDb == null || portalDb.count() <= 0) {
                                        hideProgress();
                                        Intent importAction = new Intent(MultiUserActivity.this, ImportStreamsActivity.class);
                                        startActivity(importAction);
                                        finish();
                                    } else {
                                        hideProgress();
                                        Intent mainActivity = new Intent(this, NewDashboardActivity.class);
                                        startActivity(mainActivity);
                                        finish();
                                    }
                                }
                            } else {
                                // The server's status text is appended to the message so the user
                                // sees why the account was refused.
                                hideProgress();
                                String message = getResources().getString(R.string.invalid_status) + status;
                                Toast.makeText(
                                        MultiUserActivity.this,
                                        message, Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                        } else {
                            // Only a result from "validateLogin" shows the invalid-details
                            // message; other sources close silently and the spinner stays up.
                            if (from.equals("validateLogin")) {
                                hideProgress();
                                String message = getResources().getString(R.string.invalid_details);
                                Toast.makeText(
                                        MultiUserActivity.this,
                                        message, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    } else {
                        // This block runs only when portal is null or lacks user or server info,
                        // so its own check is false and nothing happens here.
                        if (portal.getUserInfo() != null && portal.getServerInfo() != null) {
                            hideProgress();
                            onMessage(getResources().getString(R.string.invalid_server_response));
                        }
                    }
                } else {
                    // Same checks and storage as the TV branch; the differences are the API-mode
                    // user refresh and the showContent calls that bring the grid back after each
                    // failure.
                    if (portal != null && portal.getUserInfo() != null && portal.getServerInfo() != null) {
                        if (portal.getUserInfo().getAuth().intValue() == 1) {
                            String status = portal.getUserInfo().getStatus();
                            if (status.equals("Active")) {
                                // Today's stamp is taken once here and handed to updateUsers in
                                // the API-mode branch below.
                                String currentDate = currentDateString();
                                String username = portal.getUserInfo().getUsername();
                                String password = portal.getUserInfo().getPassword();
                                String port = portal.getServerInfo().getPort();
                                String serverProtocol = portal.getServerInfo().getServerProtocol();
                                String serverPortHttps = portal.getServerInfo().getHttpsPort();
                                String serverPortRtmp = portal.getServerInfo().getRtmpPort();
                                String serverUrl = portal.getServerInfo().getUrl();
                                String expiryDate = portal.getUserInfo().getExpDate();
                                String createdDate = portal.getServerInfo().getCurrentDate();
                                String isTrial = portal.getUserInfo().getIsTrial();
                                String activeCons = portal.getUserInfo().getActiveCons();
                                String createdAt = portal.getUserInfo().getCreatedAt();
                                String maxConnections = portal.getUserInfo().getMaxConnections();
                                List<String> allowedFormats = portal.getUserInfo().getAllowedOutputFormats();
                                String allowedFormat = null;
                                if (allowedFormats.size() != 0) {
                                    allowedFormat = allowedFormats.get(0);
                                }

                                SharedPreferences loginPrefs = getSharedPreferences("loginPrefs", MODE_PRIVATE);
                                SharedPreferences.Editor editor = loginPrefs.edit();
                                editor.putString("username", username);
                                editor.putString("password", password);
                                editor.putString("serverPort", port);
                                editor.putString("serverUrl", serverUrl);
                                editor.putString("expDate", expiryDate);
                                editor.putString("crtDate", createdDate);
                                editor.putString("isTrial", isTrial);
                                editor.putString("activeCons", activeCons);
                                editor.putString("createdAt", createdAt);
                                editor.putString("maxConnections", maxConnections);
                                editor.putString("serverProtocol", serverProtocol);
                                editor.putString("serverPortHttps", serverPortHttps);
                                editor.putString("serverPortRtmp", serverPortRtmp);
                                // Same "host:port" form as the TV branch, for example "h:8080".
                                editor.putString(AppConstants.KEY_SERVER_URL, serverUrl + ":" + port);
                                editor.apply();

                                allowedFormatPrefs = context.getSharedPreferences("allowedFormat", MODE_PRIVATE);
                                timeFormatPrefs = context.getSharedPreferences("timeFormat", MODE_PRIVATE);
                                epgChannelUpdatePrefs = context.getSharedPreferences("epgchannelupdate", MODE_PRIVATE);
                                automationChannelsPrefs = context.getSharedPreferences("automation_channels", MODE_PRIVATE);
                                automationEpgPrefs = context.getSharedPreferences("automation_epg", MODE_PRIVATE);

                                allowedFormatEditor = allowedFormatPrefs.edit();
                                timeFormatEditor = timeFormatPrefs.edit();
                                epgChannelUpdateEditor = epgChannelUpdatePrefs.edit();
                                automationChannelsEditor = automationChannelsPrefs.edit();
                                automationEpgEditor = automationEpgPrefs.edit();

                                // Same fill-when-empty defaults as the TV branch; values the user
                                // already set are left alone.
                                if (automationChannelsPrefs.getString("automation_channels", "").equals("")) {
                                    automationChannelsEditor.putString("automation_channels", "checked");
                                    automationChannelsEditor.apply();
                                }

                                if (automationEpgPrefs.getString("automation_epg", "").equals("")) {
                                    automationEpgEditor.putString("automation_epg", "checked");
                                    automationEpgEditor.apply();
                                }

                                AppConstants.IS_ADD_USER_FLOW = false;
                                allowedFormat = allowedFormatPrefs.getString("allowedFormat", "");

                                if (allowedFormat != null && allowedFormat.equals("")) {
                                    if (AppUtils.isTvDevice(context))
                                        allowedFormatEditor.putString("allowedFormat", "ts");
                                    else
                                        allowedFormatEditor.putString("allowedFormat", "default");
                                    allowedFormatEditor.apply();
                                }

                                if (timeFormatPrefs.getString("timeFormat", "").equals("")) {
                                    timeFormatEditor.putString("timeFormat", "HH:mm");
                                    timeFormatEditor.apply();
                                }

                                // full_epg is forced to true here as well, regardless of its
                                // previous value.
                                autoStartPrefs = context.getSharedPreferences("auto_start", Context.MODE_PRIVATE);
                                autoStartEditor = autoStartPrefs.edit();
                                if (autoStartEditor != null) {
                                    autoStartEditor.putBoolean("full_epg", true);
                                    autoStartEditor.apply();
                                }

                                if (epgChannelUpdatePrefs.getString("epgchannelupdate", "").equals("")) {
                                    epgChannelUpdateEditor.putString("epgchannelupdate", "all");
                                    epgChannelUpdateEditor.apply();
                                }

                                // a new portal wipes the stored portals and channels
                                if (portalDb != null
                                        && portalDb.countPortal(serverUrl) == 0) {
                                    // As in the TV branch, a url not seen before replaces every
                                    // stored portal and clears all channels.
                                    portalDb.clearPortals();
                                    channelDb.clear();
                                    portalDb.addPortal(serverUrl);
                                }
                                userStore = new UserRepository(context);
                                // After adding or finding the user, the repository is reset. It is
                                // then refilled from ServerConfig's stored server list with
                                // today's date, before the dashboard opens.
                                if (AppConstants.IS_API_MODE) {
                                    AppConstants.IS_ADDING_USER = true;
                                    Boolean userExists = userStore.userExists(profileName, username, password, AppConstants.DEFAULT_PORTAL, "api", serverUrl);
                                    if (!userExists) {
                                        userStore.addUser(profileName, username, password, AppConstants.DEFAULT_PORTAL, serverUrl);
                                        Toast.makeText(MultiUserActivity.this, getResources().getString(R.string.user_added), Toast.LENGTH_SHORT).show();
                                    } else {
                                        hideProgress();
                                    }
                                    userStore.reset();

                                    userStore.updateUsers(ServerConfig.getServerList(context), currentDate);
                                    hideProgress();
                                    Intent mainActivity = new Intent(MultiUserActivity.this, NewDashboardActivity.class);
                                    startActivity(mainActivity);
                                    finish();
                                    return;
                                } else {
                                    // Non-API storage matches the TV branch: username only, then
                                    // the session id from findUserId is saved.
                                    Boolean userExists = userStore.userExists("", username, "", AppConstants.DEFAULT_PORTAL, "api", serverUrl);
                                    if (!userExists) {
                                        userStore.addUser("", username, "", AppConstants.DEFAULT_PORTAL, serverUrl);
                                    }
                                    if (context != null) {
                                        userStore = new UserRepository(context);
                                        int sessionId = userStore.findUserId(profileName, username, password, AppConstants.DEFAULT_PORTAL, "", "");
                                        SessionUtils.saveSession(sessionId, context);
                                    }

                                    if (context == null) {
                                        return;
                                    } else if (context == null || portalDb == null || portalDb.count() <= 0) {
                                        hideProgress();
                                        Intent importAction = new Intent(MultiUserActivity.this, ImportStreamsActivity.class);
                                        startActivity(importAction);
                                        finish();
                                    } else {
                                        hideProgress();
                                        Intent mainActivity = new Intent(this, NewDashboardActivity.class);
                                        startActivity(mainActivity);
                                        finish();
                                    }
                                }
                            } else {
                                hideProgress();
                                String message = getResources().getString(R.string.invalid_status) + status;
                                Toast.makeText(
                                        MultiUserActivity.this,
                                        message, Toast.LENGTH_SHORT)
                                        .show();
                                // Redraws the grid so the user can pick another profile after a
                                // refused status.
                                showContent();
                                return;
                            }
                        } else {
                            if (from.equals("validateLogin")) {
                                hideProgress();
                                String message = getResources().getString(R.string.invalid_details);
                                Toast.makeText(
                                        MultiUserActivity.this,
                                        message, Toast.LENGTH_SHORT)
                                        .show();
                            }
                            // Redraws the grid whatever the source, even when no message was
                            // shown.
                            showContent();
                        }
                    } else {
                        if (portal.getUserInfo() != null && portal.getServerInfo() != null) {
                            hideProgress();
                            onMessage(getResources().getString(R.string.invalid_server_response));
                        }
                        showContent();
                    }
                }
            }
            // A fully described portal never falls through to the username list below.
            return;
        }

        // An empty list means no server accepted the account. The spinner closes and the message
        // is shown before the grid is redrawn.
        if (usernames.size() == 0) {
            hideProgress();
            AppUtils.showMessage(context, "Your Account is invalid or has expired !");
            showContent();
        }

        // A non-empty list continues the walk over servers, seeded from allUserNames on the first
        // call.
        if (usernames.size() > 0) {
            attemptLogin(usernames, allUserNames);
        }
    }

    @Override
    public void onDialogAction(String from, String serverName, String username, Context context) {

    }

    /**
     * Handles the reply to requestLoginToken. The server list is kept only after the result is
     * "success". The reply's hash must also match one rebuilt from the same random id and month.
     * Null fields, a malformed list or any other exception end in the catch with a connection
     * message.
     */
    @Override
    public void onStatusChecked(ApiResponse data) {
        try {
            if (data.getResult().equalsIgnoreCase("success")) {
                List<String> users = data.getServers();

                // Builds a comma-joined list that skips the current username, compared without
                // case: servers [a, b, c] with current user b give "a,c".
                StringBuilder userList = new StringBuilder();
                if (users != null && users.size() > 0) {
                    String prevUsername = SessionUtils.getCurrentUsername(context);
                    for (String user : users) {
                        if (!user.equalsIgnoreCase(prevUsername)) {
                            if (userList.length() > 0) {
                                userList.append(",");
                            }
                            userList.append(user);
                        }
                    }
                    allUserNames = String.valueOf(userList);
                    ServerConfig.setServerList(context, String.valueOf(userList));

                    Date date = new Date();
                    String monthYear = new SimpleDateFormat("yyyy-MM").format(date);

                    // Uses the same layout as the request string with a different marker, so a
                    // reply hash made for another id or another month fails.
                    expectedHash = md5Hash(AppConstants.BASE_KEY + "*RESPONSE_SALT_PLACEHOLDER*" + AppState.randomId + "*" + monthYear);
                    if (data.getHash().equalsIgnoreCase(expectedHash)) {

                        // Assigning serverUrlEditor here is what lets attemptLogin write each
                        // server it tries.
                        serverUrlPrefs = context.getSharedPreferences("loginPrefsserverurl", MODE_PRIVATE);
                        serverUrlEditor = serverUrlPrefs.edit();
                        serverUrlEditor.putString(AppConstants.KEY_SERVER_URL, ServerConfig.getServerList(context));
                        serverUrlEditor.apply();

                        if (AppConstants.IS_API_MODE) {
                            // Resetting the counter makes the next attemptLogin rebuild its queue
                            // from allUserNames.
                            initCount = 0;
                            String serverList = ServerConfig.getServerList(context);
                            // drop the surrounding brackets and quotes of the stored list
                            String correctedServerList = serverList.substring(1, serverList.length() - 1).replaceAll("\"", "");
                            this.userList = new ArrayList<>(Arrays.asList(correctedServerList.split(",")));
                            attemptLogin(this.userList, allUserNames);
                            return;
                        }

                        // Outside API mode a single login runs with the credentials loadSavedUser
                        // chose; errors thrown while starting it are printed and the method still
                        // returns.
                        boolean isTV = AppUtils.isTvDevice(context);
                        try {
                            if (isTV) {
                                loginTask.startTvLogin(selectedUsername, selectedPassword);
                            } else {
                                loginTask.startLogin(selectedUsername, selectedPassword);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    // A hash mismatch shows a connection message and returns without redrawing the
                    // grid.
                    hideProgress();
                    Toast.makeText(context, context.getResources().getString(R.string.could_not_connect), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // An empty server list clears the login flags and the stored users, reports a
                    // suspended status, then falls to showContent.
                    AppConstants.isLoggedIn = false;
                    AppConstants.isPortalActive = false;
                    AppConstants.needsLogin = false;

                    hideProgress();

                    userStore.reset();
                    Toast.makeText(context, context.getResources().getString(R.string.status_suspend), Toast.LENGTH_SHORT).show();

                }
            } else {
                AppConstants.isLoggedIn = false;
                AppConstants.isPortalActive = false;
                AppConstants.needsLogin = false;

                hideProgress();

                userStore.reset();
                Toast.makeText(context, context.getResources().getString(R.string.status_suspend), Toast.LENGTH_SHORT).show();

            }
            // Reached only on the suspended paths; the success paths returned earlier.
            showContent();
        } catch (Exception e) {
            hideProgress();
            Toast.makeText(context, context.getResources().getString(R.string.could_not_connect), Toast.LENGTH_SHORT).show();


            e.printStackTrace();
        }

    }

    @Override
    public void onPortalLists(PortalResponse portal, String message, int i, ArrayList<String> usernames, ArrayList<String> urls) {

    }

    @Override
    public void onStatusMessage(String message) {

    }

    /**
     * Queue of servers still to try; attemptLogin takes its head on each call and passes the rest
     * on to LoginTask.
     */
    ArrayList<String> userList = new ArrayList<>();
    /**
     * Split form of the latest server string; passed unchanged to each continue call.
     */
    ArrayList<String> serverList = new ArrayList<>();

    /**
     * On the first call after initCount is reset, the queue is rebuilt from the serverList string
     * and the list argument is ignored. Later calls use whatever list the caller passes. For
     * example, "a, b" gives [a, " b"]. The first call writes "a" and leaves [" b"]; the next
     * writes "b", trimmed, and leaves []. A call with an empty list shows the check-portal
     * message.
     */
    private void attemptLogin(ArrayList<String> userList, String serverList) {
        ArrayList<String> servers = new ArrayList<>(Arrays.asList(serverList.split(",")));
        this.serverList = servers;
        // An empty string leaves the queue as it was, so only a non-empty server string can reseed
        // it.
        if (serverList != null && !serverList.equals("") && !serverList.isEmpty()) {
            if (initCount == 0) {
                initCount = initCount + 1;
                this.userList = new ArrayList<>(Arrays.asList(serverList.split(",")));
                this.serverList = new ArrayList<>(Arrays.asList(serverList.split(",")));
            } else {
                this.userList = userList;
            }
        }

        if (this.userList != null && this.userList.size() >= 2) {
            try {
                // commit() writes synchronously, so the server being tried is stored before the
                // login call starts.
                serverUrlEditor.putString(AppConstants.KEY_SERVER_URL, this.userList.get(0).trim());
                serverUrlEditor.commit();

                // Removing the head before continuing means each server is tried at most once per
                // walk.
                this.userList.remove(0);
                boolean isTV = AppUtils.isTvDevice(context);
                try {
                    if (isTV) {
                        loginTask.continueTvLogin(selectedUsername, selectedPassword, this.userList, this.serverList);
                    } else {
                        loginTask.continueLogin(selectedUsername, selectedPassword, this.userList, this.serverList);
                    }
                } catch (Exception e) {
                    // ignored
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (this.userList != null && this.userList.size() == 1) {
            try {
                serverUrlEditor.putString(AppConstants.KEY_SERVER_URL, this.userList.get(0).trim());
                serverUrlEditor.commit();
                this.userList.remove(0);

                boolean isTV = AppUtils.isTvDevice(context);
                try {
                    if (isTV) {
                        loginTask.continueTvLogin(selectedUsername, selectedPassword, this.userList, this.serverList);
                    } else {
                        loginTask.continueLogin(selectedUsername, selectedPassword, this.userList, this.serverList);
                    }
                } catch (Exception e) {
                    // ignored
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (this.userList != null && this.userList.size() == 0) {
            hideProgress();
            Toast.makeText(context, context.getResources().getString(R.string.please_check_portal), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An empty list closes the dialog with a network error and redraws the grid; otherwise the
     * server walk continues.
     */
    @Override
    public void onUsersLoaded(ArrayList<String> usernames, String portal) {
        if (progressDialog != null && usernames.size() == 0) {
            progressDialog.dismiss();
            Toast.makeText(this, context.getResources().getString(R.string.error_code_2) + getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }

        if (usernames.size() > 0) {
            attemptLogin(usernames, allUserNames);
        } else {
            showContent();
        }
    }

    /**
     * A new Handler is made on each call, so removeCallbacksAndMessages only clears that fresh
     * handler. populateUserGrid runs synchronously between the two loader visibility changes.
     */
    public void showContent() {

        handler = new Handler();
        handler.removeCallbacksAndMessages(null);

        if (pbLoader != null) {
            pbLoader.setVisibility(View.VISIBLE);
        }

        populateUserGrid();

        if (pbLoader != null) {
            pbLoader.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the last chosen profile from "loginprefsmultiuser" and looks it up as an m3u or API
     * user. The first match supplies the login credentials and its id becomes the session. No
     * login users opens LoginActivity without finishing this screen. A created date more than 14
     * days before dateStamp starts a token refresh. With 15 days it refreshes; with exactly 14 it
     * opens the dashboard. No match or no created date shows the grid.
     */
    public void loadSavedUser(String portal) {
        SharedPreferences loginPrefsmultiuser = context.getSharedPreferences("loginprefsmultiuser", MODE_PRIVATE);
        profileName = loginPrefsmultiuser.getString("name", "");
        String user = loginPrefsmultiuser.getString("username", "");
        String password = loginPrefsmultiuser.getString("password", "");
        String serverName = loginPrefsmultiuser.getString(AppConstants.KEY_SERVER_URL, "");
        String url = loginPrefsmultiuser.getString("serverUrl", "");

        if (userRepository != null) {
            ArrayList<UserItem> userItem;
            if (portal.equals("m3u"))
                userItem = userRepository.getM3uUsers(profileName, user, password, serverName);
            else
                userItem = userRepository.getApiUsers(profileName, user, password, serverName, url);
            if (userItem != null && userItem.size() > 0) {
                // The id is looked up with the full set of stored fields, including the portal
                // type, and saved as the current session before any routing.
                int presentUserId = userRepository.findUserId(profileName, user, password, serverName, portal, url);
                selectedUsername = userItem.get(0).getUsername();
                selectedPassword = userItem.get(0).getPassword();

                SessionUtils.saveSession(presentUserId, context);
                ArrayList<UserItem> loginUser = userRepository.getLoginUsers();
                if (loginUser.size() == 0) {
                    AppConstants.needsLogin = true;
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                if (loginUser.get(0).getCreatedDate() != null) {
                    String createdDate = loginUser.get(0).getCreatedDate();
                    // An unparsable date makes daysBetween return 0, so such an account goes
                    // straight to the dashboard.
                    long d = daysBetween(dateFormat, createdDate, dateStamp);
                    // refresh the login token after two weeks
                    if (d > 14) {
                        showProgress();
                        onProfileChosen(selectedUsername);
                    } else {
                        openDashboard();
                    }
                    return;
                }
            }
        }
        showContent();
    }

    /**
     * Set by loadSavedUser and used by onLoginResult when storing and finding the user; an empty
     * string when no profile was restored.
     */
    String profileName = "";

    /**
     * Two presses within 2000 ms exit the whole task. The time is stored on every press, so a
     * press at 0 then one at 2500 shows the toast again and starts a new window.
     */
    @Override
    public void onBackPressed() {
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
            // finishAffinity closes the other activities of this task as well, not just this one.
            finishAffinity();
            finish();
        } else {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.press_back_to_exit), Toast.LENGTH_SHORT).show();
        }
        lastBackPressTime = System.currentTimeMillis();
    }

    /**
     * Same handling as the username list in onLoginResult: an empty list reports an invalid or
     * expired account, a non-empty one continues the server walk.
     */
    @Override
    public void onEmptyUsers(ArrayList<String> usernames, ArrayList<String> passwords, String url, String serverProtocol, String serverPortHttps) {
        if (usernames.size() == 0) {
            hideProgress();
            AppUtils.showMessage(context, "Your Account is invalid or expired !");
            hideProgress();
            showContent();
        }

        if (usernames.size() > 0) {
            attemptLogin(usernames, allUserNames);
        }
    }

    /**
     * Identical to onEmptyUsers: an empty list redraws the grid with a message, any other list
     * goes to attemptLogin.
     */
    @Override
    public void onUsersRefreshed(ArrayList<String> usernames, ArrayList<String> passwords, String url, String serverProtocol, String serverPortHttps) {
        if (usernames.size() == 0) {
            hideProgress();
            AppUtils.showMessage(context, "Your Account is invalid or expired !");
            hideProgress();
            showContent();
        }

        if (usernames.size() > 0) {
            attemptLogin(usernames, allUserNames);
        }
    }

    /**
     * An EXIT extra finishes the activity before the layout is set, so nothing is bound or
     * created. Views must be bound before the focus listener is attached to addmore. context must
     * be set before the login task, dialog and DAOs are built from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_multi_user);

        ButterKnife.bind(this);

        launchIntent = getIntent();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;
        loginTask = new LoginTask(this, context);

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        portalDb = new PortalDao(context);
        channelDb = new ChannelDao(context);
        epgDao = new EpgDao(context);

        loadAppVersion();
        loadOsVersion();
        // Draws an initial random id; requestLoginToken draws a new one before each request
        // anyway.
        generateRandomId();
        setupStatusBar();
        userStore = new UserRepository(context);


        serverUrlPrefs = context.getSharedPreferences("loginPrefsserverurl", MODE_PRIVATE);
        rememberMePrefs = getSharedPreferences("sharedprefremberme", Context.MODE_PRIVATE);
        rememberMe = rememberMePrefs.getBoolean("savelogin", false);
        addmore.setOnFocusChangeListener(new FocusAnimator(addmore));
        userRepository = new UserRepository(context);
        // A remembered account skips the grid: the login type stored in SessionUtils picks the
        // lookup. M3U is used only when M3U is enabled, API only in API mode. Any other
        // combination goes straight to the dashboard.
        if (rememberMe) {

            if (AppConstants.IS_M3U_ENABLED && SessionUtils.getLoginType(context).equals("m3u"))
                loadSavedUser("m3u");
            else if (AppConstants.IS_API_MODE && SessionUtils.getLoginType(context).equals("api"))
                loadSavedUser("api");
            else
                openDashboard();
        } else {
            showContent();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
    }

    /**
     * Both the header and the empty-state button start adding a user. With M3U enabled the routing
     * screen opens; otherwise LoginActivity opens with fromAddUser set to "1". The flag set here
     * is cleared again in onLoginResult.
     */
    @OnClick({R.id.ll_add_user, R.id.ll_add_new_user})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_add_user:
            case R.id.ll_add_new_user:
                Intent addUser;
                if (AppConstants.IS_M3U_ENABLED) {
                    addUser = new Intent(this, RoutingActivity.class);
                } else {
                    addUser = new Intent(this, LoginActivity.class);
                    addUser.putExtra("fromAddUser", "1");
                }
                startActivity(addUser);
                overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                AppConstants.IS_ADD_USER_FLOW = true;
                break;
        }
    }

    /**
     * Shows API and saved users together in two columns. The adapter gets the add-user layout and
     * the options label so it can change them itself. With no users only the add-user layout is
     * shown. IS_ADDING_USER is cleared at the end in both cases.
     */
    public void populateUserGrid() {
        ArrayList<UserItem> users = userRepository.getUsers();
        ArrayList<UserItem> savedUsers = userRepository.getSavedUsers();
        // Saved users are appended after the ones from getUsers, so they appear later in the grid.
        users.addAll(savedUsers);
        if (users.size() > 0) {
            tv_list_options.setVisibility(View.VISIBLE);

            adapter = new MultiUserAdapter(MultiUserActivity.this, users, context, ll_add_new_user, tv_list_options);
            layoutManager = new GridLayoutManager(MultiUserActivity.this, 2);
            myRecyclerView.setLayoutManager(layoutManager);
            myRecyclerView.setItemAnimator(new DefaultItemAnimator());
            myRecyclerView.setAdapter(adapter);

        } else {
            ll_add_new_user.setVisibility(View.VISIBLE);
        }

        AppConstants.IS_ADDING_USER = false;
    }

    /**
     * Doubles the target's size over 150 ms when it gains focus and returns it to normal size when
     * focus leaves. Only views tagged "7" react. The tag is compared with equals, so the target
     * must carry a tag.
     */
    private class FocusAnimator implements View.OnFocusChangeListener {
        private final View target;


        public FocusAnimator(View target) {
            this.target = target;
        }

        private void animateScaleX(float scaleX) {
            ObjectAnimator.ofFloat(target, "scaleX", scaleX).setDuration(150).start();
        }

        /**
         * Animates alpha to 0.6 only when passed true; with false nothing changes.
         */
        private void animateAlpha(boolean focused) {
            if (focused) {
                float alpha = focused ? 0.6f : 0.5f;
                ObjectAnimator.ofFloat(target, "alpha", alpha).setDuration(150).start();
            }
        }

        private void animateScaleY(float scaleY) {
            ObjectAnimator.ofFloat(target, "scaleY", scaleY).setDuration(150).start();
        }

        @SuppressLint("ResourceType")
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                Log.e("id is", "" + target.getTag());
                if (target.getTag().equals("7")) {
                    animateScaleX(hasFocus ? 2f : 1f);
                    animateScaleY(hasFocus ? 2f : 1f);
                }
            } else {
                // On focus loss the scale goes back to 1 on both axes over the same 150 ms.
                if (!hasFocus && target.getTag().equals("7")) {
                    animateScaleX(hasFocus ? 2f : 1f);
                    animateScaleY(hasFocus ? 2f : 1f);
                    animateAlpha(hasFocus);
                }
            }
        }
    }
}
