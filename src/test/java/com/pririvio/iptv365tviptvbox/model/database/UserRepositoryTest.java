/*
 * Exercises UserRepository against Robolectric's SQLite. The tests cover how empty values widen
 * the look-ups, how reset and updateUsers rebuild the logged-in flags from a ServerConfig list,
 * and how SessionUtils finds the profile by its saved id. The counts assume each test starts with
 * an empty users table.
 */
package com.pririvio.iptv365tviptvbox.model.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pririvio.iptv365tviptvbox.config.ServerConfig;
import com.pririvio.iptv365tviptvbox.model.UserItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UserRepositoryTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * AppDatabase.get replaces its cached helper when the application changes, so this repository
     * is bound to this test's application.
     */
    final UserRepository users = new UserRepository(app);

    @Test
    public void lookUpsMatchEveryGivenValueAndSkipEmptyOnes() {
        users.addUser("Alice", "alice", "pw", "portal", "http://a.test");
        users.addUser("Work", "alice", "pw2", "portal", "http://b.test");

        // Both profiles share username and portal, and the empty name, password and server url add
        // no condition, so both match.
        assertEquals(2, users.getApiUsers("", "alice", "", "portal", "").size());
        ArrayList<UserItem> work = users.getApiUsers("Work", "alice", "pw2", "portal", "http://b.test");
        assertEquals(1, work.size());
        assertEquals("pw2", work.get(0).getPassword());
        assertTrue(users.userExists("", "alice", "", "portal", "api", "http://a.test"));
        // addUser writes only type api, so asking for m3u finds nothing.
        assertFalse(users.userExists("", "alice", "", "portal", "m3u", ""));
        assertTrue(users.getM3uUsers("", "alice", "", "").isEmpty());
        assertEquals(-1, users.findUserId("Nobody", "", "", "", "", ""));
        // Name and type alone are enough to pick out the second profile.
        assertEquals(work.get(0).getId(), users.findUserId("Work", "", "", "", "api", ""));
        // Both rows are api profiles, so getUsers returns two and getSavedUsers none.
        assertEquals(2, users.getUsers().size() + users.getSavedUsers().size());
    }

    @Test
    public void loginsAreResetThenMarkedForTheListedServers() {
        users.addUser("Alice", "alice", "pw", "portal", "http://a.test");
        users.addUser("Bob", "bob", "pw", "portal", "http://b.test");
        // addUser flags each new profile as logged in.
        assertEquals(2, users.getLoginUsers().size());

        users.reset();
        assertTrue(users.getLoginUsers().isEmpty());

        ServerConfig.setServerList(app, "http://a.test:8080,http://c.test:80");
        assertEquals("[\"http://a.test:8080\",\"http://c.test:80\"]", ServerConfig.getServerList(app));
        // The first listed server begins with the first profile's server url, while the second
        // profile's url is a prefix of neither server, so only the first profile is flagged again
        // and receives the given date.
        users.updateUsers(ServerConfig.getServerList(app), "01/02/2026");
        ArrayList<UserItem> loggedIn = users.getLoginUsers();
        assertEquals(1, loggedIn.size());
        assertEquals("alice", loggedIn.get(0).getUsername());
        assertEquals("01/02/2026", loggedIn.get(0).getCreatedDate());
    }

    @Test
    public void theSessionAnswersForTheSavedProfile() {
        // No session has been saved yet, so the default id -1 matches no row and both getters
        // return empty strings.
        assertEquals("", SessionUtils.getLoginType(app));
        assertEquals("", SessionUtils.getCurrentUsername(app));

        users.addUser("Alice", "alice", "pw", "portal", "http://a.test");
        // Saves the id that findUserId returns for the name, so the getters read that profile's
        // type and username.
        SessionUtils.saveSession(users.findUserId("Alice", "", "", "", "", ""), app);
        assertEquals("api", SessionUtils.getLoginType(app));
        assertEquals("alice", SessionUtils.getCurrentUsername(app));
    }

}
