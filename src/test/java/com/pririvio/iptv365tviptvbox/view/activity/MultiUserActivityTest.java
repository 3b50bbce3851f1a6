package com.pririvio.iptv365tviptvbox.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pririvio.iptv365tviptvbox.R;
import com.pririvio.iptv365tviptvbox.miscelleneious.common.AppConstants;
import com.pririvio.iptv365tviptvbox.miscelleneious.common.AppUtils;
import com.pririvio.iptv365tviptvbox.model.database.SessionUtils;
import com.pririvio.iptv365tviptvbox.model.database.UserRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MultiUserActivityTest {

    static final String SERVER = "http://127.0.0.1";

    final Application app = RuntimeEnvironment.getApplication();
    final UserRepository users = new UserRepository(app);

    @After
    public void resetModes() {
        AppConstants.IS_API_MODE = true;
        AppConstants.IS_M3U_ENABLED = false;
    }

    static MultiUserActivity launch() {
        return Robolectric.buildActivity(MultiUserActivity.class).setup().get();
    }

    // a saved api profile whose last login was that many days ago
    static void saveProfile(UserRepository users, String name, String username, int daysAgo) {
        users.addUser(name, username, "secret", AppConstants.DEFAULT_PORTAL, SERVER);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -daysAgo);
        users.updateUsers("[\"" + SERVER + ":8080\"]", new SimpleDateFormat("dd/MM/yyyy").format(day.getTime()));
    }

    // remember-me on, with the profile of that name chosen and its session saved
    static void remember(Application app, String name, String username) {
        app.getSharedPreferences("sharedprefremberme", 0).edit().putBoolean("savelogin", true).apply();
        app.getSharedPreferences("loginprefsmultiuser", 0).edit().putString("name", name).putString("username", username)
                .putString("password", "secret").putString(AppConstants.KEY_SERVER_URL, AppConstants.DEFAULT_PORTAL)
                .putString("serverUrl", SERVER).apply();
        SessionUtils.saveSession(new UserRepository(app).findUserId("", username, "", "", "", ""), app);
    }

    static Intent nextStarted(MultiUserActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launchWithoutProfilesShowsTheAddNewUserPanel() {
        MultiUserActivity activity = launch();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_add_new_user).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_list_options).getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(app.getColor(R.color.colorPrimaryDark), activity.getWindow().getStatusBarColor());
        activity.showProgress();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(app.getString(R.string.please_wait), shadowOf(progress).getMessage().toString());
    }

    @Test
    public void launchListsTheProfilesInATwoColumnGrid() {
        saveProfile(users, "Alice", "alice", 1);
        saveProfile(users, "", "bob", 1);

        MultiUserActivity activity = launch();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.my_recycler_view);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_list_options).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_add_new_user).getVisibility());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Alice", ((TextView) grid.getChildAt(0)).getText().toString());
        assertEquals("bob", ((TextView) grid.getChildAt(1)).getText().toString());
    }

    @Test
    public void rememberedProfileLoggedInTwoWeeksAgoOpensTheDashboard() {
        saveProfile(users, "Alice", "alice", 14);
        remember(app, "Alice", "alice");

        MultiUserActivity activity = launch();

        assertEquals(NewDashboardActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rememberedProfileThatIsLoggedOutOpensTheLoginScreen() {
        saveProfile(users, "Alice", "alice", 1);
        users.reset();
        remember(app, "Alice", "alice");

        MultiUserActivity activity = launch();

        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(AppConstants.needsLogin);
    }

    @Test
    public void rememberedProfileThatIsGoneShowsTheGrid() {
        saveProfile(users, "Alice", "alice", 1);
        remember(app, "Alice", "alice");
        app.getSharedPreferences("loginprefsmultiuser", 0).edit().putString("username", "nobody").apply();

        MultiUserActivity activity = launch();

        assertEquals(null, nextStarted(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_list_options).getVisibility());
    }

    @Test
    public void rememberedSessionOfAnotherTypeOpensTheDashboard() {
        saveProfile(users, "Alice", "alice", 1);
        remember(app, "Alice", "alice");
        AppConstants.IS_API_MODE = false;

        MultiUserActivity activity = launch();

        assertEquals(NewDashboardActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void launchWithTheExitFlagOnlyFinishes() {
        saveProfile(users, "Alice", "alice", 1);
        remember(app, "Alice", "alice");
        AppConstants.IS_API_MODE = false;

        MultiUserActivity activity = Robolectric.buildActivity(MultiUserActivity.class,
                new Intent(app, MultiUserActivity.class).putExtra("EXIT", true)).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(null, nextStarted(activity));
    }

    @Test
    public void addingAProfileOpensTheLoginOrRoutingScreen() {
        MultiUserActivity activity = launch();

        activity.findViewById(R.id.ll_add_user).performClick();
        Intent login = nextStarted(activity);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("1", login.getStringExtra("fromAddUser"));
        assertTrue(AppConstants.IS_ADD_USER_FLOW);

        AppConstants.IS_M3U_ENABLED = true;
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one click at a time
        activity.findViewById(R.id.ll_add_new_user).performClick();
        assertEquals(RoutingActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void pickingAProfileChoosesAndLoadsIt() {
        saveProfile(users, "Alice", "alice", 1);
        saveProfile(users, "Bob", "bob", 1);
        MultiUserActivity activity = launch();

        ((RecyclerView) activity.findViewById(R.id.my_recycler_view)).getChildAt(1).performClick();

        assertEquals("Bob", app.getSharedPreferences("loginprefsmultiuser", 0).getString("name", ""));
        assertEquals("bob", SessionUtils.getCurrentUsername(app));
        assertEquals(NewDashboardActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void backLeavesOnlyWhenPressedTwice() {
        MultiUserActivity activity = launch();

        activity.onBackPressed();
        assertEquals(app.getString(R.string.press_back_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addMoreGrowsWhileFocused() {
        MultiUserActivity activity = launch();
        View addMore = activity.findViewById(R.id.addmore);

        addMore.getOnFocusChangeListener().onFocusChange(addMore, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2f, addMore.getScaleX(), 0f);
        assertEquals(2f, addMore.getScaleY(), 0f);

        addMore.getOnFocusChangeListener().onFocusChange(addMore, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, addMore.getScaleX(), 0f);
    }

    @Test
    public void publicHelpers() {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        assertEquals(15, MultiUserActivity.daysBetween(format, "20/12/2025", "04/01/2026"));
        assertEquals(0, MultiUserActivity.daysBetween(format, "", "04/01/2026"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MultiUserActivity.md5Hash("abc"));
        assertEquals(MultiUserActivity.md5Hash("abc"), AppUtils.encodeToken("abc"));
        assertTrue(Character.isUpperCase(MultiUserActivity.deviceName().charAt(0)));

        MultiUserActivity activity = launch();
        activity.loadAppVersion();
        activity.loadOsVersion();
        assertEquals("1.0", activity.appVersion);
        assertTrue(activity.osVersion.startsWith(Build.VERSION.RELEASE + " "));
    }

    @Test
    public void dateStampsAreTheDaysThatDaysBetweenReads() {
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.MARCH, 5, 23, 59);
        assertEquals("05/03/2026", AppUtils.formatDateStamp(day.getTime().toString()));
        assertEquals("", AppUtils.formatDateStamp("not a date"));
    }
}
