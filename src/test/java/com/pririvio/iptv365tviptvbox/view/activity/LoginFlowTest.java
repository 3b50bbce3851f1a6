package com.pririvio.iptv365tviptvbox.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.pririvio.iptv365tviptvbox.R;
import com.pririvio.iptv365tviptvbox.config.ServerConfig;
import com.pririvio.iptv365tviptvbox.miscelleneious.common.AppConstants;
import com.pririvio.iptv365tviptvbox.model.database.PortalDao;
import com.pririvio.iptv365tviptvbox.model.database.UserRepository;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.LicenceServer;
import stubs.PortalServer;

// Jobs that run through LoginTask and the servers in stubs/. Logins start behind the licence check, with the
// state that its success path leaves set up by hand.
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    static final String DOWN = "http://127.0.0.1:1";

    final Application app = RuntimeEnvironment.getApplication();
    HttpServer portalServer;
    String portal;
    MultiUserActivity activity;

    @Before
    public void startPortal() throws Exception {
        portalServer = PortalServer.start(0);
        portal = "http://127.0.0.1:" + portalServer.getAddress().getPort();
    }

    @After
    public void stop() {
        portalServer.stop(0);
        AppConstants.IS_API_MODE = true;
    }

    // the grid, with the servers to try stored as the licence check's success path leaves them
    void openGrid(String server, String... serversLeft) throws Exception {
        activity = MultiUserActivityTest.launch();
        ServerConfig.setServerList(app, portal);
        SharedPreferences serverUrl = app.getSharedPreferences("loginPrefsserverurl", 0);
        serverUrl.edit().putString(AppConstants.KEY_SERVER_URL, server).commit();
        Field editor = MultiUserActivity.class.getDeclaredField("serverUrlEditor");
        editor.setAccessible(true);
        editor.set(activity, serverUrl.edit());
        activity.userList = new ArrayList<>(Arrays.asList(serversLeft));
        activity.selectedUsername = "alice";
        activity.selectedPassword = "alice123";
    }

    // runs the main looper until the screen leaves or shows a message
    void awaitAnswer() throws Exception {
        for (int i = 0; i < 400 && !activity.isFinishing() && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void assertMessage(String expected) throws Exception {
        awaitAnswer();
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    @Test
    public void anOldLoginIsRefusedByTheLicenceCheck() throws Exception {
        UserRepository users = new UserRepository(app);
        MultiUserActivityTest.saveProfile(users, "Alice", "alice", 15);
        MultiUserActivityTest.remember(app, "Alice", "alice");
        HttpServer licence = LicenceServer.start(8095);
        try {
            activity = MultiUserActivityTest.launch();
            assertMessage(app.getString(R.string.status_suspend));
        } finally {
            licence.stop(0);
        }
        assertTrue(users.getLoginUsers().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_list_options).getVisibility());
    }

    @Test
    public void anActiveAccountLogsInOnThePhone() throws Exception {
        new PortalDao(app).addPortal("http://old.test");
        openGrid(portal);

        activity.loginTask.continueLogin("alice", "alice123", new ArrayList<String>(), new ArrayList<>(Arrays.asList(portal)));
        awaitAnswer();

        assertEquals(NewDashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences login = app.getSharedPreferences("loginPrefs", 0);
        assertEquals("alice", login.getString("username", ""));
        assertEquals(portal, login.getString(AppConstants.KEY_SERVER_URL, ""));
        assertEquals("default", app.getSharedPreferences("allowedFormat", 0).getString("allowedFormat", ""));
        assertEquals("HH:mm", app.getSharedPreferences("timeFormat", 0).getString("timeFormat", ""));
        assertEquals("all", app.getSharedPreferences("epgchannelupdate", 0).getString("epgchannelupdate", ""));
        assertEquals("checked", app.getSharedPreferences("automation_epg", 0).getString("automation_epg", ""));
        assertEquals(0, new PortalDao(app).countPortal("http://old.test"));
        assertEquals("alice", new UserRepository(app).getLoginUsers().get(0).getUsername());
    }

    @Test
    @Config(qualifiers = "television")
    public void anActiveAccountLogsInOnATv() throws Exception {
        AppConstants.IS_API_MODE = false;
        openGrid(portal);

        activity.loginTask.continueTvLogin("alice", "alice123", new ArrayList<String>(), new ArrayList<>(Arrays.asList(portal)));
        awaitAnswer();

        assertEquals(NewDashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ts", app.getSharedPreferences("allowedFormat", 0).getString("allowedFormat", ""));
        assertTrue(new UserRepository(app).userExists("", "alice", "", AppConstants.DEFAULT_PORTAL, "api", ""));

        AppConstants.IS_API_MODE = true;
        openGrid(portal);
        activity.loginTask.continueTvLogin("alice", "alice123", new ArrayList<String>(), new ArrayList<>(Arrays.asList(portal)));
        awaitAnswer();

        assertEquals(NewDashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedAccountsShowWhy() throws Exception {
        openGrid(portal);

        activity.loginTask.continueLogin("bob", "bob123", new ArrayList<String>(), new ArrayList<String>());
        assertMessage(app.getString(R.string.invalid_status) + "Banned");

        activity.loginTask.continueLogin("alice", "wrong", new ArrayList<String>(), new ArrayList<String>());
        assertMessage(app.getString(R.string.invalid_details));

        HttpServer notAPortal = LicenceServer.start(0);
        app.getSharedPreferences("loginPrefsserverurl", 0).edit()
                .putString(AppConstants.KEY_SERVER_URL, "http://127.0.0.1:" + notAPortal.getAddress().getPort()).commit();
        activity.loginTask.continueLogin("alice", "alice123", new ArrayList<String>(), new ArrayList<String>());
        assertMessage("Your Account is invalid or has expired !");
        notAPortal.stop(0);
    }

    @Test
    public void anUnreachableServerGivesWayToTheNext() throws Exception {
        openGrid(DOWN, portal);

        activity.loginTask.continueLogin("alice", "alice123", activity.userList, new ArrayList<>(Arrays.asList(DOWN, portal)));
        awaitAnswer();

        assertEquals(NewDashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnreachableLastServerShowsItsMessage() throws Exception {
        openGrid(DOWN);

        activity.loginTask.continueLogin("alice", "alice123", new ArrayList<String>(), new ArrayList<String>());
        assertMessage(app.getString(R.string.error_code_2) + app.getString(R.string.network_error));

        activity.loginTask.continueTvLogin("alice", "alice123", new ArrayList<String>(), new ArrayList<String>());
        assertMessage("Your Account is invalid or expired !");

        activity.loginTask.startLogin("alice", "alice123");
        assertMessage("Your Account is invalid or expired !");
    }
}
