package com.obrofen.taskManagerFree.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmsCancelServiceReceiver extends BroadcastReceiver {

	/**
	 * Every broadcast delivered here cancels the auto-end alarm that EndTaskService set.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		EndTaskService.cancelAlarm(context);
	}
}
