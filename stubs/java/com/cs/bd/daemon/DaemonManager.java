// Stand-in for the keep-alive SDK (com.cs.bd.daemon.DaemonManager): init starts the main
// process's service named in the config. No native watchdog is forked.
package com.cs.bd.daemon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class DaemonManager {

    private static final DaemonManager instance = new DaemonManager();
    private DaemonConfig config;

    public static DaemonManager getInstance() {
        return instance;
    }

    public void setConfig(DaemonConfig config) {
        this.config = config;
    }

    public void init(Context context) {
        if (config == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), config.main.serviceName));
        context.startService(intent);
    }
}
