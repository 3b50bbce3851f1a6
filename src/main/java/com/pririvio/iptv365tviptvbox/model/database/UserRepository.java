/*
 * Reads and writes the users table through the shared AppDatabase helper. Look-ups pass six
 * values, in the order of KEYS, to find; find builds a WHERE clause from the non-empty values and
 * hands it to read, which turns each row into a UserItem in id order. addUser inserts a profile
 * already flagged as logged in. reset clears that flag on every row, and updateUsers sets it again
 * for profiles whose server url is a prefix of a listed server, so reset followed by updateUsers
 * leaves only those profiles flagged.
 */
package com.pririvio.iptv365tviptvbox.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pririvio.iptv365tviptvbox.miscelleneious.common.AppUtils;
import com.pririvio.iptv365tviptvbox.model.UserItem;

import java.util.ArrayList;
import java.util.Date;

// The saved profiles. In the look-ups an empty value matches any profile.
public class UserRepository {

    /**
     * find and addUser both match values to these column names by position, so reordering this
     * array pairs columns with the wrong values in both.
     */
    private static final String[] KEYS = {"name", "username", "password", "portal", "type", "server_url"};

    private final AppDatabase database;

    public UserRepository(Context context) {
        database = AppDatabase.get(context);
    }

    public Boolean userExists(String name, String username, String password, String portal, String type, String serverUrl) {
        return findUserId(name, username, password, portal, type, serverUrl) != -1;
    }

    public int findUserId(String name, String username, String password, String portal, String type, String serverUrl) {
        ArrayList<UserItem> users = find(name, username, password, portal, type, serverUrl);
        // read sorts by id, so when several profiles match, the oldest one's id is returned; -1
        // means no match.
        return users.isEmpty() ? -1 : users.get(0).getId();
    }

    public ArrayList<UserItem> getApiUsers(String name, String username, String password, String portal, String serverUrl) {
        return find(name, username, password, portal, "api", serverUrl);
    }

    public ArrayList<UserItem> getM3uUsers(String name, String username, String password, String portal) {
        // Passing "" for the server url leaves it out of the match, so M3U profiles match whatever
        // server url they hold.
        return find(name, username, password, portal, "m3u", "");
    }

    public UserItem getUser(int id) {
        ArrayList<UserItem> users = read("id = ?", String.valueOf(id));
        return users.isEmpty() ? null : users.get(0);
    }

    public ArrayList<UserItem> getUsers() {
        return read("type = ?", "api");
    }

    public ArrayList<UserItem> getSavedUsers() {
        return read("type = ?", "m3u");
    }

    public ArrayList<UserItem> getLoginUsers() {
        return read("logged_in = 1");
    }

    // a profile added after a login counts as logged in today
    public void addUser(String name, String username, String password, String portal, String serverUrl) {
        ContentValues values = new ContentValues();
        // The type here is always "api"; nothing in this class writes "m3u".
        String[] keyValues = {name, username, password, portal, "api", serverUrl};
        for (int i = 0; i < KEYS.length; i++) {
            values.put(KEYS[i], keyValues[i]);
        }
        // Round-trips the current time through Date.toString(), so the stored date is dd/MM/yyyy,
        // or empty if that parse fails.
        values.put("created_date", AppUtils.formatDateStamp(new Date().toString()));
        values.put("logged_in", 1);
        database.getWritableDatabase().insert("users", null, values);
    }

    public void reset() {
        ContentValues values = new ContentValues();
        values.put("logged_in", 0);
        // There is no WHERE clause, so every profile is marked logged out.
        database.getWritableDatabase().update("users", values, null, null);
    }

    // servers: a bracketed, quoted list; a profile belongs to each server whose address starts with its url
    public void updateUsers(String servers, String date) {
        ContentValues values = new ContentValues();
        values.put("logged_in", 1);
        values.put("created_date", date);
        // Strips brackets and double quotes and then splits on commas, so ["x","y"] yields x and
        // y; [] yields one empty entry, which matches no profile.
        for (String server : servers.replaceAll("[\\[\\]\"]", "").split(",")) {
            // A profile matches when its non-empty server_url equals the first length(server_url)
            // characters of the listed server, so a url abc matches abc:8080. The empty check
            // matters because an empty url would be a prefix of every server. Rows that do not
            // match keep their current flag and date.
            database.getWritableDatabase().update("users", values,
                    "server_url != '' AND substr(?, 1, length(server_url)) = server_url", new String[]{server.trim()});
        }
    }

    private ArrayList<UserItem> find(String... keyValues) {
        // Starting from the always-true 1 keeps the clause valid when every value is empty; in
        // that case every profile is returned.
        StringBuilder where = new StringBuilder("1");
        ArrayList<String> args = new ArrayList<>();
        for (int i = 0; i < KEYS.length; i++) {
            // Null or empty values add no condition. For example, find("", "x", "", "p", "api",
            // "") builds 1 AND username = ? AND portal = ? AND type = ? with the arguments x, p
            // and api.
            if (!TextUtils.isEmpty(keyValues[i])) {
                where.append(" AND ").append(KEYS[i]).append(" = ?");
                args.add(keyValues[i]);
            }
        }
        return read(where.toString(), args.toArray(new String[0]));
    }

    private ArrayList<UserItem> read(String where, String... args) {
        ArrayList<UserItem> users = new ArrayList<>();
        // Results are ordered by id ascending; arguments bind as text, and SQLite converts them
        // for the integer id comparison.
        Cursor cursor = database.getReadableDatabase().query("users", null, where, args, null, null, "id");
        while (cursor.moveToNext()) {
            users.add(new UserItem(cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("name")),
                    cursor.getString(cursor.getColumnIndexOrThrow("username")),
                    cursor.getString(cursor.getColumnIndexOrThrow("password")),
                    cursor.getString(cursor.getColumnIndexOrThrow("portal")),
                    cursor.getString(cursor.getColumnIndexOrThrow("type")),
                    cursor.getString(cursor.getColumnIndexOrThrow("server_url")),
                    cursor.getString(cursor.getColumnIndexOrThrow("created_date")),
                    cursor.getString(cursor.getColumnIndexOrThrow("active_connections"))));
        }
        // The cursor is closed only after every row has been copied into a UserItem, so callers
        // never hold it.
        cursor.close();
        return users;
    }
}
