/*
 * Broadcast receiver whose onReceive does nothing with any intent delivered to it.
 */
package com.fenmetia.scramble.swipe.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WorkerProcessReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
