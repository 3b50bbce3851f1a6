/*
 * Counts, adds and deletes rows of the single-column portals table through the shared helper.
 */
package com.pririvio.iptv365tviptvbox.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

// The portal urls the app has logged in to.
public class PortalDao {

    private final AppDatabase database;

    public PortalDao(Context context) {
        database = AppDatabase.get(context);
    }

    public int countPortal(String url) {
        // Counts rows whose url matches exactly, case-sensitive under SQLite's default collation,
        // including duplicates; the result is 0 when the url is absent.
        return (int) DatabaseUtils.queryNumEntries(database.getReadableDatabase(), "portals", "url = ?", new String[]{url});
    }

    public int count() {
        return (int) DatabaseUtils.queryNumEntries(database.getReadableDatabase(), "portals");
    }

    public void addPortal(String url) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        // Inserts without checking for an existing row, so calling countPortal first is the way to
        // avoid duplicates.
        database.getWritableDatabase().insert("portals", null, values);
    }

    public void clearPortals() {
        database.getWritableDatabase().delete("portals", null, null);
    }
}
