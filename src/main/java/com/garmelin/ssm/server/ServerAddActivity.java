/*
 * Activity screen for adding or editing a saved server entry, which checks that the credentials
 * can log in before it stores anything. onCreate fills the form from an optional "Data" extra.
 * Save runs isEmptyData, then SetLoginAsyncTask, which opens a session, may fetch the site list,
 * and closes the session again. getMapParser turns each network reply into an ErrorCode. On
 * success, onSaveData writes the row through DbManager and the activity finishes with RESULT_OK.
 * The auto-add button launches IPInstallerActivity, whose result fills in the host and port.
 * serverInfo is shared state: it is null while adding a server and holds the row once one is saved
 * or edited.
 */
package com.garmelin.ssm.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garmelin.ssm.R;
import com.garmelin.ssm.TheApp;
import com.garmelin.ssm.common.AccountInfo;
import com.garmelin.ssm.common.DialogUtils;
import com.garmelin.ssm.common.Properties;
import com.garmelin.ssm.common.SiteInfo;
import com.garmelin.ssm.db.DbManager;
import com.garmelin.ssm.login.ServerInfo;
import com.garmelin.ssm.util.Tools;
import com.samsung.techwin.ssm.control.CommonProperties;
import com.samsung.techwin.ssm.control.NetworkController;
import com.garmelin.ssm.util.MyCrypto;
import com.samsung.techwin.ssm.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button clicks and checkbox changes, so onClick and onCheckedChanged dispatch on
 * the view id.
 */
