// Stand-in for the GDPR SDK (com.cs.bd.gdpr.api.GdprManager): keeps the context and settings it
// is given; no consent dialog, no server.
package com.cs.bd.gdpr.api;

import android.content.Context;
import android.util.Log;

import com.cs.bd.gdpr.core.GdprConfig;

public class GdprManager {

    private static final GdprManager instance = new GdprManager();
    private Context context;
    private GdprConfig config;

    public static GdprManager getInstance() {
        return instance;
    }

    public void init(Context context, GdprConfig config) {
        this.context = context;
        this.config = config;
        Log.d("GdprManager", "init " + config);
    }
}
