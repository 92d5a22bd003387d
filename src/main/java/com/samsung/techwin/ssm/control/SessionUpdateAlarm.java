/*
 * Handles a repeating session alarm. Each broadcast either sends a session PUT in the background
 * or, once MAX_ERROR_COUNT attempts have passed without a success resetting the counter, gives up.
 * Giving up turns session updating off, then starts LogoutActivity in AUTO_LOGOUT mode if the app
 * is in the foreground, or kills the process if it is in the background. The static mErrorCount is
 * shared between onReceive and the task's onPostExecute.
 */
package com.samsung.techwin.ssm.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;

import com.garmelin.ssm.common.AccountInfo;
import com.garmelin.ssm.login.LogoutActivity;
import com.garmelin.ssm.login.ServerInfo;
import com.samsung.techwin.ssm.control.CommonProperties.ErrorCode;
import com.samsung.techwin.ssm.util.Utils;

import java.util.HashMap;

public class SessionUpdateAlarm extends BroadcastReceiver {
	final String TAG = "SessionUpdateAlarm";
	Context mContext;
	private final static int MAX_ERROR_COUNT = 5;
	/**
	 * Static so the count survives across receiver instances.
	 */
	private static int mErrorCount = 0;
	@Override
	public void onReceive(Context context, Intent intent) {
		Utils.dLog(TAG, "onReceive() mErrorCount = " + mErrorCount);
		mContext = context;
		// Example: broadcasts with counts 0 to 4 each send a request. If none succeeds, the sixth
		// broadcast sees 5, resets the count and logs out.
		if (mErrorCount >= MAX_ERROR_COUNT) {
			Utils.SetSessionUpdate(mContext, false);
			mErrorCount = 0;
			if (!Utils.isApplicationInBackground(mContext)) {
				Intent logoutIntent = new Intent(mContext, LogoutActivity.class);
				logoutIntent.putExtra("Mode", LogoutActivity.AUTO_LOGOUT);
				logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(logoutIntent);
			}else{
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		} else {
			Utils.SetSessionUpdate(mContext, true);
			// Counted before the request starts, so a request that never reports success still
			// uses up an attempt.
			mErrorCount++;
			new SetDataAsyncTask().execute();
		}
	}
	
	class SetDataAsyncTask extends AsyncTask<Void, Void, CommonProperties.ErrorCode> {
		ServerInfo serverInfo = null;
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read on the UI thread before doInBackground uses it.
            serverInfo = AccountInfo.getServerInfo();
        }

        @Override
        protected void onPostExecute(ErrorCode errorCode) {
            // Only SUCCESS resets the counter, and any other code leaves it where it was.
            if (errorCode.equals(ErrorCode.SUCCESS)) {
            	mErrorCount = 0;
            }
            super.onPostExecute(errorCode);
        }

		@Override
		protected CommonProperties.ErrorCode doInBackground(Void... params) {
			// The returned Message carries the HTTP status in arg1, which getErrorCode reads.
			Message msg = NetworkController.sendRequestPut(CommonProperties.RequestList.PutSession,	serverInfo);
			ErrorCode errorCode = getErrorCode(msg);
			if(!errorCode.isCodeSuccess()){
				return errorCode;
			}
			return errorCode;
		}
		
	}
	/**
	 * 200 maps to SUCCESS. For 400, 401 or 405 the "code" entry of the HashMap in message.obj is
	 * matched against each ErrorCode in declaration order, and the first match wins. Any other
	 * status, or no match, gives DEVICE_NG.
	 */
	private ErrorCode getErrorCode(Message message) {
		if (message.arg1 == 200) { // code : 200
			return ErrorCode.SUCCESS;
		}else if(message.arg1 == 400||message.arg1 == 401||message.arg1 == 405){
			String errorCode = String.valueOf(((HashMap<?, ?>)message.obj).get("code"));
			ErrorCode[] values = ErrorCode.values(); 
			for(ErrorCode value : values){ 
				if(value.isErrorCode(errorCode)){ 
					return value; 
				} 
			}
		}
		return ErrorCode.DEVICE_NG;
	}

}
