/*
 * Logs in to the chosen server and then hands over to the live list. The form is filled from the
 * server row stored in DbManager; the login button (or auto login) copies the form into that row
 * and runs SetLoginAsyncTask, which opens the session and reads the user group and gateway list
 * off the main thread. Each gateway test then posts its result to MainHandler, which counts the
 * open tests down. The last result triggers completeLogin, which saves the login choices and
 * starts LiveListActivity. The child screens for picking or adding a server return through
 * onActivityResult, which decides which row to show next.
 */
package com.garmelin.ssm.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.garmelin.ssm.R;
import com.garmelin.ssm.TheApp;
import com.garmelin.ssm.common.AccountInfo;
import com.garmelin.ssm.common.DialogUtils;
import com.garmelin.ssm.common.MediaGatewayInfo;
import com.garmelin.ssm.common.Properties;
import com.garmelin.ssm.common.RootActivity;
import com.garmelin.ssm.db.DbManager;
import com.garmelin.ssm.frag.FragServerList;
import com.garmelin.ssm.live.LiveListActivity;
import com.garmelin.ssm.server.ServerAddActivity;
import com.garmelin.ssm.server.ServerListActivity;
import com.garmelin.ssm.util.MyCrypto;
import com.garmelin.ssm.util.Tools;
import com.samsung.techwin.ssm.control.CommonProperties.ErrorCode;
import com.samsung.techwin.ssm.control.CommonProperties.RequestList;
import com.samsung.techwin.ssm.control.NetworkController;
import com.samsung.techwin.ssm.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen and base activity of the task (CommonProperties.baseClassName): it stays beneath
 * the other screens while the user is logged in, which keeps the session keep-alive running, and
 * LogoutActivity brings it back to the front.
 */
