/*
 * Ends the user's session in one of three modes read from the "Mode" extra: a user logout asks for
 * confirmation first, while automatic and process logouts start right away. SetLogoutAsyncTask
 * sends the session delete request in the background and, once it returns, clears the login and
 * session flags and returns to LoginActivity. The server's answer is computed by getErrorCode but
 * does not change which steps run.
 */
package com.garmelin.ssm.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.garmelin.ssm.R;
import com.garmelin.ssm.common.AccountInfo;
import com.garmelin.ssm.common.DialogUtils;
import com.garmelin.ssm.common.Properties;
import com.garmelin.ssm.common.RootActivity;
import com.samsung.techwin.ssm.control.CommonProperties.ErrorCode;
import com.samsung.techwin.ssm.control.CommonProperties.RequestList;
import com.samsung.techwin.ssm.control.NetworkController;
import com.samsung.techwin.ssm.util.Utils;

import java.util.HashMap;

public class LogoutActivity extends RootActivity {

	private static final String TAG = "LogoutActivity";
	public static final int AUTO_LOGOUT = 1;
	public static final int USER_LOGOUT = 2;
	public static final int PROCESS_LOGOUT = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int LogoutMode = USER_LOGOUT;

		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra means PROCESS_LOGOUT; USER_LOGOUT is used only when there is no
			// intent at all.
			LogoutMode = intent.getIntExtra("Mode", PROCESS_LOGOUT);
		}
		startLogout(LogoutMode);
	}

	public void startLogout(int type) {
		Utils.dLog(TAG, "startLogout() Type : " + type);

		if (type == AUTO_LOGOUT || type == PROCESS_LOGOUT) {
			new SetLogoutAsyncTask(type).execute();

		} else if (type == USER_LOGOUT) {
			DialogInterface.OnClickListener mOnClickListener_Yes = new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					new SetLogoutAsyncTask(type).execute();
				}
			};

			// Declining closes this activity without touching the session.
			DialogInterface.OnClickListener mOnClickListener_No = new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			};

			DialogUtils.DialogYesNo(this, R.string.Logout, R.string.Check_Logout, mOnClickListener_Yes, mOnClickListener_No);
		}
	}

	private class SetLogoutAsyncTask extends AsyncTask<Void, Message, ErrorCode> {

		ServerInfo serverInfo = null;
		ProgressDialog loadingDialog;
		boolean bAsyncTaskExcute = false;
		int type;

		public SetLogoutAsyncTask(int type) {
			this.type = type;	
		
		}

		@Override
		protected void onPreExecute() {
			bAsyncTaskExcute = true;

			// No dialog is made in PROCESS mode, so only the USER and AUTO branches dismiss it.
			if (type != PROCESS_LOGOUT) {
				loadingDialog = new ProgressDialog(LogoutActivity.this);
				loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				loadingDialog.setCancelable(false);
				loadingDialog.setMessage("Logout...");
				loadingDialog.show();
			}

			serverInfo = AccountInfo.getServerInfo();
			super.onPreExecute();
		}

		@Override
		protected ErrorCode doInBackground(Void... Params) {

			// Runs off the main thread; the reply's status is in arg1 and its body in obj.
			Message msg = NetworkController.sendRequestDelete(RequestList.DeleteSession, serverInfo);
			return getErrorCode(msg);
		}

		@Override
		protected void onPostExecute(ErrorCode errorCode) {
			// These resets run for every mode and every result, before the mode-specific steps.
			AccountInfo.setLoginSuccess(false);
			Utils.SetSessionUpdate(LogoutActivity.this, false);
			Utils.SetSessionFinish(LogoutActivity.this, false);
			if (type == USER_LOGOUT) {
				loadingDialog.dismiss();
				bAsyncTaskExcute = false;
				AccountInfo.AccountInfoClear();
				Intent intent = new Intent(LogoutActivity.this, LoginActivity.class);
				// CLEAR_TOP with SINGLE_TOP brings an existing LoginActivity to the front and
				// removes the activities above it instead of stacking a new login screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			} else if (type == AUTO_LOGOUT) {
				// The login screen waits for the user to acknowledge the disconnect message;
				// account data is cleared only then.
				loadingDialog.dismiss();
				DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AccountInfo.AccountInfoClear();
						Intent intent = new Intent(LogoutActivity.this, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						finish();

					}
				};
				DialogUtils.DialogOK(LogoutActivity.this, R.string.Logout, getString(R.string.Disconnect_To_Server) + "\n" + getString(R.string.Check_SSM_Network), mOnClickListener);

			} else if (type == PROCESS_LOGOUT) {
				// The process mode leaves AccountInfo as it is and instead sets the app-wide
				// finish flag before going to the login screen.
				Properties.AppFinish = true;
				Intent intent = new Intent(LogoutActivity.this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			}

			super.onPostExecute(errorCode);
		}

	}

	/**
	 * 200 is success and 400, 401 or 405 look up the body's "code"; any other status, or a failure
	 * while reading the body, gives DEVICE_NG.
	 */
	private ErrorCode getErrorCode(Message message) {
		ErrorCode retErrorCode = ErrorCode.DEVICE_NG;
		try {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> resMap;
			if(message.arg1==200) {
				retErrorCode = ErrorCode.SUCCESS;
			} else if (message.arg1 == 400 || message.arg1 == 401 || message.arg1 == 405) {
				resMap = (HashMap<String, Object>) message.obj;
				String errorCode = String.valueOf(resMap.get("code"));
				// No break, so when several ErrorCode values claim the same code the last one in
				// declaration order wins.
				for (ErrorCode err : ErrorCode.values()) {
					if (err.isErrorCode(errorCode)) {
						retErrorCode = err;
					}
				}
			}
		} catch (Exception e) {
			Utils.dLog(TAG, e.getMessage());
			retErrorCode = ErrorCode.DEVICE_NG;
		}
		return retErrorCode;
	}
}
