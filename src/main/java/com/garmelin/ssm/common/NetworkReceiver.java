package com.garmelin.ssm.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import com.garmelin.ssm.util.Tools;
import com.samsung.techwin.ssm.util.Utils;

/**
 * Connectivity receiver of the players. On a connectivity change that leaves no network at all it
 * posts the message set by setNetworkReceiver with arg1 NETWORK_DISCONNECTED; a change that still
 * leaves a network (including the sticky broadcast delivered on registration) posts nothing.
 */
public class NetworkReceiver extends BroadcastReceiver {
	private static final String TAG = "NetworkReceiver";
	/**
	 * Sent in arg1. The what value comes from setNetworkReceiver, so one handler can tell this
	 * message from its others.
	 */
	public static final int NETWORK_DISCONNECTED = 2;

	private Handler mHandler = null;
	private int mWhat;

	public void setNetworkReceiver(Handler handler, int what) {
		mHandler = handler;
		mWhat = what;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Until setNetworkReceiver gives a handler, every broadcast is dropped.
		if (mHandler == null || intent == null
				|| !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			return;
		}

		boolean isNetwork = Tools.isNetworkAvailable(context);
		Utils.dLog(TAG, "onReceive() network available : " + isNetwork);
		// Only a loss is reported; no message says the network is back.
		if (!isNetwork) {
			Message msg = mHandler.obtainMessage();
			msg.what = mWhat;
			msg.arg1 = NETWORK_DISCONNECTED;
			mHandler.sendMessage(msg);
		}
	}
}
