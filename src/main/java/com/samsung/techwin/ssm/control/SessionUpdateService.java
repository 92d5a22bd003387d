/*
 * Keeps a server session alive by sending a PutSession request every 20 seconds while
 * Utils.isOnBaseClass reports true, and opens an automatic logout after repeated failures.
 * onCreate posts the first message to the handler and runs the service in the foreground with a
 * notification. Each handled message schedules the next one, then starts an AsyncTask that sends
 * the request on a background thread and maps the response to an ErrorCode. onPostExecute updates
 * the shared static error counter, which the next handler pass checks before it either schedules
 * again or logs out. When the check fails, the service clears its session-update flag and stops,
 * and onDestroy removes pending messages and the notification.
 */
package com.samsung.techwin.ssm.control;

import static com.samsung.techwin.ssm.control.CommonProperties.baseClassName;
import static com.samsung.techwin.ssm.control.CommonProperties.pakageName;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.garmelin.ssm.R;
import com.garmelin.ssm.common.AccountInfo;
import com.garmelin.ssm.login.LogoutActivity;
import com.garmelin.ssm.login.ServerInfo;
import com.samsung.techwin.ssm.control.CommonProperties.ErrorCode;
import com.samsung.techwin.ssm.control.CommonProperties.RequestList;
import com.samsung.techwin.ssm.util.Utils;

import java.util.HashMap;

public class SessionUpdateService extends Service {
	final String TAG = "GpsUpdateAlram";

	/**
	 * Logout fires only when the count exceeds 5, which means on the handler pass after the sixth
	 * failure in a row.
	 */
	private static final int MAX_ERROR_COUNT = 5;
	/**
	 * Static, so the failure count survives a restart of the service in the same process; it is
	 * reset by a successful request and by the logout it triggers.
	 */
	private static int mErrorCount = 0;

	private final int MSG_SESSIONPUT = 111111;

	public SendMessageHandler mHandler = new SendMessageHandler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Utils.dLog(TAG, "SessionUpdateService onCreate()");

		Message msg = new Message();
		msg.what = MSG_SESSIONPUT;
		// The delay is 3 ms, so the first request goes out almost at once instead of after a full
		// period.
		mHandler.sendMessageDelayed(msg, 3);

		/**
		 * PutSession 주기적 업데이트를 알리기 위한 Notification 처리<br>
		 * 시스템에 의해 서비스가 종료 되는 것을 방지하기 위한 방법으로 해당 서비스가 실행중임을 Notification을 함으로써<br>
		 * 안드로이드에서 자체적으로 서비스 취소를 막음.<br>
		 */
		String tiltle = getString(R.string.notititle_putsession);
		String bodyString = getString(R.string.notiMessage_putsession);
		startForeground(CommonProperties.PutSessionNotiId, Utils.setNotification(SessionUpdateService.this, tiltle, bodyString,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT, 1, 0));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks Android to recreate the service if its process is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// A stopped service sends no more updates; onCreate starts the loop again.
		mHandler.removeMessages(MSG_SESSIONPUT);
		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notiManager.cancel(CommonProperties.PutSessionNotiId);
	}

	/**
	 * Service에서 SessionUpdate 실행 후, 결과값 확인을 위한 함수
	 */
	private ErrorCode getErrorCode(Message message) {
		// Only the 400, 401 and 405 statuses are looked up through the response's "code" entry;
		// any other status, or a code that matches no ErrorCode, falls back to DEVICE_NG.
		if (message.arg1 == 200) return ErrorCode.SUCCESS;
		else if (message.arg1 == 400 || message.arg1 == 401 || message.arg1 == 405) {
			HashMap<String, Object> hashMap = (HashMap<String, Object>) message.obj;
			// String.valueOf gives the text "null" for a missing key instead of throwing.
			String errorCodeStr = String.valueOf(hashMap.get("code"));
			for (ErrorCode errorCode : ErrorCode.values()) {
				if (errorCode.isErrorCode(errorCodeStr)) return errorCode;
			}
		}
		return ErrorCode.DEVICE_NG;
	}

	class SendMessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == MSG_SESSIONPUT) {
				if (Utils.isOnBaseClass(SessionUpdateService.this, pakageName, baseClassName)) {
					// Example: with a count of 6 the counter resets, LogoutActivity starts and no
					// new message is posted, so the loop ends here.
					if (mErrorCount > MAX_ERROR_COUNT) {
						mErrorCount = 0;
						Intent logoutIntent = new Intent(SessionUpdateService.this, LogoutActivity.class);
						logoutIntent.putExtra("Mode", LogoutActivity.AUTO_LOGOUT);
						logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(logoutIntent);
					} else {
						Message message = new Message();
						message.what = MSG_SESSIONPUT;
						// The next pass is scheduled before the request runs, so the 20-second
						// period does not depend on how long the request takes; a slow request can
						// overlap the next one.
						mHandler.sendMessageDelayed(message, 20000);
						(new SetDataAsyncTask()).execute();
					}
				} else {
					Utils.SetSessionUpdate(SessionUpdateService.this, false);
					stopSelf();
				}
			}
		}
	}

	class SetDataAsyncTask extends AsyncTask<Void, Void, ErrorCode> {
		ServerInfo serverInfo = null;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			serverInfo = AccountInfo.getServerInfo();
		}

		@Override
		protected void onPostExecute(ErrorCode errorCode) {
			// This runs on the main thread, the same thread whose handler reads mErrorCount.
			if(errorCode.equals(ErrorCode.SUCCESS)) {
				mErrorCount = 0;
			} else {
				mErrorCount += 1;
			}
			super.onPostExecute(errorCode);
		}

		@Override
		protected ErrorCode doInBackground(Void... params) {
			Message message = new Message();
			// Runs off the main thread; it uses the serverInfo that onPreExecute read.
			message = NetworkController.sendRequestPut(RequestList.PutSession, serverInfo);
			ErrorCode errorCode = getErrorCode(message);
			if (errorCode != ErrorCode.SUCCESS) {
			}

			return errorCode;
		}
	}
}