public class LoginActivity extends RootActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	private static final String TAG = "LoginActivity";
	/**
	 * Request codes tell onActivityResult whether the server list or the add-server screen has
	 * returned.
	 */
	private static final int REQUEST_SERVER_LIST = 1;
	private static final int REQUEST_SERVER_ADD = 2;
	/** What LoginMGTestThread posts for each tested gateway. */
	private static final int MSGTYPE_MGRESULT = 10003;

	private TextView mServerText;
	private EditText mIdEdit, mPasswordEdit;
	private CheckBox mSaveIdCheckBox, mAutoLoginCheckBox;
	/**
	 * Server row shown in the form, or null when the database has none; login copies the typed id
	 * and password into it before the task starts.
	 */
	private ServerInfo mServerInfo;
	private ProgressDialog mLoadingDialog;
	/**
	 * Number of gateway tests still unanswered; set in onPostExecute and counted down in
	 * handleMessage, both on the main thread.
	 */
	private int mMGPending;
	/**
	 * Set by any gateway test that does not report SUCCESS; it only adds an error toast and never
	 * stops the login.
	 */
	private boolean mMGFailed;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		TheApp.setRequestedOrientation(this);
		Utils.dLog(TAG, "############ onCreate()");
		initMenu();

		// The flag is read and cleared at once, so auto login runs only on the first creation
		// after the intro and not when the screen is created again later.
		boolean startIntro = Properties.StartIntro;
		Properties.StartIntro = false;

		// No stored server opens the add screen; otherwise the form is filled and auto login
		// starts only if the row allows it.
		showServer(DbManager.getLastLoginServer());
		if(mServerInfo == null)
			startServerAdd();
		else if(startIntro && mServerInfo.isAutoLogin())
			login();
	}

	private void initMenu()
	{
		mServerText = (TextView) findViewById(R.id.login_server_text);
		mIdEdit = (EditText) findViewById(R.id.login_id_editText);
		mPasswordEdit = (EditText) findViewById(R.id.login_password_editText);
		mSaveIdCheckBox = (CheckBox) findViewById(R.id.login_save_id_checkBox);
		mAutoLoginCheckBox = (CheckBox) findViewById(R.id.login_auto_login_checkBox);

		mServerText.setOnClickListener(this);
		findViewById(R.id.login_button).setOnClickListener(this);
		mSaveIdCheckBox.setOnCheckedChangeListener(this);
		mAutoLoginCheckBox.setOnCheckedChangeListener(this);
	}

	/**
	 * Brought back by LogoutActivity: the form shows the server row as it is stored now.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent instead of the one that first created
		// the screen.
		setIntent(intent);
		Utils.dLog(TAG, "############ onNewIntent()");
		// The row is read again by its id, because settings changed while logged in would
		// otherwise be hidden behind the stale form.
		if(mServerInfo != null)
			showServer(DbManager.getLoginServer(mServerInfo.getRowId()));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// AppFinish is set while quitting; finishApp clears it and then kills the process.
		if(Properties.AppFinish)
			finishApp();
	}

	@Override
	public void onBackPressed()
	{
		DialogInterface.OnClickListener mOnClickListener_Yes = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				finishApp();
			}
		};
		DialogUtils.DialogYesNo(this, R.string.DoFinish, mOnClickListener_Yes, null);
	}

	private void finishApp()
	{
		Utils.dLog(TAG, "finishApp()");
		Properties.AppFinish = false;
		Tools.killProcess(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Utils.dLog(TAG, "############ onActivityResult() " + requestCode + " " + resultCode);
		if(Properties.AppFinish)
			return;

		if(requestCode == REQUEST_SERVER_LIST)
		{
			// The list may also have edited or deleted the shown server.
			int rowId = (mServerInfo == null) ? -1 : mServerInfo.getRowId();
			// A returned rowId takes priority; otherwise the shown row is reloaded, and -1 stands
			// for no shown row.
			if(resultCode == RESULT_OK && data != null)
				rowId = data.getIntExtra("rowId", rowId);
			// Fallback chain: chosen or current row, then the last server logged in to, then the
			// add screen. For example, if the list deleted the shown server, getLoginServer finds
			// no row and the last-login server is shown instead.
			showServer(DbManager.getLoginServer(rowId));
			if(mServerInfo == null)
				showServer(DbManager.getLastLoginServer());
			if(mServerInfo == null)
				startServerAdd();
		}
		else if(requestCode == REQUEST_SERVER_ADD)
		{
			// The new server is the last one logged in to; its password is kept only with auto login.
			showServer(DbManager.getLastLoginServer());
			if(mServerInfo == null)
				startServerAdd();
			else if(resultCode == RESULT_OK && mServerInfo.isAutoLogin())
				login();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.login_server_text:
			startActivityForResult(new Intent(this, ServerListActivity.class), REQUEST_SERVER_LIST);
			break;
		case R.id.login_button:
			login();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		switch(buttonView.getId())
		{
		case R.id.login_save_id_checkBox:
			// Auto login needs a saved id. Unchecking save id clears auto login, and checking auto
			// login checks save id. The nested setChecked call ends there, because the other box
			// is then already in a consistent state.
			if(isChecked == false)
				mAutoLoginCheckBox.setChecked(false);
			break;
		case R.id.login_auto_login_checkBox:
			if(isChecked == true)
				mSaveIdCheckBox.setChecked(true);
			break;
		}
	}

	private void startServerAdd()
	{
		Intent intent = new Intent(this, ServerAddActivity.class);
		intent.putExtra("Login", true);
		startActivityForResult(intent, REQUEST_SERVER_ADD);
	}

	/**
	 * Shows the server row of the cursor; with no row, mServerInfo becomes null.
	 */
	private void showServer(Cursor cursor)
	{
		ArrayList<ServerInfo> list = FragServerList.loadServerList(cursor);
		// This method owns the cursor and closes it once the list is built; only the first row is
		// used.
		if(cursor != null)
			cursor.close();
		mServerInfo = list.isEmpty() ? null : list.get(0);
		if(mServerInfo != null)
		{
			mServerText.setText(mServerInfo.getName());
			mIdEdit.setText(mServerInfo.getId());
			mPasswordEdit.setText(mServerInfo.getPassword());
			mSaveIdCheckBox.setChecked(mServerInfo.isSaveId());
			mAutoLoginCheckBox.setChecked(mServerInfo.isAutoLogin());
		}
	}

	private void login()
	{
		String id = mIdEdit.getText().toString();
		String password = mPasswordEdit.getText().toString();

		if(TextUtils.isEmpty(id))
		{
			DialogUtils.ShowToast(this, R.string.Enter_ID);
			mIdEdit.requestFocus();
		}
		else if(TextUtils.isEmpty(password))
		{
			DialogUtils.ShowToast(this, R.string.Enter_password);
			mPasswordEdit.requestFocus();
		}
		else
		{
			// Only the in-memory row changes here; the database is written in completeLogin, and
			// only after a successful login.
			mServerInfo.setId(id);
			mServerInfo.setPassword(password);
			new SetLoginAsyncTask(mServerInfo).execute();
		}
	}

	private void showError(ErrorCode errorCode)
	{
		// An error code whose message is -1 shows nothing.
		if(errorCode.getErrorMessage() != -1)
			DialogUtils.ShowToast(this, errorCode.getErrorMessage());
	}

	private static class MainHandler extends Handler
	{
		/**
		 * A weak reference lets the activity be collected while messages are queued; results that
		 * arrive after that are dropped.
		 */
		private final WeakReference<LoginActivity> mManager;

		public MainHandler(LoginActivity manager)
		{
			mManager = new WeakReference<LoginActivity>(manager);
		}

		@Override
		public void handleMessage(Message msg)
		{
			LoginActivity manager = mManager.get();
			if(null != manager)
			{
				manager.handleMessage(msg);
			}
		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage and the mMGPending
	 * countdown run there.
	 */
	private final MainHandler resHandler = new MainHandler(this);

	private void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case MSGTYPE_MGRESULT:
			// ErrorCode values are enum constants, so an identity comparison is enough. A missing
			// or non-ErrorCode obj counts as a failure.
			if(msg.obj != ErrorCode.SUCCESS)
				mMGFailed = true;
			mMGPending--;
			// For example, with three gateways the third result brings the count to 0 and calls
			// completeLogin, whichever order they arrive in.
			if(mMGPending == 0)
				completeLogin();
			break;
		}
	}

	/**
	 * Runs when every media gateway has been tested: stores the login on the server row as the
	 * check boxes say, starts the session timers and opens the live list above this screen.
	 */
	private void completeLogin()
	{
		mLoadingDialog.dismiss();
		if(mMGFailed)
			showError(ErrorCode.MIDIAGATEWAYFAIL);

		// This is the ServerInfo stored in onPreExecute, and it holds the id and password that
		// were sent.
		ServerInfo info = AccountInfo.getServerInfo();
		int rowId = info.getRowId();
		boolean saveId = mSaveIdCheckBox.isChecked();
		boolean autoLogin = mAutoLoginCheckBox.isChecked();

		DbManager.updateServerLoginTime(rowId, System.currentTimeMillis());
		// Without save id an empty id is stored, and without auto login an empty password, so
		// neither stays in the database.
		DbManager.updateServerLoginId(rowId, saveId ? info.getId() : "");
		DbManager.updateServerSaveId(rowId, saveId);
		DbManager.updateServerLoginPassword(rowId, autoLogin ? info.getPassword() : "");
		DbManager.updateServerAutoLogin(rowId, autoLogin);

		AccountInfo.setLoginSuccess(true);
		Utils.SetSessionUpdate(this, true);
		Utils.SetSessionFinish(this, true);

		// LiveListActivity is started without finishing this screen, which stays beneath it as the
		// base of the task.
		startActivity(new Intent(this, LiveListActivity.class));
	}

	/**
	 * 200 stores what the reply carries; 400, 401 and 405 map the body's "code" to its ErrorCode.
	 * Anything else, or a reply that does not fit, gives DEVICE_NG.
	 */
	@SuppressWarnings("unchecked")
	private ErrorCode getMapParser(Message msg)
	{
		// Any status other than 200, 400, 401 or 405 keeps this default.
		ErrorCode retErrorCode = ErrorCode.DEVICE_NG;
		try
		{
			HashMap<String, Object> resMap = (HashMap<String, Object>) msg.obj;
			if(msg.arg1 == 400 || msg.arg1 == 401 || msg.arg1 == 405)
			{
				String errorCode = String.valueOf(resMap.get("code"));
				// If several values accept the code, the last one in declaration order wins; none
				// leaves DEVICE_NG.
				for(ErrorCode err : ErrorCode.values())
				{
					if(err.isErrorCode(errorCode))
						retErrorCode = err;
				}
			}
			else if(msg.arg1 == 200)
			{
				if(msg.what == RequestList.AddSession.getWhat())
				{
					// UserGroupUID stored here is what doInBackground passes to the GetUserGroup
					// request, so AddSession must be parsed first.
					AccountInfo.setLoginInfo(String.valueOf(resMap.get("UID")), String.valueOf(resMap.get("UserGroupUID")), 0, String.valueOf(resMap.get("SessionId")));
				}
				else if(msg.what == RequestList.GetUserGroup.getWhat())
				{
					// Permission is a 32-bit mask; its top bit may come as a number above int.
					Object checkAudio = resMap.get("CheckAudioPermission");
					// For example, a Permission of "4294967295" parses as a long, and the int cast
					// keeps its low 32 bits, giving -1. A missing CheckAudioPermission becomes 0.
					AccountInfo.setGroupInfo(String.valueOf(resMap.get("AuthorityLevel")), String.valueOf(resMap.get("Description")),
							String.valueOf(resMap.get("GroupType")), String.valueOf(resMap.get("Name")), String.valueOf(resMap.get("NameExt")),
							String.valueOf(resMap.get("ParentUID")), (int) Long.parseLong(String.valueOf(resMap.get("Permission"))),
							String.valueOf(resMap.get("Type")), String.valueOf(resMap.get("UID")),
							checkAudio == null ? 0 : Integer.parseInt(String.valueOf(checkAudio)));
				}
				else if(msg.what == RequestList.GetMediaGatewayUID.getWhat())
				{
					ArrayList<MediaGatewayInfo> list = new ArrayList<MediaGatewayInfo>();
					// Each entry is stored under the key "0", "1" and so on up to size - 1. A
					// missing key gives a null subMap, whose exception the catch turns into
					// DEVICE_NG.
					for(int i = 0; i < resMap.size(); i++)
					{
						HashMap<String, Object> subMap = (HashMap<String, Object>) resMap.get("" + i);
						list.add(new MediaGatewayInfo(String.valueOf(subMap.get("createTime")), String.valueOf(subMap.get("UID")),
								String.valueOf(subMap.get("Type")), String.valueOf(subMap.get("Name"))));
					}
					AccountInfo.setMediagatewayInfo(list);
				}
				// A 200 reply to any other request counts as success without storing anything.
				retErrorCode = ErrorCode.SUCCESS;
			}
		}
		catch(Exception ex)
		{
			Utils.dLog(TAG, "getMapParser() " + ex);
			// A wrong reply type, a failed cast or an unparsable number all end here.
			retErrorCode = ErrorCode.DEVICE_NG;
		}
		return retErrorCode;
	}

	/**
	 * Opens the session, reads the user group and the media gateway list, then tests every
	 * gateway with a LoginMGTestThread; completeLogin runs when the last one has answered.
	 */
	private class SetLoginAsyncTask extends AsyncTask<Void, Void, ErrorCode>
	{
		private final ServerInfo info;

		SetLoginAsyncTask(ServerInfo info)
		{
			this.info = info;
		}

		@Override
		protected void onPreExecute()
		{
			// The dialog cannot be cancelled, so it stays until completeLogin or an error
			// dismisses it.
			mLoadingDialog = new ProgressDialog(LoginActivity.this);
			mLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mLoadingDialog.setCancelable(false);
			mLoadingDialog.show();

			// LoginMGTestThread and every later request take the server from AccountInfo.
			AccountInfo.setServerInfo(info);
			super.onPreExecute();
		}

		@Override
		protected ErrorCode doInBackground(Void... params)
		{
			JSONObject bodyObj = new JSONObject();
			try
			{
				bodyObj.put("id", info.getId());
				bodyObj.put("password", MyCrypto.encrypt("YOUR_ENCRYPTION_KEY", info.getPassword()));
				bodyObj.put("ip", MyCrypto.convertStringToDec(Utils.getLocalIp(LoginActivity.this)));
				bodyObj.put("service", "8");
				bodyObj.put("clientversion", "MV/1.30");
			}
			catch(JSONException e)
			{
				// A JSONException is only printed, and the request is still sent with the fields
				// put so far.
				e.printStackTrace();
			}

			// A failed AddSession returns at once, without DeleteSession, because no session was
			// opened.
			ErrorCode errorCode = getMapParser(NetworkController.sendRequestPost(RequestList.AddSession, info, bodyObj.toString()));
			if(errorCode != ErrorCode.SUCCESS)
				return errorCode;

			// The uid comes from AccountInfo, which getMapParser filled from the AddSession reply.
			errorCode = getMapParser(NetworkController.sendRequestGet(RequestList.GetUserGroup, info,
					AccountInfo.getLoginInfo().getUserGroupUid()));
			if(errorCode == ErrorCode.SUCCESS)
				errorCode = getMapParser(NetworkController.sendRequestGet(RequestList.GetMediaGatewayUID, info));

			// A session that login does not go on with is closed again.
			if(errorCode != ErrorCode.SUCCESS)
				NetworkController.sendRequestDelete(RequestList.DeleteSession, info);

			return errorCode;
		}

		@Override
		protected void onPostExecute(ErrorCode errorCode)
		{
			super.onPostExecute(errorCode);
			// Runs on the main thread. On failure the dialog closes and the error is shown, and no
			// gateway test starts.
			if(errorCode != ErrorCode.SUCCESS)
			{
				mLoadingDialog.dismiss();
				showError(errorCode);
				return;
			}

			ArrayList<MediaGatewayInfo> list = AccountInfo.getMediagatewayList();
			// The count is set before any test thread starts. Results reach the handler only after
			// this method returns, so none can find the count unset.
			mMGPending = list.size();
			mMGFailed = false;
			// With no gateways no result message would ever arrive, so the login completes
			// directly.
			if(mMGPending == 0)
			{
				completeLogin();
				return;
			}
			for(int i = 0; i < list.size(); i++)
				new LoginMGTestThread(resHandler, list.get(i), i).start();
		}
	}
}
