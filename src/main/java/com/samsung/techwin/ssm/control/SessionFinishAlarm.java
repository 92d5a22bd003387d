/*
 * On each broadcast it turns session updating off through Utils and starts LogoutActivity in
 * PROCESS_LOGOUT mode.
 */
package com.samsung.techwin.ssm.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garmelin.ssm.login.LogoutActivity;
import com.samsung.techwin.ssm.util.Utils;

public class SessionFinishAlarm extends BroadcastReceiver {
	final String TAG = "SessionFinishAlarm";
	Context mContext;
	private final static int MAX_ERROR_COUNT = 5;
	private static int mErrorCount = 0;
	@Override
	public void onReceive(Context context, Intent intent) {
		Utils.dLog(TAG, "onReceive()");
		mContext = context;
		Utils.SetSessionUpdate(mContext, false);
		Intent it = new Intent(mContext, LogoutActivity.class);
		it.putExtra("Mode", LogoutActivity.PROCESS_LOGOUT);
		// A receiver's Context is not an Activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}

}
