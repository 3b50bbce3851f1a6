/*
 * Opens the app.db SQLite file at schema version 1 and creates the users, portals and channels
 * tables on first open. The DAO classes all share one helper obtained through get.
 */
package com.pririvio.iptv365tviptvbox.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// The app's SQLite database: saved profiles, portals and channels.
class AppDatabase extends SQLiteOpenHelper {

    private static AppDatabase instance;
    private final Context application;

    private AppDatabase(Context application) {
        super(application, "app.db", null, 1);
        this.application = application;
    }

    // one open database for the whole app
    static synchronized AppDatabase get(Context context) {
        // A context whose application differs from the cached helper's replaces the helper, so
        // each Application gets its own. The method is synchronized so that two first calls cannot
        // create two helpers.
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new AppDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // logged_in defaults to 0, so getLoginUsers treats any row inserted without that column as
        // not logged in.
        db.execSQL("CREATE TABLE users (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, username TEXT,"
                + " password TEXT, portal TEXT, type TEXT, server_url TEXT, created_date TEXT,"
                + " active_connections TEXT, logged_in INTEGER NOT NULL DEFAULT 0)");
        // The table has no key or unique constraint, so the same url can be stored more than once;
        // PortalDao.countPortal reports how many copies exist.
        db.execSQL("CREATE TABLE portals (url TEXT)");
        db.execSQL("CREATE TABLE channels (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