public class ServerAddActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	private static final String TAG = "ServerAddActivity";
	/**
	 * Request code that onActivityResult matches to accept the discovered address.
	 */
	private static final int REQUEST_IPINSTALLER = 0;
	/**
	 * Id handled by onCreateDialog to build the help alert.
	 */
	private static final int DIALOG_HELP_ID = 0;
	private static final int DIALOG_CONNECTING_ID = 1;
	private TextView mTitleText;
	private Button mAutoAddButton, mHelpButton, mSaveButton, mCancelButton;
	private EditText mNameEdit, mHostEdit, mPortEdit, mDdnsIdEdit, mIdEdit, mPasswordEdit;
	private Spinner mAddressTypeSpinner;
	private CheckBox mSaveIdCheckBox, mAutoLoginCheckBox;
	/**
	 * Null means add mode. onSaveData creates it after the first insert, and isExistsName uses it
	 * to let an edited entry keep its own name.
	 */
	private ServerInfo serverInfo;
	/**
	 * Only changes labels and hides Cancel, which leaves the back key as the way out.
	 */
	private boolean isLogin;
	private Toast mToast;
	private RelativeLayout mHostRelativeLayout, mPortRelativeLayout, mDdnsIdRelativeLayout;
	private Locale mLastLocale;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_data);
		TheApp.setRequestedOrientation(this);
		mLastLocale = TheApp.currentLocale;
		
		Utils.dLog(TAG, "############ onCreate()");
		initMenu();
		
		Intent in = getIntent();
		if(in != null)
		{
			// A ServerInfo passed under "Data" switches the screen into edit mode and prefills
			// every field.
			serverInfo = (ServerInfo)in.getSerializableExtra("Data");
			if(serverInfo != null)
			{
				mTitleText.setText(R.string.Edit_Server);
				mAutoAddButton.setVisibility(View.INVISIBLE);
				
				mNameEdit.setText(serverInfo.getName());
				// The spinner position is used as the address type, and the selection listener
				// shows or hides the matching rows.
				mAddressTypeSpinner.setSelection(serverInfo.getAddressType());
				mHostEdit.setText(serverInfo.getHost());
				// Overwrites the default port of 9999 that initMenu wrote.
				mPortEdit.setText(String.valueOf(serverInfo.getSMPort()));
				mDdnsIdEdit.setText(serverInfo.getDdnsId());
				mIdEdit.setText(serverInfo.getId());
				mPasswordEdit.setText(serverInfo.getPassword());
				mSaveIdCheckBox.setChecked(serverInfo.isSaveId());
				mAutoLoginCheckBox.setChecked(serverInfo.isAutoLogin());
			}
			else
			{
				mTitleText.setText(R.string.Add_Server);
			}
			
			isLogin = in.getBooleanExtra("Login", false);
			// Runs after the edit branch, so the title reads Add even when data was passed.
			if(isLogin)
			{
				mTitleText.setText(R.string.Add_Server);
				mSaveButton.setText(R.string.Login);
				mCancelButton.setVisibility(View.GONE);
			}
		}
	}
	
	private void initMenu()
	{
		mTitleText = (TextView) findViewById(R.id.left_text);
		mAutoAddButton = (Button) findViewById(R.id.server_data_auto_add_button);
		mHelpButton = (Button) findViewById(R.id.server_data_help_button);
		mNameEdit = (EditText) findViewById(R.id.server_data_name_editText);
		mAddressTypeSpinner = (Spinner) findViewById(R.id.server_data_address_type_spinner);
		mHostEdit = (EditText) findViewById(R.id.server_data_host_editText);
		mPortEdit = (EditText) findViewById(R.id.server_data_port_editText);
		mDdnsIdEdit = (EditText) findViewById(R.id.server_data_ddns_id_editText);
		mIdEdit = (EditText) findViewById(R.id.server_data_id_editText);
		mPasswordEdit = (EditText) findViewById(R.id.server_data_password_editText);
		mSaveIdCheckBox = (CheckBox) findViewById(R.id.server_data_save_id_checkBox);
		mAutoLoginCheckBox = (CheckBox) findViewById(R.id.server_data_auto_login_checkBox);
		mSaveButton = (Button) findViewById(R.id.server_data_save_button);
		mCancelButton = (Button) findViewById(R.id.server_data_cancel_button);
		mHostRelativeLayout = (RelativeLayout) findViewById(R.id.server_data_host_relativeLayout);
		mPortRelativeLayout = (RelativeLayout) findViewById(R.id.server_data_port_relativeLayout);
		mDdnsIdRelativeLayout = (RelativeLayout) findViewById(R.id.server_data_ddns_id_relativeLayout);
		
		// Default port, which is also the value stored for DDNS entries.
		mPortEdit.setText("9999");
		
		mAutoAddButton.setOnClickListener(this);
		mHelpButton.setOnClickListener(this);
		mSaveButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		mSaveIdCheckBox.setOnCheckedChangeListener(this);
		mAutoLoginCheckBox.setOnCheckedChangeListener(this);
		
		mAddressTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Position 0 is IP entry with host and port. Any other position shows only the
				// DDNS id. The rest of the class compares the same position against
				// ServerInfo.TYPE_IP and TYPE_DDNS.
				if(position == 0)
				{
					mHostRelativeLayout.setVisibility(View.VISIBLE);
					mPortRelativeLayout.setVisibility(View.VISIBLE);
					mDdnsIdRelativeLayout.setVisibility(View.GONE);
				}
				else
				{
					mHostRelativeLayout.setVisibility(View.GONE);
					mPortRelativeLayout.setVisibility(View.GONE);
					mDdnsIdRelativeLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}
		});
	}
	
	/**
	 * True when another saved server already uses the name. While editing, the entry's own current
	 * name is accepted without a lookup: keeping "Office" returns false, renaming to an existing
	 * "Home" returns true. The comparison is case-sensitive.
	 */
	private boolean isExistsName(String name)
	{
		boolean retVal = false;
		
		if(serverInfo == null)
			retVal = DbManager.isExistsServerName(name);
		else
		{
			if(name.equals(serverInfo.getName()))
				retVal = false;
			else
				retVal = DbManager.isExistsServerName(name);
		}
		
		return retVal;
	}
	
	/**
	 * Despite the name, returns true whenever the form cannot be submitted. Checks run in order
	 * and stop at the first failure, which shows a toast and focuses the field. A blank name
	 * passes, because addSession then takes the name from the server's site list.
	 */
	private boolean isEmptyData()
	{
		boolean retVal = false;
		
		String name = mNameEdit.getText().toString();
		String host = mHostEdit.getText().toString();
		String port = mPortEdit.getText().toString();
		int addressType = mAddressTypeSpinner.getSelectedItemPosition();
		String ddnsid = mDdnsIdEdit.getText().toString();
		String loginid = mIdEdit.getText().toString();
		String loginpw = mPasswordEdit.getText().toString();
		
		if(!TextUtils.isEmpty(name) && isExistsName(name))
		{
			DialogUtils.ShowToast(this, R.string.Already_Exists_Server_Name);
			mNameEdit.requestFocus();
			retVal = true;
		}
		else if((addressType == ServerInfo.TYPE_IP) && TextUtils.isEmpty(host))
		{
			DialogUtils.ShowToast(this, R.string.Enter_Host_Name);
			mHostEdit.requestFocus();
			retVal = true;
		}
		else if((addressType == ServerInfo.TYPE_IP) && !checkValidHost(host))
		{
			DialogUtils.ShowToast(this, R.string.Invalid_Host);
			mHostEdit.requestFocus();
			retVal = true;
		}
		else if((addressType == ServerInfo.TYPE_IP) && TextUtils.isEmpty(port))
		{
			DialogUtils.ShowToast(this, R.string.Enter_Port);
			mPortEdit.requestFocus();
			retVal = true;
		}
		else if((addressType == ServerInfo.TYPE_DDNS) && TextUtils.isEmpty(ddnsid))
		{
			DialogUtils.ShowToast(this, R.string.Enter_Ddns_Id);
			mDdnsIdEdit.requestFocus();
			retVal = true;
		}
		else if(TextUtils.isEmpty(loginid))
		{
			DialogUtils.ShowToast(this, R.string.Enter_ID);
			mIdEdit.requestFocus();
			retVal = true;
		}
		else if(TextUtils.isEmpty(loginpw))
		{
			DialogUtils.ShowToast(this, R.string.Enter_password);
			mPasswordEdit.requestFocus();
			retVal = true;
		}
		
		return retVal;
	}
	
	/**
	 * Network discovery runs only over WiFi. Cellular is tested first, so a device that reports
	 * both cellular and WiFi gets the different-network toast instead of the scan.
	 */
	private void checkNetwork()
	{
		boolean is3G = Tools.is3G(this);
		boolean is4G = Tools.is4G(this);
		boolean isWiFi = Tools.isWiFi(this);
		boolean isNetworkAvailable = ((is3G == true) || (is4G == true) || (isWiFi == true)) ? true : false;
		
		if(isNetworkAvailable == false)
		{
			DialogUtils.ShowToast(ServerAddActivity.this, R.string.No_Detected_Device_Disconnected_Network);
		}
		else
		{
			if((is3G == true) || (is4G == true))
			{
				DialogUtils.ShowToast(ServerAddActivity.this, R.string.No_Detected_Device_Different_Network);
			}
			else
			{
				Intent intent = new Intent(ServerAddActivity.this, IPInstallerActivity.class);
				startActivityForResult(intent, REQUEST_IPINSTALLER);
			}
		}
	}
	
	private boolean checkValidHost(CharSequence mIpAddress)
	{
		boolean retVal = false;
		
		if(TextUtils.isEmpty(mIpAddress))
		{
			retVal = false;
		}
		else
		{
			String pattern = "[A-Za-z0-9.-]+\\.[A-Za-z]{2,}(:[0-9]+)?|[0-9]{1,3}+\\.[0-9]{1,3}+\\.[0-9]{1,3}+\\.[0-9]{1,3}(:[0-9]+)?";
			
			Pattern c = Pattern.compile(pattern);
			Matcher m = c.matcher(mIpAddress);
			
			retVal = m.matches();
		}
		
		return retVal;
	}
	
	/**
	 * The what code that handleMessage turns into an error toast.
	 */
	private static final int MSGTYPE_TOAST = 10001;
	
	/**
	 * Holds the activity only weakly, so a queued message does not keep a finished activity alive.
	 * Messages that arrive after it is collected are dropped.
	 */
	private static class MainHandler extends Handler
	{
		private final WeakReference<ServerAddActivity> mManager;
		
		public MainHandler(ServerAddActivity manager)
		{
			mManager = new WeakReference<ServerAddActivity>(manager);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			ServerAddActivity manager = mManager.get();
			if(null != manager)
			{
				manager.handleMessage(msg);
			}
		}
	}

	/**
	 * Created with the activity on the UI thread, so messages are handled there.
	 */
	private final MainHandler resHandler = new MainHandler(this);
	
	private void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case MSGTYPE_TOAST:
			CommonProperties.ErrorCode errorCode = (CommonProperties.ErrorCode)msg.obj;
			
			// An error message of -1 means there is no text to show. Any other value is passed as
			// the toast's string resource.
			if(errorCode.getErrorMessage() != -1)
				DialogUtils.ShowToast(this, errorCode.getErrorMessage());
			
			break;
		}
	}
	
	private void addSession()
	{
		String name = mNameEdit.getText().toString();
		// The flag passed is true when the name is blank. It tells the task to fetch the site list
		// and use the root site's name.
		new SetLoginAsyncTask(TextUtils.isEmpty(name)).execute();
	}
	
	/**
	 * Persists the form to the database and mirrors it into serverInfo. The id is stored only when
	 * Save ID is checked, and the password only when Auto Login is. For example, with only Save ID
	 * checked, the row keeps the id and an empty password.
	 */
	private void onSaveData()
	{
		String name = mNameEdit.getText().toString();
		int addressType = mAddressTypeSpinner.getSelectedItemPosition();
		String host = mHostEdit.getText().toString();
		String port = mPortEdit.getText().toString();
		String ddnsId = mDdnsIdEdit.getText().toString();
		String id = "";
		String password = "";
		boolean saveId = mSaveIdCheckBox.isChecked();
		boolean autoLogin = mAutoLoginCheckBox.isChecked();
		
		if(mSaveIdCheckBox.isChecked())
			id = mIdEdit.getText().toString();
		if(mAutoLoginCheckBox.isChecked())
			password = mPasswordEdit.getText().toString();
		
		// A DDNS entry drops the host and gets port 9999, and an IP entry drops the DDNS id, so
		// the row never holds both kinds of address.
		if(addressType == ServerInfo.TYPE_DDNS)
		{
			host = "";
			port = "9999";
		}
		else
		{
			ddnsId = "";
		}
		
		if(serverInfo == null)
		{
			serverInfo = new ServerInfo();
			// The row id returned by the insert is narrowed to int and kept, so later updates in
			// onPostExecute target this row.
			serverInfo.setRowId((int) DbManager.insertServerData(name, addressType, host, Integer.parseInt(port),
					ddnsId, id, password, saveId, autoLogin));
			Utils.dLog(TAG, "onSaveData() DbManager ServerRowId : " + serverInfo.getRowId());
		}
		else
		{
			boolean updateServer = DbManager.updateServerData(serverInfo.getRowId(), name,
					addressType, host, Integer.parseInt(port), ddnsId, id, password, saveId, autoLogin);
			Utils.dLog(TAG, "onSaveData() DbManager updateServer : " + updateServer);
		}
		
		serverInfo.setServerInfo(name, addressType, host, Integer.parseInt(port),
				ddnsId, id, password, saveId, autoLogin);
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		
		switch(id)
		{
		case R.id.server_data_auto_add_button:
			checkNetwork();
			break;
		case R.id.server_data_help_button:
			showDialog(DIALOG_HELP_ID);
			break;
		case R.id.server_data_save_button:
			Utils.dLog(TAG, "onClick() Save Button Click");
			// Validation comes first. Nothing is saved until the login check in SetLoginAsyncTask
			// succeeds.
			if(!isEmptyData())
			{
				addSession();
			}
			break;
		case R.id.server_data_cancel_button:
			Utils.dLog(TAG, "onClick() Cancel Button Click");
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		}
	}
	
	/**
	 * Auto Login requires Save ID. Unchecking Save ID clears Auto Login, and checking Auto Login
	 * sets Save ID. The nested setChecked calls re-enter this listener, but the second pass meets
	 * neither condition, so the changes stop there.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		int id = buttonView.getId();
		
		switch(id)
		{
		case R.id.server_data_save_id_checkBox:
			if(isChecked == false)
				mAutoLoginCheckBox.setChecked(false);
			break;
		case R.id.server_data_auto_login_checkBox:
			if(isChecked == true)
				mSaveIdCheckBox.setChecked(true);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back returns to the caller only when at least one server is saved. With an empty list,
		// it asks whether to exit the app.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			Cursor cursor = DbManager.getServerList();
			if(cursor != null && cursor.getCount() > 0)
			{
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
			else
			{
				appFinishDialog();
			}
			// The cursor is closed on both paths after its count has been read.
			if(cursor != null)
				cursor.close();
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
		
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		Utils.dLog(TAG, "############ onActivityResult()");
		
		// Requires RESULT_OK, so a cancelled scan leaves the form untouched. The port falls back
		// to 9999 when the extra is missing.
		if(requestCode == REQUEST_IPINSTALLER && resultCode == RESULT_OK)
		{
			String ip = data.getStringExtra("ip");
			int port = data.getIntExtra("port", 9999);
			
			mHostEdit.setText(ip);
			mPortEdit.setText(String.valueOf(port));
			// Switches to IP entry and shows those rows directly, so the discovered address is
			// what gets validated and saved.
			mAddressTypeSpinner.setSelection(0);
			mHostRelativeLayout.setVisibility(View.VISIBLE);
			mPortRelativeLayout.setVisibility(View.VISIBLE);
			mDdnsIdRelativeLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		if(id == DIALOG_HELP_ID)
		{
			return new AlertDialog.Builder(this).setMessage(R.string.Help_Server_Data)
					.setPositiveButton(R.string.OK, null).create();
		}
		return super.onCreateDialog(id);
	}
	
	/**
	 * Yes sets the global Properties.AppFinish flag before finishing with RESULT_CANCELED. No
	 * leaves the dialog to close and the screen as it is.
	 */
	protected void appFinishDialog()
	{
		DialogInterface.OnClickListener mOnClickListener_Yes = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				Properties.AppFinish = true;
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		};
		DialogInterface.OnClickListener mOnClickListener_No = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				; //Not used.
			}
		};
		DialogUtils.DialogYesNo(this, R.string.DoFinish, mOnClickListener_Yes, mOnClickListener_No);
	}
	
	/**
	 * Written on the background thread when the GetSiteList reply is parsed, and read in
	 * onPostExecute after the task completes.
	 */
	private String emptySiteName = "";
	
	/**
	 * Keeps each site whose ParentUID matches no UID in the list, in the original order. Example:
	 * A (UID 1, parent 0) and B (UID 2, parent 1) yield only A. A site listed as its own parent is
	 * excluded.
	 */
	private ArrayList<SiteInfo> getSiteInfoRoot(ArrayList<SiteInfo> siteList)
	{
		ArrayList<SiteInfo> rootSiteList = new ArrayList<SiteInfo>();
		
		for(SiteInfo siteInfo : siteList)
		{
			boolean addSite = true;
			for(int i = 0; i < siteList.size(); i++)
			{
				if(siteInfo.getParentUID().equals(siteList.get(i).getUID()))
				{
					addSite = false;
					break;
				}
			}
			if(addSite)
				rootSiteList.add(siteInfo);
		}
		
		return rootSiteList;
	}
	
	/**
	 * Maps one network reply to an ErrorCode, using msg.arg1 as the HTTP-style status. Any
	 * exception, such as a failed cast or a missing map, yields DEVICE_NG.
	 */
	private CommonProperties.ErrorCode getMapParser(Message msg)
	{
		CommonProperties.ErrorCode retErrorCode = CommonProperties.ErrorCode.DEVICE_NG;
		// msg.arg1 = Response Code
		// msg.what = Response what
		// msg.obj = Response Object

		try
		{
			HashMap<String, Object> resMap;
			if(msg.arg1 == 400 || msg.arg1 == 401 || msg.arg1 == 405)
			{
				resMap = (HashMap<String, Object>)msg.obj;
				
				String errorCode = String.valueOf(resMap.get("code"));

				// Every ErrorCode is tried against the reply's "code". The last match wins, and
				// with no match the result stays DEVICE_NG.
				for(CommonProperties.ErrorCode err : CommonProperties.ErrorCode.values())
				{
					if(err.isErrorCode(errorCode))
						retErrorCode = err;
				}
			}
			else if(msg.arg1 == 10000)
			{
				retErrorCode = CommonProperties.ErrorCode.DEVICE_NG;
			}
			else if(msg.arg1 == 200)
			{
				// A 200 reply with no body counts as success without parsing.
				if(msg.obj == null || "".equals(msg.obj))
				{
					retErrorCode = CommonProperties.ErrorCode.SUCCESS;
				}
				else
				{
					if(msg.what == CommonProperties.RequestList.AddSession.getWhat())
					{
						resMap = (HashMap<String, Object>)msg.obj;

						// Stores the session's UID, group and session id in AccountInfo so later
						// requests can use them.
						AccountInfo.setLoginInfo(String.valueOf(resMap.get("UID")), String.valueOf(resMap.get("UserGroupUID")), 0, String.valueOf(resMap.get("SessionId")));
					}
					else if(msg.what == CommonProperties.RequestList.GetSiteList.getWhat())
					{
						resMap = (HashMap<String, Object>)msg.obj;

						HashMap<String, Object> map = (HashMap<String, Object>)resMap.get("SITE");
						HashMap<String, Object> subMap;

						ArrayList<SiteInfo> siteList = new ArrayList<SiteInfo>();

						// Site entries are looked up under keys "0" to size-1. A missing key gives
						// a null entry, which throws and ends as DEVICE_NG.
						for(int i = 0; i < map.size(); i++)
						{
							subMap = (HashMap<String, Object>)map.get("" + i);
							siteList.add(new SiteInfo(String.valueOf(subMap.get("createTime")), String.valueOf(subMap.get("UID")), String.valueOf(subMap.get("Type")),
									String.valueOf(subMap.get("ParentUID")), String.valueOf(subMap.get("systemuid")), String.valueOf(subMap.get("Name")), String.valueOf(subMap.get("NameExt"))));
						}

						siteList = getSiteInfoRoot(siteList);
						// Uses the first root site's name. An empty root list throws, and the
						// result becomes DEVICE_NG.
						emptySiteName = String.valueOf(siteList.get(0).getName());
					}
					
					retErrorCode = CommonProperties.ErrorCode.SUCCESS;
				}
			}
			else
			{
				retErrorCode = CommonProperties.ErrorCode.DEVICE_NG;
			}
		}
		catch(Exception ex)
		{
			Utils.dLog(TAG, ex.getMessage());
			retErrorCode = CommonProperties.ErrorCode.DEVICE_NG;
		}

		return retErrorCode;
	}
	
	/**
	 * Checks the login with a temporary session, then saves the entry on the UI thread when it
	 * succeeds.
	 */
	class SetLoginAsyncTask extends AsyncTask<Void, Message, CommonProperties.ErrorCode>
	{
		ProgressDialog loadingDialog;
		ServerInfo info = null;
		boolean bAsyncTaskExcute = false;
		/**
		 * True when the name field was blank. It makes the task fetch the site list and fill in
		 * the name.
		 */
		boolean isName = true;

		SetLoginAsyncTask(boolean isName)
		{
			super();
			this.isName = isName;
		}

		@Override
		protected void onPreExecute()
		{
			Utils.dLog(TAG, "onPreExecute()");
			
			bAsyncTaskExcute = true;
			
			loadingDialog = new ProgressDialog(ServerAddActivity.this);
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					cancel(true);
				}
			});

			// Copies the form into info on the UI thread so doInBackground never reads views.
			// Position 1 sends the DDNS id, and position 0 sends the host and the port parsed with
			// Integer.valueOf.
			info = new ServerInfo();
			if(mAddressTypeSpinner.getSelectedItemPosition() == 1)
			{
				info.setServerInfo(mIdEdit.getText().toString(),
						mPasswordEdit.getText().toString(), mDdnsIdEdit.getText().toString());
			}
			else if(mAddressTypeSpinner.getSelectedItemPosition() == 0)
			{
				info.setServerInfo(mIdEdit.getText().toString(),
						mPasswordEdit.getText().toString(),
						mHostEdit.getText().toString(), Integer.valueOf(mPortEdit.getText().toString()));
			}

			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Message...values)
		{
			Utils.dLog(TAG, "onProgressUpdate() ");
			
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(CommonProperties.ErrorCode errorCode)
		{
			loadingDialog.dismiss();

			bAsyncTaskExcute = false;
			
			// Errors go to resHandler, so the toast is shown through handleMessage.
			if(!errorCode.isCodeSuccess())
			{
				Message msg = new Message();
				msg.what = MSGTYPE_TOAST;
				msg.obj = errorCode;
				resHandler.sendMessage(msg);
			}
			else
			{
				// Puts the root site name, set during parsing, into the blank name field.
				if(isName)
					mNameEdit.setText(String.valueOf(emptySiteName));
				
				// The fetched name may clash with a saved server, so the duplicate check is
				// repeated. On a clash, nothing is saved and the screen stays open.
				if(!TextUtils.isEmpty(mNameEdit.getText().toString()) && isExistsName(mNameEdit.getText().toString()))
				{
					DialogUtils.ShowToast(ServerAddActivity.this, R.string.Already_Exists_Server_Name);
					mNameEdit.requestFocus();
					return;
				}
				else
				{
					onSaveData();
					
					// onSaveData has just set the row id, for a new row or an edited one.
					DbManager.updateServerLoginTime(serverInfo.getRowId(), System.currentTimeMillis());
					
					boolean saveId = mSaveIdCheckBox.isChecked();
					boolean autoLogin = mAutoLoginCheckBox.isChecked();
					int rowId = serverInfo.getRowId();
					
					// Writes the stored id, password and both flags again from the checkbox
					// states, using the same blank-when-unchecked rule as onSaveData.
					if(saveId)
					{
						String id = serverInfo.getId();
						DbManager.updateServerLoginId(rowId, id);
						DbManager.updateServerSaveId(rowId, saveId);
					}
					else
					{
						DbManager.updateServerLoginId(rowId, "");
						DbManager.updateServerSaveId(rowId, saveId);
					}
					
					if(autoLogin)
					{
						String password = serverInfo.getPassword();
						DbManager.updateServerLoginPassword(rowId, password);
						DbManager.updateServerAutoLogin(rowId, autoLogin);
					}
					else
					{
						DbManager.updateServerLoginPassword(rowId, "");
						DbManager.updateServerAutoLogin(rowId, autoLogin);
					}
					
					// The in-memory entry gets the typed credentials even when the row keeps
					// blanks.
					serverInfo.setId(mIdEdit.getText().toString());
					serverInfo.setPassword(mPasswordEdit.getText().toString());
					
					// The result intent carries no extras.
					Intent intent = new Intent();
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}

			super.onPostExecute(errorCode);
		}

		/**
		 * Opens a session with the form credentials to prove they work. With a blank name, it also
		 * reads the site list, then deletes the session. If AddSession fails, its error is
		 * returned and no delete is sent.
		 */
		@Override
		protected CommonProperties.ErrorCode doInBackground(Void...params)
		{ 
			CommonProperties.ErrorCode errorCode;
			Message msg = new Message();
			String id = info.getId();
			String passwd;
			
			// The password is sent encrypted with MyCrypto. The id goes as typed.
			passwd = MyCrypto.encrypt("YOUR_ENCRYPTION_KEY", info.getPassword());
			
			// The device's local IP, converted by MyCrypto.convertStringToDec, goes in the request
			// body.
			String ip_dec = MyCrypto.convertStringToDec(Utils.getLocalIp(ServerAddActivity.this));
			
			JSONObject bodyObj = new JSONObject();
			try
			{
				bodyObj.put("id", id);
				bodyObj.put("password", passwd);
				bodyObj.put("ip", ip_dec);
				bodyObj.put("service", "8");
				bodyObj.put("clientversion", "MV/1.30");
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}

			String data = bodyObj.toString();

			msg = NetworkController.sendRequestPost(CommonProperties.RequestList.AddSession, info,
					data);
			
			errorCode = getMapParser(msg);
			if(errorCode == CommonProperties.ErrorCode.SUCCESS)
			{
				if(isName)
				{
					msg = NetworkController.sendRequestGet(CommonProperties.RequestList.GetSiteList, info);
					errorCode = getMapParser(msg);
				
					// When the site list fails, the session is still deleted, but the site-list
					// error is returned.
					if(errorCode != CommonProperties.ErrorCode.SUCCESS)
					{
						NetworkController.sendRequestDelete(CommonProperties.RequestList.DeleteSession, info);
						return errorCode;
					}
				}
	
				// Closes the verification session. A failed delete is reported even though the
				// login itself worked.
				msg = NetworkController.sendRequestDelete(CommonProperties.RequestList.DeleteSession, info);
				errorCode = getMapParser(msg);
				
				if(errorCode != CommonProperties.ErrorCode.SUCCESS)
					return errorCode;
				else
				{
					// A task cancelled during the requests reports CANCEL, so onPostExecute shows
					// an error instead of saving.
					if(isCancelled())
						errorCode = CommonProperties.ErrorCode.CANCEL;
					else
						errorCode = CommonProperties.ErrorCode.SUCCESS;
				}
			}
			return errorCode;
		}
	}
}
