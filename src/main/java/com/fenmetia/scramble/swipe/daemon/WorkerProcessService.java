/*
 * Runs as a started service whose only work is to start MainProcessService again.
 */
package com.fenmetia.scramble.swipe.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service of the ":process2" worker. Each start brings the main process's service back up,
 * so the daily alarms keep running after the main process was killed.
 */
public class WorkerProcessService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startService(new Intent(this, MainProcessService.class));
        // START_STICKY asks the system to recreate this service after it is killed, and each
        // recreation restarts the main service in turn.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service works only when started.
        return null;
    }
}
