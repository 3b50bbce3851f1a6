/*
 * Deletes every row of the channels table through the shared helper; clearing is the only
 * operation offered.
 */
package com.pririvio.iptv365tviptvbox.model.database;

import android.content.Context;

// The channels imported from the current portal.
public class ChannelDao {

    private final AppDatabase database;

    public ChannelDao(Context context) {
        database = AppDatabase.get(context);
    }

    public void clear() {
        database.getWritableDatabase().delete("channels", null, null);
    }
}
