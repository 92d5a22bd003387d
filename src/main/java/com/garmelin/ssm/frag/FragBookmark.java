/*
 * Lists the bookmarks saved in the local database for the current server and lets the user edit
 * their memos, delete them, or open one for playback. The fragment has three adapter modes,
 * normal, edit and delete. The left and right buttons and the back key move between these modes. A
 * tap in normal mode runs SetBookmarkAsyncTask, which calls getMapParser on each response to fill
 * the shared fields channelToMap and mCameraInfo. The task ends by opening
 * SearchSinglePlayerActivity, or MultiPasswordActivity, whose result reruns the task. setCallback
 * must be called before the buttons, the list or the back key are used, since they all report
 * through bookmarkCallback.
 */
package com.garmelin.ssm.frag;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garmelin.ssm.R;
import com.garmelin.ssm.bookmark.BookmarkAdapter;
import com.garmelin.ssm.bookmark.BookmarkData;
import com.garmelin.ssm.common.AccountInfo;
import com.garmelin.ssm.common.CameraInfo;
import com.garmelin.ssm.common.ContentListInfo;
import com.garmelin.ssm.common.DialogUtils;
import com.garmelin.ssm.common.MediaGatewayInfo;
import com.garmelin.ssm.common.MultiPasswordActivity;
import com.garmelin.ssm.common.OnBackButtonPressed;
import com.garmelin.ssm.common.SiteGuidInfo;
import com.garmelin.ssm.db.DbManager;
import com.garmelin.ssm.login.ServerInfo;
import com.garmelin.ssm.search.SearchSinglePlayerActivity;
import com.garmelin.ssm.util.Tools;
import com.samsung.techwin.ssm.control.CommonProperties.ErrorCode;
import com.samsung.techwin.ssm.control.CommonProperties.RequestList;
import com.samsung.techwin.ssm.control.NetworkController;
import com.samsung.techwin.ssm.information.TIMELINE;
import com.samsung.techwin.ssm.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

public class FragBookmark extends Fragment implements OnBackButtonPressed {

	private static final String     TAG = "FragBookmark";
	private View					vBookmark;
	private ListView				bookmarkListView;
	private Button					leftButton;
	private Button					rightButton;
	private LinearLayout			buttonLayout;
	private BookmarkAdapter			mBookmarkAdapter;
	private TextView				tvEmptyList;
	private ServerInfo				serverInfo;
	/**
	 * Holds one ContentListInfo row per bookmark. The adapter is given this same list instance, so
	 * setContentList can clear and refill it and then call notifyDataSetChanged instead of
	 * creating a new adapter.
	 */
	private ArrayList<Object>       mContentList = null;
	BookmarkData					selectItem;
	/**
	 * Kept in the same order as mContentList, so one list position indexes both lists. Delete and
	 * item click look up the database row through this list.
	 */
	private ArrayList<BookmarkData> mBookmarkList = new ArrayList<BookmarkData>();
	private CameraInfo 				mCameraInfo;
	/**
	 * Passed to MultiPasswordActivity as the "MultiPasswordIndex" extra. Nothing in this fragment
	 * changes it from 3.
	 */
	private int 					mMultiPasswordIndex = 3;
	/**
	 * A fresh tap sets this false, and the first MULTIPASSWORD result sets it true. While it is
	 * true, doInBackground skips the permission and camera requests, and a further MULTIPASSWORD
	 * result shows the no-match toast.
	 */
	private boolean 				startMultiPassword = false;
	/**
	 * Maps each channel GUID to its SiteGuidInfo. It is rebuilt from scratch on every
	 * GetUserGroupPermission response, and doInBackground looks cameras up in it by camera UID.
	 */
	private HashMap<String, SiteGuidInfo>	channelToMap;
	/**
	 * Filled with a copy of the array built when getMapParser handles a TimeLineInfo1 response.
	 */
	private TIMELINE[] mTimeLineDataList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		vBookmark 		= inflater.inflate(R.layout.bookmark_list, container, false);
		
		// vBookmark must be assigned before setInit runs, because every view lookup goes through
		// it.
		setInit();

