/*
 * Shows a month grid for one camera, marks the days that have recordings, and passes a tapped
 * recorded day to a callback. setCalendar rebuilds the day cells for the month held in mCalendar.
 * SetCalendarAsyncTask then asks the server about that month, and getMapParser, run from the
 * background task, turns the reply into record flags on those same cells and an error code.
 * onPostExecute hands the list back to the adapter and then either toasts or, when the server
 * demands camera passwords, opens MultiPasswordActivity; its result in onActivityResult stores the
 * passwords and reruns the task. mDayArray, isRecord and mCameraInfo are shared by the grid, the
 * task and the parser.
 */
package com.garmelin.ssm.frag;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;

import com.garmelin.ssm.R;
import com.garmelin.ssm.common.AccountInfo;
import com.garmelin.ssm.common.CameraInfo;
import com.garmelin.ssm.common.DialogUtils;
import com.garmelin.ssm.common.MultiPasswordActivity;
import com.garmelin.ssm.common.OnBackButtonPressed;
import com.garmelin.ssm.login.ServerInfo;
import com.garmelin.ssm.search.CalendarAdapter;
import com.garmelin.ssm.search.DayInfo;
import com.samsung.techwin.ssm.control.CommonProperties;
import com.samsung.techwin.ssm.control.NetworkController;
import com.samsung.techwin.ssm.util.Utils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class FragCalendar extends Fragment implements OnBackButtonPressed{
	private static final String TAG = "FragCalendar";
	private View vCalendar;
	/**
	 * Kept on day 1 of the displayed month (setInit sets it there), so DAY_OF_WEEK gives the
	 * weekday the month starts on and adding whole months never clamps the day.
	 */
	private GregorianCalendar mCalendar;
	private TextView mDeviceName;
	private TextView mCameraText;
	private TextView mDate_TextView;
	private GridView mCalendar_GridView;
	private Button mLastMonth_Button;
	private Button mNextMonth_Button;
	private CalendarAdapter mCalendarAdapter;
	/**
	 * Grid cells in display order: trailing days of the previous month, every day of this month,
	 * then leading days of the next month up to a multiple of seven. The adapter, the click
	 * listener and the parser all index this same list.
	 */
	private ArrayList<DayInfo> mDayArray = new ArrayList<>();
	private CameraInfo mCameraInfo;
	/**
	 * Set by getMapParser when any day of the fetched month has a recording; onPostExecute shows
	 * No_Record when it stays false.
	 */
	private boolean isRecord = false;
	/**
	 * False until the first password prompt; after that, every further password demand also toasts
	 * that the password did not match.
	 */
	private boolean startMultiPassword = false;
	private final int MSGTYPE_TOAST = 10001;
	private final MainHandler resHandler = new MainHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.dLog(TAG, "onCreate()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Utils.dLog(TAG, "onCreateView()");
		vCalendar = inflater.inflate(R.layout.search_calendar, container, false);
		// The caller must supply a serialized CameraInfo under "CameraInfo"; setInit reads its
		// names, so it is loaded first.
		mCameraInfo = (CameraInfo) getArguments().getSerializable("CameraInfo");
		mCalendar = new GregorianCalendar();
		setInit();
		mCalendarAdapter = new CalendarAdapter(getActivity(), mDayArray);
		mCalendar_GridView.setAdapter(mCalendarAdapter);
		setCalendar(0, 0);
		// Initial server query for the current month; the grid shows with no record flags until it
		// finishes.
		new SetCalendarAsyncTask(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH)).execute();
		return vCalendar;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Utils.dLog(TAG, "onResume()");
	}
	
	private void setInit(){
		mDeviceName = (TextView)vCalendar.findViewById(R.id.Device_TextView);
		mDeviceName.setText(mCameraInfo.getDeviceName());
		mCameraText = (TextView)vCalendar.findViewById(R.id.Camera_TextView);
		mCameraText.setText(mCameraInfo.getName());
		mCalendar_GridView = (GridView)vCalendar.findViewById(R.id.Calendar_GridView);
		mCalendar_GridView.setOnItemClickListener(mCalendarOnClickListener);
		mDate_TextView = (TextView)vCalendar.findViewById(R.id.Date_TextView);
		mLastMonth_Button = (Button)vCalendar.findViewById(R.id.LastMonth_Button);
		mNextMonth_Button = (Button)vCalendar.findViewById(R.id.NextMonth_Button);
		mDate_TextView.setOnClickListener(mButtonOnClickListener);
		mLastMonth_Button.setOnClickListener(mButtonOnClickListener);
		mNextMonth_Button.setOnClickListener(mButtonOnClickListener);
		mCalendar = new GregorianCalendar();
		mCalendar.set(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), 1);
		setCalendar(0, 0);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() { 
		super.onDestroy();
		// Passwords stored by onActivityResult live on the CameraInfo passed in, so they are
		// cleared here when the fragment goes away.
		mCameraInfo.setClearMultiPassword();
	}

	@Override
	public void onBackPressed() {}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result of the password prompt opened in onPostExecute: OK stores the entered passwords
		// and repeats the query for the shown month with them, while cancelling closes the whole
		// activity.
		if(requestCode == MultiPasswordActivity.INTENT_MULTIPASSWORD){
			if(resultCode == getActivity().RESULT_OK){
				String[] mMultiPassword = data.getStringArrayExtra("MultiPassword");
				mCameraInfo.setMultiPassword(mMultiPassword);
				new SetCalendarAsyncTask(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH)).execute();
			}else if(resultCode == getActivity().RESULT_CANCELED){
				getActivity().finish();
			}
		}
	}

	private CalendarCallback calendarCallback;
	public interface CalendarCallback{
		void selectDate(DayInfo dayInfo);
	}

	AdapterView.OnItemClickListener mCalendarOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only cells flagged by getMapParser reach the callback; other cells, including
			// padding days of adjacent months, show the DEVICE_NG message.
			DayInfo mDayInfo = mDayArray.get(position);
			if(mDayInfo.isRecord()){
				calendarCallback.selectDate(mDayInfo);
			}else{
				DialogUtils.ShowToast(getActivity(), CommonProperties.ErrorCode.DEVICE_NG.getErrorMessage());
			}
		}
	};

	View.OnClickListener mButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == mDate_TextView){}
			if(v == mLastMonth_Button){
				setCalendar(0, -1);
			}
			if(v == mNextMonth_Button){
				setCalendar(0, 1);
			}
			// Every click, including one on the date label, refetches record flags for whatever
			// month is now shown.
			new SetCalendarAsyncTask(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH)).execute();
		}
	};

	DatePickerDialog.OnDateSetListener mTimeSetListener = new DatePickerDialog.OnDateSetListener(){
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Turns the picked date into year and month offsets from the shown month, since
			// setCalendar only moves by deltas; e.g. shown month index 4 and picked index 1 one
			// year later gives (1, -3).
			setCalendar(year - mCalendar.get(Calendar.YEAR), monthOfYear - mCalendar.get(Calendar.MONTH));
		}
	};

	/**
	 * Moves mCalendar by the given offsets and rebuilds mDayArray for the resulting month with
	 * every record flag cleared; a refetch is needed to restore flags.
	 */
	private void setCalendar(int year, int month){
		mNextMonth_Button.setEnabled(true);
		mLastMonth_Button.setEnabled(true);
		mCalendar.add(Calendar.YEAR, year);
		mCalendar.add(Calendar.MONTH, month);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy / MM");
		String date = sdf.format(mCalendar.getTime());
		Utils.dLog(TAG, "setCalendar() date : " + date);
		mDate_TextView.setText(date);
		mDayArray.clear();
		DayInfo mDayInfo;
		// With SUNDAY = 1, a month starting on Wednesday gives 4, so 3 leading cells come from the
		// previous month.
		int firstDayOfThisMonth = mCalendar.get(Calendar.DAY_OF_WEEK);
		int lastDayOfThisMonth = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Steps back one month to size and label the leading cells, then forward again; the day-1
		// anchor keeps each step exact.
		mCalendar.add(Calendar.MONTH, -1);
		int lastDayOfLastMonth = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		for(int i = 0; i < firstDayOfThisMonth - 1; i++){
			mDayInfo = new DayInfo();
			mDayInfo.setYear(mCalendar.get(Calendar.YEAR));
			mDayInfo.setMonth(mCalendar.get(Calendar.MONTH));
			// Leading cells end on the previous month's last day: with 31 days and
			// firstDayOfThisMonth 4, i = 0..2 gives 29, 30, 31.
			mDayInfo.setDay(lastDayOfLastMonth - firstDayOfThisMonth + 2 + i);
			mDayInfo.setThisMonth(false);
			mDayInfo.setRecord(false);
			mDayArray.add(mDayInfo);
		}
		mCalendar.add(Calendar.MONTH, 1);
		for(int i = 0; i < lastDayOfThisMonth; i++){
			mDayInfo = new DayInfo();
			mDayInfo.setYear(mCalendar.get(Calendar.YEAR));
			mDayInfo.setMonth(mCalendar.get(Calendar.MONTH));
			mDayInfo.setDay(i + 1);
			mDayInfo.setThisMonth(true);
			mDayInfo.setRecord(false);
			mDayArray.add(mDayInfo);
		}
		// Pads from the next month's day 1 until the grid is whole weeks: 3 leading cells plus 30
		// days is 33 cells, so days 1 and 2 are added to reach 35; a count already divisible by
		// seven adds none.
		mCalendar.add(Calendar.MONTH, 1);
		int i = 0;
		while((mDayArray.size() % 7 != 0)){
			mDayInfo = new DayInfo();
			mDayInfo.setYear(mCalendar.get(Calendar.YEAR));
			mDayInfo.setMonth(mCalendar.get(Calendar.MONTH));
			mDayInfo.setDay(i + 1);
			mDayInfo.setThisMonth(false);
			mDayInfo.setRecord(false);
			mDayArray.add(mDayInfo);
			i++;
		}
		// Returns to the displayed month before checking the navigation limits, which disable Next
		// at December 2036 and Previous at January 1902.
		mCalendar.add(Calendar.MONTH, -1);
		if(mCalendar.get(Calendar.YEAR) == 2036 && mCalendar.get(Calendar.MONTH) == 11){
			mNextMonth_Button.setEnabled(false);
		}
		if(mCalendar.get(Calendar.YEAR) == 1902 && mCalendar.get(Calendar.MONTH) == 0){
			mLastMonth_Button.setEnabled(false);
		}
	}

	/**
	 * Fetches one month's record flags off the UI thread behind a non-cancellable spinner; year
	 * and month are captured at construction, with month zero-based as Calendar gives it.
	 */
	class SetCalendarAsyncTask extends AsyncTask<Void, Message, CommonProperties.ErrorCode>{
		private int year;
		private int month;
		boolean bAsyncTaskExcute = false;
		ProgressDialog loadingDialog;
		ServerInfo serverInfo;

		SetCalendarAsyncTask(int year, int month){
			this.year = year;
			this.month = month;
			mCalendarAdapter.setmDayArray(mDayArray);
		}

		@Override
		protected void onPreExecute() {
			bAsyncTaskExcute = true;
			loadingDialog = new ProgressDialog(getActivity());
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					SetCalendarAsyncTask.this.cancel(true);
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
		protected void onPostExecute(CommonProperties.ErrorCode errorCode) {
			// A screen rotated or left while loading has already dropped this fragment and its
			// dialog.
			if (!isAdded()) {
				return;
			}
			loadingDialog.dismiss();
			bAsyncTaskExcute = false;
			mCalendarAdapter.setmDayArray(mDayArray);
			// SUCCESS with no flagged day tells the user there are no recordings that month.
			if(errorCode == CommonProperties.ErrorCode.SUCCESS){
				if(!isRecord){
					DialogUtils.ShowToast(getActivity(), R.string.No_Record);
				}
			}else if(errorCode == CommonProperties.ErrorCode.MULTIPASSWORD || errorCode == CommonProperties.ErrorCode.LOGIN_PASSWORD_ERROR){
				if(!startMultiPassword){
					startMultiPassword = true;
				}else if(startMultiPassword){
					DialogUtils.ShowToast(getActivity(), R.string.No_Match_Password);
				}
				Intent intent = new Intent(getActivity(), MultiPasswordActivity.class);
				intent.putExtra("MultiPasswordIndex", mCameraInfo.getmMultiPasswordIndex());
				startActivityForResult(intent, MultiPasswordActivity.INTENT_MULTIPASSWORD);
			}else{
				// Other errors are toasted through resHandler rather than directly.
				Message msg = new Message();
				msg.what = MSGTYPE_TOAST;
				msg.obj = errorCode;
				resHandler.sendMessage(msg);
			}
			super.onPostExecute(errorCode);
		}

		@Override
		protected CommonProperties.ErrorCode doInBackground(Void... Params) {
			Message msg = new Message();
			// Request parameters: device UID, camera UID, year, one-based month, then one entry
			// per camera password; e.g. an index of 3 gives seven entries.
			String[] value = new String[4 + mCameraInfo.getmMultiPasswordIndex()];
			value[0] = mCameraInfo.getDeviceUID();
			value[1] = mCameraInfo.getUID();
			value[2] = "" + year;
			value[3] = "" + (month + 1);
			if(mCameraInfo.isMultiPassword()){
				String[] multiPassword = mCameraInfo.getMultiPassword();
				for(int i = 0; i < mCameraInfo.getmMultiPasswordIndex(); i++){
					value[i + 4] = multiPassword[i];
				}
				msg = NetworkController.sendRequestCGI(CommonProperties.RequestList.MultiPasswordCalendarInfo, serverInfo, mCameraInfo, value);
			}else{
				msg = NetworkController.sendRequestCGI(CommonProperties.RequestList.CalendarInfo, serverInfo, mCameraInfo, value);
			}
			// The parser also writes record flags into mDayArray here, on the background thread.
			CommonProperties.ErrorCode errorCode = getMapParser(msg);
			if(errorCode == CommonProperties.ErrorCode.SUCCESS){
				// A cancelled task reports CANCEL even when the reply parsed; failures keep their
				// own code.
				if(isCancelled()){
					errorCode = CommonProperties.ErrorCode.CANCEL;
				}else{
					errorCode = CommonProperties.ErrorCode.SUCCESS;
				}
			}
			return errorCode;
		}
	}

	private void handleMessage(Message message){
		if(message.what == MSGTYPE_TOAST){
			CommonProperties.ErrorCode errorCode = (CommonProperties.ErrorCode)message.obj;
			// Codes whose message id is -1 produce no toast.
			if(errorCode.getErrorMessage() != -1)
				DialogUtils.ShowToast(getActivity(), errorCode.getErrorMessage());
		}
	}

	/**
	 * Maps the reply to an error code, starting from DEVICE_NG: arg1 is the response status and
	 * obj the parsed body.
	 */
	private CommonProperties.ErrorCode getMapParser(Message message){
		CommonProperties.ErrorCode retErrorCode = CommonProperties.ErrorCode.DEVICE_NG;
		try {
			HashMap<String, Object> resMap;
			if(message.arg1 == 400 || message.arg1 == 401 || message.arg1 == 405){
				resMap = (HashMap<String, Object>)message.obj;
				String errorCode = String.valueOf(resMap.get("code"));
				// When several codes match, the last one in declaration order wins.
				for (CommonProperties.ErrorCode err : CommonProperties.ErrorCode.values()){
					if (err.isErrorCode(errorCode))
						retErrorCode = err;
				}
			} else if (message.arg1 == 10000) {
				retErrorCode = CommonProperties.ErrorCode.DEVICE_NG;
			} else if (message.arg1 == 200) {
				// A 200 reply with an empty body, or for a request type other than those below,
				// leaves DEVICE_NG.
				if (message.obj != null && !"".equals(message.obj)) {
					if (message.what == CommonProperties.RequestList.SystemListInfo.getWhat()) {
						retErrorCode = CommonProperties.ErrorCode.SUCCESS;
					} else if (message.what == CommonProperties.RequestList.CalendarInfo.getWhat() ||
							message.what == CommonProperties.RequestList.MultiPasswordCalendarInfo.getWhat()) {
						resMap = (HashMap<String, Object>) message.obj;
						int ResCode = (Integer) resMap.get("ResCode");
						if(ResCode == 994){
							mCameraInfo.setmMultiPasswordIndex(3);
							retErrorCode = CommonProperties.ErrorCode.MULTIPASSWORD;
						}else if(ResCode != 0){
							retErrorCode = CommonProperties.ErrorCode.DEVICE_NG;
						}else{
							// Expected reply shape is Data, then "0", then the Calendar string; a
							// missing key or ResCode throws and is caught below as DEVICE_NG.
							HashMap<String, Object> dataMap = (HashMap<String, Object>) resMap.get("Data");
							HashMap<String, Object> dataMap2 = (HashMap<String, Object>) dataMap.get("0");
							String calendarText = (String) dataMap2.get("Calendar");
							if(calendarText == null || calendarText.isEmpty()){
								// A null or empty string is treated as 31 days without recordings.
								calendarText = "0000000000000000000000000000000";
							}
							// One character per day of the month: '1' means recordings exist
							char[] tempCalendarArray= calendarText.toCharArray();
							Utils.dLog(TAG, "Calendar : " + calendarText);
							int count = 0;
							isRecord = false;
							// count advances once per this-month cell, so character k describes
							// day k+1. Characters other than '0' or '1' leave that cell's flag
							// unchanged, and a string shorter than the month throws and becomes
							// DEVICE_NG.
							for(int i = 0; i < mDayArray.size(); i++){
								if(mDayArray.get(i).isThisMonth()){
									if(tempCalendarArray[count] == '0'){
										mDayArray.get(i).setRecord(false);
									}else if(tempCalendarArray[count] == '1'){
										mDayArray.get(i).setRecord(true);
										isRecord = true;
									}
									count++;
								}
							}
							Utils.dLog(TAG, "SetCalendar!!!");
							retErrorCode = CommonProperties.ErrorCode.SUCCESS;
						}
					}
				}
			} else {
				retErrorCode = CommonProperties.ErrorCode.DEVICE_NG;
			}
		} catch (Exception e) {
			Utils.dLog(TAG, e.getMessage());
			retErrorCode = CommonProperties.ErrorCode.DEVICE_NG;
		}
		return retErrorCode;
	}

	/**
	 * Holds the fragment only weakly, so a message still queued after the fragment has been
	 * garbage-collected is dropped instead of toasting.
	 */
	private class MainHandler extends Handler{
		private final WeakReference<FragCalendar> mManager;

		public MainHandler(FragCalendar manager) {
			mManager = new WeakReference<FragCalendar>(manager);
		}

		@Override
		public void handleMessage(Message msg) {
			FragCalendar manager = mManager.get();
			if (manager != null) {
				manager.handleMessage(msg);
			}
		}
	}

	/**
	 * The day-click listener calls this callback, so set it before the grid can be tapped.
	 */
	public void setCallback(CalendarCallback calendarCallback){
		this.calendarCallback = calendarCallback;
	}
}
