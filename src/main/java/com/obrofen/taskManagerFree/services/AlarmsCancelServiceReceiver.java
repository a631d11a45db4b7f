package com.obrofen.taskManagerFree.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmsCancelServiceReceiver extends BroadcastReceiver {

	/**
	 * Every broadcast delivered here is ignored; no alarm is touched.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