		return vBookmark;
	}

	private void setInit(){

		leftButton      = (Button)vBookmark.findViewById(R.id.btnLeft);
		rightButton     = (Button)vBookmark.findViewById(R.id.btnRight);

		leftButton.setOnClickListener(mOnClickListener);
		rightButton.setOnClickListener(mOnClickListener);
		leftButton.setText(R.string.Edit);
		rightButton.setText(R.string.Delete);

		bookmarkListView = (ListView)vBookmark.findViewById(R.id.BookmarkListView);

		bookmarkListView.setOnItemClickListener(mBookmarkItemClick);

		// Rows are selected only through the adapter's checked state. The click listener decides
		// what a tap does based on the adapter mode.
		bookmarkListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		tvEmptyList = (TextView)vBookmark.findViewById(R.id.txEmptyList);
		tvEmptyList.setText(R.string.EmptyBookmarkList);
		tvEmptyList.setVisibility(View.GONE);

		mContentList = new ArrayList<Object>();
		mBookmarkAdapter = new BookmarkAdapter(getActivity(), mContentList);
		bookmarkListView.setAdapter(mBookmarkAdapter);
		
		// The row id of this server selects which bookmarks setContentList loads. onResume runs
		// after onCreateView, so the value is set by the time the list is first filled.
		serverInfo = AccountInfo.getServerInfo(); 
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// Reloads from the database on each resume, so bookmarks added or removed while the
		// fragment was hidden appear here.
		setContentList();
	}

	@Override
	public void onPause() {
		
		super.onPause();
	}

	@Override
	public void onDestroy() {
	
		super.onDestroy();  
	}   
	
	@Override
	public void onBackPressed() {
		// In normal mode the back key asks the host to finish the app. In edit or delete mode it
		// only restores normal mode and the Edit/Delete labels, and the right button comes back.
		if(mBookmarkAdapter.getBookmarkMode() == BookmarkAdapter.modeNormal){
			bookmarkCallback.appFinish();
		}else if(mBookmarkAdapter.getBookmarkMode() == BookmarkAdapter.modeEdit || mBookmarkAdapter.getBookmarkMode() == BookmarkAdapter.modeDel){

			bookmarkCallback.setMainPageTitle(getString(R.string.Bookmark_List));
			leftButton.setText(R.string.Edit);
			rightButton.setText(R.string.Delete);
			leftButton.setEnabled(true);
			rightButton.setVisibility(View.VISIBLE);
			mBookmarkAdapter.setBookmarkMode(BookmarkAdapter.modeNormal);
		}
	}

	/**
	 * Change Bookmark List
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener()
	{	
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			// The left button is Edit in normal mode, and OK in edit and delete modes. Its action
			// therefore depends on the current mode.
			if (id == R.id.btnLeft){
				if(mBookmarkAdapter.getBookmarkMode() == BookmarkAdapter.modeNormal){

					bookmarkCallback.setMainPageTitle(getString(R.string.Change_Bookmark_List));
					rightButton.setVisibility(View.GONE);
					leftButton.setText(R.string.OK);
					mBookmarkAdapter.setBookmarkMode(BookmarkAdapter.modeEdit);
					leftButton.setEnabled(true);
				}else if(mBookmarkAdapter.getBookmarkMode() == BookmarkAdapter.modeEdit){
					bookmarkCallback.setMainPageTitle(getString(R.string.Bookmark_List));
					rightButton.setVisibility(View.VISIBLE);
					leftButton.setText(R.string.Edit);
					rightButton.setText(R.string.Delete);
					mBookmarkAdapter.setBookmarkMode(BookmarkAdapter.modeNormal);
				}else if(mBookmarkAdapter.getBookmarkMode() == BookmarkAdapter.modeDel){
					Utils.dLog(TAG, "Delete Bookmark()");
					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
					dialog.setIcon(android.R.drawable.ic_menu_delete);
					dialog.setTitle(R.string.Delete_Bookmark);
					dialog.setMessage(R.string.Select_Delete_List);
					dialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton){

							// The checked positions index mBookmarkList because both lists share
							// an order. setContentList then reloads from the database, which drops
							// the deleted rows from both lists.
							ArrayList<Integer> checkList = mBookmarkAdapter.getCheckedList();
							for(int index : checkList){

								DbManager.deleteBookmarkItem(mBookmarkList.get(index).rowId);
							}

							leftButton.setText(R.string.Edit);
							rightButton.setText(R.string.Delete);
							mBookmarkAdapter.setBookmarkMode(BookmarkAdapter.modeNormal);
							bookmarkCallback.setMainPageTitle(getString(R.string.Bookmark_List));

							setContentList();
						}
					}).setNegativeButton(R.string.Cancel, null).create();
					dialog.show();
				}
			}else if (id == R.id.btnRight){

				// From normal mode the right button enters delete mode and clears all checks. From
				// edit or delete mode it works as Cancel and returns to normal mode.
				if(mBookmarkAdapter.getBookmarkMode() == BookmarkAdapter.modeNormal){

					bookmarkCallback.setMainPageTitle(getString(R.string.Delete_Bookmark));
					leftButton.setText(R.string.OK);
					rightButton.setText(R.string.Cancel);
					mBookmarkAdapter.setAllChecked(false);
					mBookmarkAdapter.setBookmarkMode(BookmarkAdapter.modeDel);
					// OK stays disabled until something is checked. With exactly one bookmark,
					// that row is pre-checked so OK is enabled at once. With zero bookmarks it
					// stays disabled.
					leftButton.setEnabled(false);

					if(mBookmarkList.size() == 0){
						leftButton.setEnabled(false);
					}else if(mBookmarkList.size() == 1){
						mBookmarkAdapter.setChecked(0);
						leftButton.setEnabled(true);
					}

				}else{

					bookmarkCallback.setMainPageTitle(getString(R.string.Bookmark_List));
					leftButton.setText(R.string.Edit);
					rightButton.setText(R.string.Delete);
					leftButton.setEnabled(true);
					mBookmarkAdapter.setBookmarkMode(BookmarkAdapter.modeNormal);
				}
			}
		}
	};

	/**
	 * Bookmark Item Click
	 */
	AdapterView.OnItemClickListener mBookmarkItemClick = new AdapterView.OnItemClickListener()
	{
		public void onItemClick (AdapterView<?> parent,View v,int pos,long mid)
		{	

			Utils.dLog(TAG, "BookmarkItemClick()");

			if(mBookmarkAdapter.getBookmarkMode() == BookmarkAdapter.modeNormal){

				// Kept in a field because onActivityResult needs the same bookmark to rerun the
				// task after a password is entered.
				selectItem = mBookmarkList.get(pos);
				
				// Resetting both fields makes doInBackground start with the permission request
				// instead of reusing a camera from an earlier tap.
				startMultiPassword = false; 
				mCameraInfo = null; 
				new SetBookmarkAsyncTask(selectItem,mCameraInfo).execute();
				
			}else if(mBookmarkAdapter.getBookmarkMode() == BookmarkAdapter.modeEdit){

				final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
				final BookmarkData mBookmarkData = (BookmarkData)mBookmarkAdapter.getItem(pos);
				View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.bookmark_add, null);

				final EditText e = (EditText) textEntryView.findViewById(R.id.Memo_EditText);
				// The memo field starts empty rather than showing the current comment. OK stores
				// the new text in the database by row id and in the adapter row by position.
				e.setText("");

				final int rowId = mBookmarkData.rowId;
				final int position = pos;

				alertDialogBuilder.setView(textEntryView);
				alertDialogBuilder.setTitle(R.string.Edit_Bookmark);
				alertDialogBuilder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){
						DbManager.updateBookmarkComment(rowId, e.getText().toString());
						mBookmarkAdapter.setComment(position, e.getText().toString());
					}
				});
				alertDialogBuilder.setNegativeButton(R.string.Cancel, null);
				AlertDialog dialog = alertDialogBuilder.show();
				// Opens the soft keyboard with the dialog so the memo can be typed right away.
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

			}else if(mBookmarkAdapter.getBookmarkMode() == BookmarkAdapter.modeDel){

				mBookmarkAdapter.setChecked(pos);
				// OK is enabled only while at least one row is checked.
				leftButton.setEnabled(!(mBookmarkAdapter.isAllCheckedFalse()));
			}
		}
	};

	/**
	 * Implemented by the host: it is told the page title to show, and it is asked to finish the
	 * app on back in normal mode.
	 */
	public interface BookmarkCallback{
		void selectBookmark();
		void setMainPageTitle(String str);
		void appFinish();
	}

	private BookmarkCallback bookmarkCallback;
	
	public void setCallback(BookmarkCallback cb) {
		bookmarkCallback = cb;
	}

	/**
	 * Loads the bookmarked camera's info behind a progress dialog and opens playback.
	 */
	class SetBookmarkAsyncTask extends AsyncTask<Void, Message, ErrorCode> {

		/**
		 * Set true in onPreExecute and false in onPostExecute.
		 */
		boolean bAsyncTaskExcute = false; 
		
		private BookmarkData bookmarkData;

		private String startTime;
		private String endTime;
		private SimpleDateFormat day;
		
		ProgressDialog loadingDialog; 
		GregorianCalendar mStartCalendar;

		public SetBookmarkAsyncTask(BookmarkData data, CameraInfo cameraInfo){

			bookmarkData = data;

			// bookmarkData.time is read as epoch milliseconds.
			Date time = new Date(bookmarkData.time);

			day = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
			mStartCalendar = new GregorianCalendar();
			mStartCalendar.setTime(time);

			// For a bookmark at 10:15:00, startTime ends in "T101500" and endTime ends in
			// "T111500". Adding the hour goes through the calendar, so 23:30:00 rolls to 00:30:00
			// on the next day.
			startTime = day.format(mStartCalendar.getTime());

			mStartCalendar.add(Calendar.HOUR_OF_DAY, 1);

			endTime = day.format(mStartCalendar.getTime());

			// Moves the calendar back to the bookmark time, because onPostExecute sends
			// mStartCalendar's millis as the "Time" extra.
			mStartCalendar.add(Calendar.HOUR_OF_DAY, -1);

			// The dst value is appended to the start string only, after the formatting, so endTime
			// carries no such suffix.
			startTime = startTime + bookmarkData.dst;
		}

		@Override
		protected void onPreExecute() {

			bAsyncTaskExcute = true; 
	
			loadingDialog = new ProgressDialog(getActivity());
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// With setCancelable(false) the back key does not dismiss the spinner. The cancel
			// listener runs only if the dialog is cancelled from code.
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					
					cancel(true);
				}
			});
			
			serverInfo = AccountInfo.getServerInfo();

			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Message... values) {

			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(ErrorCode errorCode) {

			loadingDialog.dismiss(); 
			
			bAsyncTaskExcute = false; 
			
			// The task reads the fragment's mCameraInfo field. Before launch, the camera and
			// device names and UIDs are overwritten with the values stored in the bookmark.
			if(errorCode == ErrorCode.SUCCESS && mCameraInfo != null){

				mCameraInfo.setUID(bookmarkData.cameraUid);
				mCameraInfo.setName(bookmarkData.cameraName);
				mCameraInfo.setDeviceName(bookmarkData.deviceName);
				mCameraInfo.setDeviceUID(bookmarkData.deviceUid);
				Intent intent = new Intent(getActivity(), SearchSinglePlayerActivity.class);
				intent.putExtra("CameraInfo", mCameraInfo);
				intent.putExtra("Time", mStartCalendar.getTimeInMillis());
				intent.putExtra("StartTime", startTime);
				intent.putExtra("EndTime", endTime);
				intent.putExtra("Overlap",bookmarkData.overlap);
				startActivity(intent);

			}else if(errorCode == ErrorCode.MULTIPASSWORD){

				// The first MULTIPASSWORD result opens the password screen without a toast. A
				// later one means the entered passwords were rejected, so the no-match toast is
				// shown before the screen opens again.
				if(startMultiPassword == false){
					startMultiPassword = true;
				}else if(startMultiPassword == true){
					DialogUtils.ShowToast(getActivity(), R.string.No_Match_Password);
				}

				Intent intent = new Intent(getActivity(), MultiPasswordActivity.class);
				intent.putExtra("MultiPasswordIndex", mMultiPasswordIndex);
				startActivityForResult(intent, MultiPasswordActivity.INTENT_MULTIPASSWORD);


			}else{

				DialogUtils.ShowToast(getActivity(), errorCode.getErrorMessage());			
			}


			Utils.dLog(TAG, "GetCameraInfo() request fail");
			super.onPostExecute(errorCode);
		}

		@Override
		protected ErrorCode doInBackground(Void... params) {

			// Stays DEVICE_NG when neither stage runs, for example when mCameraInfo is null and a
			// password retry is in progress.
			ErrorCode errorCode = ErrorCode.DEVICE_NG; 
			Message msg = null;

			ServerInfo serverInfo = AccountInfo.getServerInfo(); 
			String mUID = bookmarkData.cameraUid;

			// First stage: the permission request fills channelToMap, then the camera request
			// creates mCameraInfo. Each step runs only if the one before it succeeded.
			if(mCameraInfo == null && startMultiPassword == false){

				msg = NetworkController.sendRequestGet(RequestList.GetUserGroupPermission, serverInfo, AccountInfo.getLoginInfo().getUserGroupUid());
				errorCode = getMapParser(msg);

				if(errorCode == ErrorCode.SUCCESS){

					msg = NetworkController.sendRequestGet(RequestList.GetCameraInfo, serverInfo, mUID);
					errorCode = getMapParser(msg);

					if(errorCode == ErrorCode.SUCCESS){
						int mgIndex = -1; 
						// Camera GUIDs are looked up among the channel GUID keys built from the
						// permission response.
						SiteGuidInfo siteGuidInfo = channelToMap.get(mCameraInfo.getUID());
						if(siteGuidInfo != null){
							// find the media gateway that serves this camera's channel
							for(int index=0;index < AccountInfo.getMediagatewayList().size();index++){
								MediaGatewayInfo mediagatewayInfo = AccountInfo.getMediagatewayList().get(index);
								// The loop does not stop at the first match, so the last gateway
								// with a matching UID wins. With three gateways and a match only
								// at position 1, mgIndex is 1.
								if(mediagatewayInfo.getUID().equals(siteGuidInfo.getServerGuid())){
									mgIndex = index;
								}
							}
							if(mgIndex == -1){
								errorCode = ErrorCode.MIDIAGATEWAYFAIL;
							}
						}else{
							errorCode = ErrorCode.EMPTYCAMERALIST;
						}
						// A value of -1 means no gateway was found. The calendar request below is
						// then skipped, and the error set above is returned.
						mCameraInfo.setMgIndex(mgIndex);
					}else {
						errorCode = ErrorCode.DEVICE_NG;
					}
				}else{
					errorCode = ErrorCode.DEVICE_NG;
				}

			}

			// This also runs right after the first stage in the same call when the camera lookup
			// succeeded. On a password retry it is the only stage that runs.
			if(mCameraInfo != null){
				if(mCameraInfo.getMgIndex() != -1){
					// A gateway that is not alive fails the selection, as no calendar check
					// can be made through it.
					if(AccountInfo.getMediagatewayList().get(mCameraInfo.getMgIndex()).isAliveMediaGateway()){

						GregorianCalendar mCalendar;

						mCalendar = new GregorianCalendar();
						// The four fixed slots are followed by one slot per password. With a
						// multi-password count of 3 the array has 7 entries, and slots 4 to 6 hold
						// the passwords.
						String[] value = new String[4 + mCameraInfo.getmMultiPasswordIndex()];
						value[0] = bookmarkData.deviceUid;
						value[1] = bookmarkData.cameraUid;
						// The current year and month are sent. Calendar months are 0-based, so
						// January is sent as "1".
						value[2] = mCalendar.get(Calendar.YEAR)+"";
						value[3] = (mCalendar.get(Calendar.MONTH)+1)+"";

						if(mCameraInfo.isMultiPassword() == true){

							String[] multiPassword = mCameraInfo.getMultiPassword();
							for(int i = 0; i<mCameraInfo.getmMultiPasswordIndex();i++){
								value[i+4] = multiPassword[i];
							}

							msg = NetworkController.sendRequestCGI(RequestList.MultiPasswordCalendarInfo, serverInfo, mCameraInfo, value);

						}else{
							msg = NetworkController.sendRequestCGI(RequestList.CalendarInfo, serverInfo, mCameraInfo, value);
						}

						// A ResCode of 0 maps to SUCCESS and 994 maps to MULTIPASSWORD. Any other
						// code maps to DEVICE_NG.
						errorCode = getMapParser(msg);
					}else{
						errorCode = ErrorCode.MIDIAGATEWAYFAIL;
					}
				}
			}
			
			return errorCode;
		}
	};
	
	/**
     * Database에 저장되어있는 Page정보를 읽어서 Bookmark List화면의 ListView Adapter에 셋팅한다.
     */
	private void setContentList() {

		// Both lists are rebuilt in the same order, which the position-based click and delete code
		// relies on.
		mBookmarkList.clear(); 
		mBookmarkList.addAll(DbManager.selectBookmarkList(serverInfo.getRowId()));
		mContentList.clear(); 
		ContentListInfo listInfo = null;
		Bitmap thumbnail;
		for(BookmarkData bookmarkInfo : mBookmarkList){

			listInfo = new ContentListInfo();
			// The thumbnail bytes are read without a null check, so each stored bookmark must
			// carry a thumbnail array.
			thumbnail = BitmapFactory.decodeByteArray(bookmarkInfo.thumbnail, 0, bookmarkInfo.thumbnail.length);
			listInfo.setBitmap(thumbnail);
			listInfo.setItem1(bookmarkInfo.deviceName);
			listInfo.setItem2(bookmarkInfo.cameraName);
			listInfo.setItem3(Tools.getDateTime(bookmarkInfo.time));
			listInfo.setItem4(bookmarkInfo.comment);
			listInfo.setObject(bookmarkInfo);
			listInfo.setCheckBox(false); 
			mContentList.add(listInfo);
		}
		
		mBookmarkAdapter.notifyDataSetChanged();

		// The empty-list text replaces the list when the server has no bookmarks.
		if(mContentList.size() <=0)
			tvEmptyList.setVisibility(View.VISIBLE);
		else
			tvEmptyList.setVisibility(View.GONE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode) {
		case MultiPasswordActivity.INTENT_MULTIPASSWORD:
			switch(resultCode) {
			// The passwords are stored on the camera info from the earlier attempt.
			// startMultiPassword is still true, so the rerun goes straight to the calendar
			// request. A cancelled password screen leaves everything as it is.
			case Activity.RESULT_OK:

				String[] mMultiPassword = data.getStringArrayExtra("MultiPassword");
				mCameraInfo.setMultiPassword(mMultiPassword);
				new SetBookmarkAsyncTask(selectItem, mCameraInfo).execute(); 

				break;
			case Activity.RESULT_CANCELED:

				break;
			}
		}
	}
	
	/**
	 * Picks the parsing branch by message.what and parses only when arg1 is 200. Any other status,
	 * an unknown request, or an exception keeps the result at DEVICE_NG. An exception can come
	 * from a cast, a missing key, a number parse or a null message. Branches replace channelToMap,
	 * mCameraInfo or mTimeLineDataList as a side effect.
	 */
	private ErrorCode getMapParser(Message message) {

		ErrorCode errorCode = ErrorCode.DEVICE_NG;

		try {
			if(message.arg1 == 200) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> resMap;

				if(message.what == RequestList.GetUserGroupPermission.getWhat()){

					if(channelToMap != null){
						channelToMap.clear();
						channelToMap = null;
					}
					channelToMap = new HashMap<String , SiteGuidInfo>();

					resMap = (HashMap<String, Object>) message.obj;
					// Response entries are keyed by the strings "0", "1" and so on, and the loop
					// walks them by count. A gap in the keys gives a null map, and the exception
					// ends in DEVICE_NG.
					for(int i = 0; i<resMap.size(); i++){
						HashMap<String, Object> map = (HashMap<String, Object>)resMap.get(i+"");
						channelToMap.put(String.valueOf(map.get("channelGuid")) ,new SiteGuidInfo(String.valueOf(map.get("serverGuid")),String.valueOf(map.get("siteGuid")),String.valueOf(map.get("componentGuid")),String.valueOf(map.get("channelGuid")),Integer.parseInt(String.valueOf(map.get("channelType")))));
					}

					errorCode = ErrorCode.SUCCESS;
				}
				else if(message.what == RequestList.CalendarInfo.getWhat() || message.what == RequestList.MultiPasswordCalendarInfo.getWhat()){
					
					resMap= (HashMap<String, Object>) message.obj;
					int ResCode = (Integer)resMap.get("ResCode");
					if(ResCode == 0) {
						errorCode = ErrorCode.SUCCESS;
					} else if(ResCode == 994) {
						
						// Code 994 signals that the camera needs multiple passwords. The password
						// count is set to 3, which sizes the value array of the next calendar
						// request.
						mCameraInfo.setmMultiPasswordIndex(3);
						errorCode = ErrorCode.MULTIPASSWORD;
					}
					else if(ResCode != 0){
						errorCode = ErrorCode.DEVICE_NG;
					}

				}else if(message.what == RequestList.TimeLineInfo1.getWhat()){

					resMap= (HashMap<String, Object>) message.obj;

					HashMap<String, Object> map = (HashMap<String, Object>)resMap.get("Data");
					map = (HashMap<String, Object>) map.get("0");			
					HashMap<String, Object> Timeline = (HashMap<String, Object>)map.get("RecDataList");		
					// Each RecDataList entry becomes one TIMELINE. Start and end use 1-based
					// months in the response, so 1 is subtracted for GregorianCalendar.
					TIMELINE[] mTimelineArray = new TIMELINE[Timeline.size()];

					for(int i = 0;i<Timeline.size();i++){

						HashMap<String, Object> Item = (HashMap<String, Object>)Timeline.get(i+"");				
						HashMap<String, Object> StartTime =  (HashMap<String, Object>)Item.get("StartTime");

						int sYear = (Integer) StartTime.get("wYear");
						int sMonth = (Integer) StartTime.get("wMonth");
						int sDay = (Integer) StartTime.get("wDay");
						int sHour = (Integer) StartTime.get("wHour");
						int sMinute = (Integer) StartTime.get("wMinute");
						int sSecond = (Integer) StartTime.get("wSecond");
						int sDst = (Integer) StartTime.get("bDST");
						GregorianCalendar sTime = new GregorianCalendar(sYear,sMonth-1,sDay,sHour,sMinute,sSecond);	

						HashMap<String, Object> EndTime =  (HashMap<String, Object>)Item.get("EndTime");

						int eYear = (Integer) EndTime.get("wYear");
						int eMonth = (Integer) EndTime.get("wMonth");
						int eDay = (Integer) EndTime.get("wDay");
						int eHour = (Integer) EndTime.get("wHour");
						int eMinute = (Integer) EndTime.get("wMinute");
						int eSecond = (Integer) EndTime.get("wSecond");
						int eDst = (Integer) EndTime.get("bDST");
						GregorianCalendar eTime = new GregorianCalendar(eYear,eMonth-1,eDay,eHour,eMinute,eSecond);	

						int mIVEventType = (Integer) Item.get("IVEventType");
						int RecType = (Integer) Item.get("RecType");

						TIMELINE timelineInfo = new TIMELINE();
						timelineInfo.setStartTime(sTime);
						timelineInfo.setEndTime(eTime);
						timelineInfo.setRecType(RecType);
						timelineInfo.setStratTimeType(sDst);
						timelineInfo.setEndTimeType(eDst);
						mTimelineArray[i] = timelineInfo;	
					}
					
					mTimeLineDataList = mTimelineArray.clone();

					Utils.dLog(TAG, "getMapParser() TimeLineInfo!!!");
					errorCode = ErrorCode.SUCCESS;
				}
				else if(message.what == RequestList.GetCameraInfo.getWhat()){

					resMap = (HashMap<String, Object>) message.obj;

					HashMap<String, Object> subMap;
					subMap = (HashMap<String, Object>) resMap.get("entities");

					int audioCodec = 0;
					// The audio codec is taken from entities of type "1". If there are several,
					// the last one wins, and it stays 0 when there are none.
					for(int i = 0; i<subMap.size(); i++){
						HashMap<String, Object> entitieMap = (HashMap<String, Object>) subMap.get(i+"");
						if("1".equals(String.valueOf(entitieMap.get("type")))){
							audioCodec = Integer.parseInt(String.valueOf(entitieMap.get("audioCodecCap")));
						}
					}

					// Network, address, port and profile values are read from nested maps. A
					// missing sub-map throws here, and that is reported as DEVICE_NG.
					mCameraInfo = new CameraInfo(
							String.valueOf(resMap.get("name")), 
							String.valueOf(resMap.get("guid")),
							Long.valueOf(String.valueOf(resMap.get("capability"))), 
							String.valueOf(resMap.get("name2")),
							String.valueOf(resMap.get("ordering")), 
							String.valueOf(resMap.get("disable")),
							String.valueOf(resMap.get("audioOn")), 
							String.valueOf(resMap.get("covert")), 
							String.valueOf(resMap.get("videoOn")), 
							String.valueOf(resMap.get("PTZCap")), 
							String.valueOf(resMap.get("creatTime")), 
							Integer.parseInt(String.valueOf(((HashMap<String, Object>)resMap.get("networkInfo")).get("addressType"))),
							String.valueOf(((HashMap<String, Object>)resMap.get("networkInfo")).get("ddnsID")), 
							Boolean.valueOf(String.valueOf(((HashMap<String, Object>)resMap.get("networkInfo")).get("useDdns"))),
							String.valueOf(((HashMap<String, Object>)((HashMap<String, Object>)resMap.get("networkInfo")).get("addressList")).get("http")),
							String.valueOf(((HashMap<String, Object>)((HashMap<String, Object>)resMap.get("networkInfo")).get("addressList")).get("tcp")),
							String.valueOf(((HashMap<String, Object>)((HashMap<String, Object>)resMap.get("networkInfo")).get("addressList")).get("wan")), 
							String.valueOf(((HashMap<String, Object>)((HashMap<String, Object>)resMap.get("networkInfo")).get("portList")).get("httpPort")),
							String.valueOf(((HashMap<String, Object>)((HashMap<String, Object>)resMap.get("networkInfo")).get("portList")).get("tcpPort")),
							String.valueOf(((HashMap<String, Object>)((HashMap<String, Object>)resMap.get("networkInfo")).get("portList")).get("wanPort")),
							Integer.parseInt(String.valueOf(((HashMap<String, Object>)resMap.get("profile")).get("high"))),
							Integer.parseInt(String.valueOf(((HashMap<String, Object>)resMap.get("profile")).get("medium"))),
							Integer.parseInt(String.valueOf(((HashMap<String, Object>)resMap.get("profile")).get("low"))),
							audioCodec
							);

					HashMap<String, Object> entities = (HashMap<String, Object>)resMap.get("entities");
					for(int i = 0; i<entities.size(); i++){

						String type = ((HashMap<String, Object>)entities.get(i+"")).get("type").toString();
						// Entities of type "2" supply the speed capability, which is applied to
						// the new camera info.
						if("2".equals(type)){
							HashMap<String, Object> entity = (HashMap<String, Object>)entities.get(i+"");
							int speed = Integer.parseInt(entity.get("speedCap").toString());
							mCameraInfo.setSpeed(speed);
						}
					}

					errorCode = ErrorCode.SUCCESS;
				}
			}
		}catch (Exception e) {
			// Parsing failures are logged and turned into DEVICE_NG rather than passed on, so
			// doInBackground always gets an ErrorCode back.
			Utils.dLog(TAG, String.valueOf(e.getMessage()));
			errorCode = ErrorCode.DEVICE_NG;
		}
		return errorCode;
	}
}
