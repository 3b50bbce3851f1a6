package com.pririvio.iptv365tviptvbox.model.database;

import android.content.Context;

// The programme guide; this screen only opens it.
public class EpgDao {

    /**
     * Keeps nothing from the context and opens no table.
     */
    public EpgDao(Context context) {
    }
}
