/*
 * Shows one day of a camera's recordings on a timeline and lets the user pick a start time, an end
 * time, an event filter and an overlap track before opening playback or an event list.
 * onCreateView reads the camera and day from the arguments, wires the buttons in setInit and
 * starts SetTimelineAsyncTask. Its background step sends overlap and timeline requests through
 * NetworkController and lets getMapParser store the parsed, sorted records in mTimeLineDataList
 * and the overlap fields. onPostExecute, back on the UI thread, passes the records through
 * TimeLineDstCalc to the SearchTimeLineView, which reports touched times through resHandler to
 * changeTime. mStartCalendar, mEndCalendar, mCurrentEventType and mLastPlayType are read and
 * written across the click handlers, changeTime and the launch methods, and the type of the record
 * last matched decides which side of a repeated DST hour is used.
 */
package com.garmelin.ssm.frag;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.garmelin.ssm.R;
import com.garmelin.ssm.common.AccountInfo;
import com.garmelin.ssm.common.CameraInfo;
import com.garmelin.ssm.common.DialogUtils;
import com.garmelin.ssm.login.ServerInfo;
import com.garmelin.ssm.search.ArrowView;
import com.garmelin.ssm.search.DayInfo;
import com.garmelin.ssm.search.SearchEventListActivity;
import com.garmelin.ssm.search.SearchSinglePlayerActivity;
import com.garmelin.ssm.search.SearchTimeLineView;
import com.samsung.techwin.ssm.control.CommonProperties;
import com.samsung.techwin.ssm.control.CommonProperties.ErrorCode;
import com.samsung.techwin.ssm.control.CommonProperties.RequestList;
import com.samsung.techwin.ssm.control.NetworkController;
import com.samsung.techwin.ssm.control.TimeLineDstCalc;
import com.samsung.techwin.ssm.information.TIMELINE;
import com.samsung.techwin.ssm.util.Utils;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Expects arguments holding a serializable "CameraInfo" and the ints "Year", "Month" (1-based,
 * since setInit subtracts one) and "Day"; the view is built and the first load is started in
 * onCreateView.
 */
public class FragTimeline extends Fragment {
	private static final String TAG = "FragTimeline";

	public interface TimelineCallback {
		void selectTime(String startTime, String endTime);
	}

	private View vTimeline;

	private CameraInfo mCameraInfo; // 카메라 정보
	private String mDate;
	private TextView mDate_TextView; // 날짜 Text
	private SearchTimeLineView mTimeView; // 타임라인
	private Button mPlay_Button, mEvent_Button, mOverlap_Button, mOverlapHelp_Button;
	private Button mStartTime_Button, mEndTime_Button;
	private Button mLastDay_Button, mNextDay_Button;

	/**
	 * Labels shown in the event dialog; mEventCheckedItems is parallel to it, and index 0 acts as
	 * a select-all entry there.
	 */
	private String[] mEventItems;
	private boolean[] mEventCheckedItems;
	/**
	 * mStartCalendar holds the browsed day plus the chosen start time; mEndCalendar holds the end
	 * shown on the end button and is replaced, not edited, by setDisplayEndTime.
	 */
	private GregorianCalendar mStartCalendar, mEndCalendar;
	/**
	 * Parallel arrays of display names and track ids, filled by getMapParser or doInBackground;
	 * mSelOverlapIndex indexes both.
	 */
	private String[] mOverlapNameList;
	private int[] mOverlapIndexList;
	
	private DayInfo mDayInfo;
	
	/**
	 * DST bounds for the browsed year, left null when the camera has no DST info; every DST branch
	 * below is skipped while they are null.
	 */
	private GregorianCalendar mDstStartCalendar;
	private GregorianCalendar mDstEndCalendar;
	private OrientationEventListener mOrientationEventListener;
	private int mLastOrientation = -1;

	/**
	 * Number of overlap tracks for the day; the overlap button is enabled only when it is above 1.
	 */
	private int mOverlapCount;

	/**
	 * Event filter: containing None means plain playback in setDisplayEndTime and the Play
	 * handler, while any other set, including the empty set that resetActivity leaves, takes the
	 * event branch of those tests.
	 */
	private EnumSet<TIMELINE.EventType> mCurrentEventType = EnumSet.of(TIMELINE.EventType.None);
	/**
	 * Time type of the record the start time was last matched to; getNormalrizeTimeline uses it
	 * inside the repeated DST hour and openPlayer appends "Z" to the start string for DST and
	 * DST1.
	 */
	private TIMELINE.TimeType mLastPlayType = TIMELINE.TimeType.Normal;
	/**
	 * Null until a load returns records; getMapParser replaces it with a sorted array, then
	 * onPostExecute replaces it with the TimeLineDstCalc result.
	 */
	private TIMELINE[] mTimeLineDataList;

	private int mSelOverlapIndex = 0;
	private int mOverlapNum;
	
	/**
	 * handleMessage tests this and SearchTimeLineView.TIME_UPDATE in separate ifs, so the two
	 * values must differ.
	 */
	private final int MSGTYPE_TOAST = 10001;

	private TimelineCallback timelineCallback;

	/**
	 * Orders records by start, with DST2 and Normal starts moved one hour later; for example, a
	 * DST record at 01:40 and a Normal record at 01:10 compare as 01:40 against 02:10, so the DST
	 * record sorts first. Clones keep the records' own calendars unchanged.
	 */
	private static final Comparator<TIMELINE> timelineComparator = new Comparator<TIMELINE>() {
		@Override
		public int compare(TIMELINE object1, TIMELINE object2) {
			GregorianCalendar time1 = (GregorianCalendar) object1.getStartTime().clone();
			GregorianCalendar time2 = (GregorianCalendar) object2.getStartTime().clone();
			if (object1.getStartTimeType() == TIMELINE.TimeType.DST2 || object1.getStartTimeType() == TIMELINE.TimeType.Normal) {
				time1.add(GregorianCalendar.HOUR_OF_DAY, 1);
			}

			if (object2.getStartTimeType() == TIMELINE.TimeType.DST2 || object2.getStartTimeType() == TIMELINE.TimeType.Normal) {
				time2.add(GregorianCalendar.HOUR_OF_DAY, 1);
			}

			return time1.compareTo(time2);
		}
	};

	/**
	 * Given to mTimeView in setInit for TIME_UPDATE messages and used by onPostExecute for error
	 * toasts.
	 */
	private final MainHandler resHandler = new MainHandler(this);

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Utils.dLog(TAG, "onCreateView()");
		
		// getArguments() must be set before the view is created, or these reads fail.
		vTimeline = inflater.inflate(R.layout.search_time, container, false);
		mCameraInfo = (CameraInfo)getArguments().getSerializable("CameraInfo");
		mDayInfo = new DayInfo(getArguments().getInt("Year"), getArguments().getInt("Month"), getArguments().getInt("Day"), true, true);

		mEventItems = getResources().getStringArray(R.array.Event_List);
		mEventCheckedItems = new boolean[mEventItems.length];
		// setInit must run before the DST lines, because it creates mStartCalendar, whose year
		// picks the DST bounds.
		setInit();
		
		if (mCameraInfo.getDstInfo() != null) {
			mDstStartCalendar = mCameraInfo.getDstInfo().getStartCalendar(mStartCalendar.get(GregorianCalendar.YEAR));
			mDstEndCalendar = mCameraInfo.getDstInfo().getEndCalendar(mStartCalendar.get(GregorianCalendar.YEAR));
		}
		
		// The view is returned at once; the records arrive later in onPostExecute.
		new SetTimelineAsyncTask().execute();
		
		return vTimeline;
	}
	
	/**
	 * Moves the browsed day by dayOfMonth days (-1 or 1 from the day buttons), resets the start to
	 * midnight and the event filter to None; the caller then starts a new load, whose constructor
	 * clears the filter again through resetActivity.
	 */
	private void changeDate(int dayOfMonth) {
		// 날짜 이전 다음으로 이동
		mStartCalendar.add(GregorianCalendar.DAY_OF_MONTH, dayOfMonth);
		mStartCalendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
		mStartCalendar.set(GregorianCalendar.MINUTE, 0);
		mStartCalendar.set(GregorianCalendar.SECOND, 0);
		setCalendar();

		// 이벤트 초기화
		Arrays.fill(mEventCheckedItems, false);
		mCurrentEventType.clear();
		mCurrentEventType = EnumSet.of(TIMELINE.EventType.None);
		mTimeView.setEventTypeOnly(mCurrentEventType);
	}

	private void setInit() {
		mDate_TextView = (TextView) vTimeline.findViewById(R.id.Date_TextView);
		mLastDay_Button = (Button) vTimeline.findViewById(R.id.LastDay_Button);
		mNextDay_Button = (Button) vTimeline.findViewById(R.id.NextDay_Button);

		mTimeView = (SearchTimeLineView) vTimeline.findViewById(R.id.view01);
		mStartTime_Button = (Button) vTimeline.findViewById(R.id.StartTime_Button);
		mEndTime_Button = (Button) vTimeline.findViewById(R.id.EndTime_Button);

		mOverlap_Button = (Button) vTimeline.findViewById(R.id.Overlap_Button);
		mEvent_Button = (Button) vTimeline.findViewById(R.id.Event_Button);

		mTimeView.setArrowView((ArrowView) vTimeline.findViewById(R.id.view02));

		mEvent_Button.setOnClickListener(mEventButtonOnClick);
		mOverlap_Button.setOnClickListener(mOverlapButtonOnClick);

		mOverlapHelp_Button = (Button) vTimeline.findViewById(R.id.OverlapHelp_Button);

		// The end button stays off until an event filter is chosen; the overlap button stays off
		// until a load reports more than one track.
		mEndTime_Button.setEnabled(false);
		mOverlap_Button.setEnabled(false);

		mPlay_Button = (Button) vTimeline.findViewById(R.id.Play_Button);

		mTimeView.setHandler(resHandler);

		mLastDay_Button.setOnClickListener(mTimeLineButtonOnClick);
		mNextDay_Button.setOnClickListener(mTimeLineButtonOnClick);
		mOverlapHelp_Button.setOnClickListener(mTimeLineButtonOnClick);
		mStartTime_Button.setOnClickListener(mTimeLineButtonOnClick);
		mEndTime_Button.setOnClickListener(mTimeLineButtonOnClick);
		mPlay_Button.setOnClickListener(mTimeLineButtonOnClick);

		int year = mDayInfo.getYear();
		int month = mDayInfo.getMonth();
		int day = mDayInfo.getDay();
		
		mStartCalendar = new GregorianCalendar();
		// DayInfo months are 1-based and Calendar months 0-based, hence month - 1.
		mStartCalendar.set(year, month - 1, day, 0, 0, 0);
		mStartCalendar.set(GregorianCalendar.MILLISECOND, 0);
		mEndCalendar = new GregorianCalendar();
		mEndCalendar.set(year, month - 1, day, 23, 59, 59);
		mEndCalendar.set(GregorianCalendar.MILLISECOND, 0);
		
		// With no records loaded and the filter at None, setDisplayEndTime replaces mEndCalendar
		// with a copy of the start time; the SetTimelineAsyncTask constructor sets it back to
		// 23:59:59 before the request is sent.
		setCalendar();

		Resources r = Resources.getSystem();
		Configuration config = r.getConfiguration();
		mLastOrientation = config.orientation;
		mOrientationEventListener = new OrientationEventListener(getActivity()) {
			public void onOrientationChanged(int orientation) {
				FragTimeline.this.changeContentView();
			}
		};

	}
	
	/**
	 * The start text comes first and setDisplayEndTime before the end text, because the end is
	 * derived from mStartCalendar and the text must show the replaced mEndCalendar.
	 */
	private void setCalendar() {
		setDateText();
		setStartTimeText();
		setDisplayEndTime(null);
		setEndTimeText();
	}

	private void setDateText() {
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		mDate_TextView.setText(df.format(mStartCalendar.getTime()));
		Utils.dLog(TAG, "setDateText() Date : " + mDate_TextView.getText().toString());
	}

	private void setStartTimeText() {
		DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
		mStartTime_Button.setText(df.format(mStartCalendar.getTime()));
		Utils.dLog(TAG, "setStartTimeText() StartTime : " + mStartTime_Button.getText().toString());
	}

	private void setEndTimeText() {
		DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
		mEndTime_Button.setText(df.format(mEndCalendar.getTime()));
		Utils.dLog(TAG, "setStartTimeText() EndTime : " + mEndTime_Button.getText().toString());
	}

	/**
	 * With None in the filter the end comes from searchEndTime and the argument is ignored;
	 * otherwise the given end, or start plus one hour when null, is kept but clamped to the start
	 * day. For example, start 23:20 gives 00:20 of the next day, which is moved back one day and
	 * set to 23:59:59.
	 */
	private void setDisplayEndTime(GregorianCalendar endCalendar) {
		Utils.dLog(TAG, "setDisplayEndTime() Event Search : " + !mCurrentEventType.contains(TIMELINE.EventType.All));
		if (mCurrentEventType.contains(TIMELINE.EventType.None)) {
			mEndCalendar = searchEndTime();
		} else if (!mCurrentEventType.contains(TIMELINE.EventType.None)) {
			if (endCalendar == null) {
				endCalendar = new GregorianCalendar();
				endCalendar.setTime(mStartCalendar.getTime());
				endCalendar.add(GregorianCalendar.HOUR_OF_DAY, 1);
			}
			if (endCalendar.get(GregorianCalendar.DAY_OF_YEAR) != mStartCalendar.get(GregorianCalendar.DAY_OF_YEAR)) {
				endCalendar.add(GregorianCalendar.DAY_OF_MONTH, -1);
				endCalendar.set(GregorianCalendar.HOUR_OF_DAY, 23);
				endCalendar.set(GregorianCalendar.MINUTE, 59);
				endCalendar.set(GregorianCalendar.SECOND, 59);
			}
			// The caller's calendar object itself becomes mEndCalendar, so callers pass a copy.
			mEndCalendar = endCalendar;
		}
	}

	private void changeContentView() {
	}

	/**
	 * Returns the end to play to: the limit is start plus one hour, clamped to 23:59:59. Records
	 * ending before the limit raise the end to their end time. The first record reaching the limit
	 * stops the scan, and when the limit falls inside it the limit itself is used. Example: start
	 * 10:00 with records 09:50–10:20, 10:30–10:40 and 10:50–12:00 gives 10:20, then 10:40, then
	 * 11:00, which is returned. With a last record of 11:30–12:00 instead, 10:40 is returned; with
	 * no records, the start itself.
	 */
	private GregorianCalendar searchEndTime() {
		// 최대 LIMIT 시간 체크
		GregorianCalendar defaultEndTime = new GregorianCalendar();
		defaultEndTime.setTime(mStartCalendar.getTime());
		defaultEndTime.add(GregorianCalendar.HOUR_OF_DAY, 1);
		// If start + 1 hour rolls into the next day, the limit becomes 23:59:59 of the start day.
		// For example, a 23:30 start gives 23:59:59, not 00:30, also from 31 Dec to 1 Jan.
		if (defaultEndTime.get(GregorianCalendar.DAY_OF_YEAR) != mStartCalendar.get(GregorianCalendar.DAY_OF_YEAR)) {
			defaultEndTime.add(GregorianCalendar.DAY_OF_MONTH, -1);
			defaultEndTime.set(GregorianCalendar.HOUR_OF_DAY, 23);
			defaultEndTime.set(GregorianCalendar.MINUTE, 59);
			defaultEndTime.set(GregorianCalendar.SECOND, 59);
		}

		GregorianCalendar endTime = new GregorianCalendar();
		endTime.setTime(mStartCalendar.getTime());

		// This list is never null; it is empty when no records are loaded, so the loop below is
		// skipped.
		ArrayList<TIMELINE> NormalrizeTimeline = getNormalrizeTimeline();

		if (NormalrizeTimeline != null) {
			for (int i = 0; i < NormalrizeTimeline.size(); i++) {

				// defaultendcalendar 에 대해 검사하므로 시작시간이 endcalendar보다 큰 값을 가질 경우
				if (defaultEndTime.compareTo(NormalrizeTimeline.get(i).getEndTime()) > 0) {
					// 시작시간이 endcalendar보다 작은 인덱스의 endtime 중 제일 큰 값을 endcalendar로 한다.
					if (endTime.compareTo(NormalrizeTimeline.get(i).getEndTime()) <= 0) {
						endTime = (GregorianCalendar)NormalrizeTimeline.get(i).getEndTime().clone();
					}
				} else {
					// 시작시간이 endcalendar보다 작고 defaultendcalendar가 코드 녹화 사이에 있는경우 endcalendar를 defaultendcalendar로 한다.
					if ((defaultEndTime.compareTo(NormalrizeTimeline.get(i).getEndTime()) <= 0)
							&& (defaultEndTime.compareTo(NormalrizeTimeline.get(i).getStartTime()) >= 0)) {
						endTime = (GregorianCalendar)defaultEndTime.clone();
					}
					return endTime;
				}
			}
		}

		return endTime;
	}

	/**
	 * Builds the record list used for the end-time search. On the DST end day it keeps only the
	 * records on one side of the repeated hour, chosen by where mStartCalendar falls and by
	 * mLastPlayType, and sorts them with timelineComparator. Any other day returns all records as
	 * they stand.
	 */
	private ArrayList<TIMELINE> getNormalrizeTimeline() {
		ArrayList<TIMELINE> NormalrizeTimeline = new ArrayList<TIMELINE>();

		if (mTimeLineDataList != null && mTimeLineDataList.length != 0) {
			// Only the day of year is compared, so this branch runs on the day holding
			// mDstEndCalendar.
			if (mDstEndCalendar != null && mStartCalendar.get(GregorianCalendar.DAY_OF_YEAR) == mDstEndCalendar.get(GregorianCalendar.DAY_OF_YEAR)) {

				GregorianCalendar dstOverlapStart = new GregorianCalendar();
				dstOverlapStart.setTime(mDstEndCalendar.getTime());
				// For a DST end at 03:00 the repeated hour is 02:00 to 03:00: starts before 02:00
				// keep DST and DST1 records, starts from 03:00 keep Normal ones, and starts inside
				// it depend on mLastPlayType.
				dstOverlapStart.add(GregorianCalendar.HOUR_OF_DAY, -1);

				for (int i = 0; i < mTimeLineDataList.length; i++) {
					// dst 끝나는 시점보다 작을때
					if (mStartCalendar.compareTo(dstOverlapStart) < 0) {
						// 녹화타임타입
						if (mTimeLineDataList[i].getStartTimeType() == TIMELINE.TimeType.DST
								|| mTimeLineDataList[i].getStartTimeType() == TIMELINE.TimeType.DST1) {
							NormalrizeTimeline.add(mTimeLineDataList[i]);
						}
					}
					// dst 끝나는 시점과 겹치는 경우
					else if (mStartCalendar.compareTo(dstOverlapStart) >= 0 && mStartCalendar.compareTo(mDstEndCalendar) < 0) {
						if (mLastPlayType == TIMELINE.TimeType.DST1 || mLastPlayType == TIMELINE.TimeType.DST) {
							// 녹화타임타입
							if (mTimeLineDataList[i].getStartTimeType() == TIMELINE.TimeType.DST1) {
								NormalrizeTimeline.add(mTimeLineDataList[i]);
							} else if (mTimeLineDataList[i].getStartTimeType() == TIMELINE.TimeType.DST2) {
								// DST2 records are copied one hour later, not moved, so the
								// entries in mTimeLineDataList are left unchanged.
								GregorianCalendar startcalendar = new GregorianCalendar();
								GregorianCalendar endcalendar = new GregorianCalendar();
								TIMELINE tempData = new TIMELINE();
								tempData.setCameraUid(mTimeLineDataList[i].getCameraUid());
								tempData.setEventType(mTimeLineDataList[i].getEventType());
								startcalendar.setTime(mTimeLineDataList[i].getStartTime().getTime());
								startcalendar.add(GregorianCalendar.HOUR_OF_DAY, +1);
								tempData.setStartTime(startcalendar);
								tempData.setStartTimeType(mTimeLineDataList[i].getStartTimeType());
								endcalendar.setTime(mTimeLineDataList[i].getEndTime().getTime());
								endcalendar.add(GregorianCalendar.HOUR_OF_DAY, +1);
								tempData.setEndTime(endcalendar);
								tempData.setEndTimeType(mTimeLineDataList[i].getEndTimeType());
								NormalrizeTimeline.add(tempData);
							}
						} else if (mLastPlayType == TIMELINE.TimeType.DST2) {
							// 녹화타임타입
							if (mTimeLineDataList[i].getStartTimeType() == TIMELINE.TimeType.DST2
									|| mTimeLineDataList[i].getStartTimeType() == TIMELINE.TimeType.Normal) {
								NormalrizeTimeline.add(mTimeLineDataList[i]);
							}
						} else {
							// 녹화타임타입
							if (mTimeLineDataList[i].getStartTimeType() == TIMELINE.TimeType.Normal) {
								NormalrizeTimeline.add(mTimeLineDataList[i]);
							}
						}
					} else {
						// 녹화타임타입
						if (mTimeLineDataList[i].getStartTimeType() == TIMELINE.TimeType.Normal) {
							NormalrizeTimeline.add(mTimeLineDataList[i]);
						}
					}
				}

				// Sorting is needed because the shifted DST2 copies can land between DST1 records.
				Collections.sort(NormalrizeTimeline, timelineComparator);
			} else {
				// References are copied in array order; the records themselves are shared with
				// mTimeLineDataList.
				for (int i = 0; i < mTimeLineDataList.length; i++) {
					NormalrizeTimeline.add(mTimeLineDataList[i]);
				}
			}
		}

		return NormalrizeTimeline;

	}

	/**
	 * Sorts the given array in place and returns the same array; null passes through unsorted.
	 */
	private static TIMELINE[] setTimeline(TIMELINE[] timeline) {
		if (timeline != null) {
			Arrays.sort(timeline, timelineComparator);
		}

		return timeline;
	}

	/**
	 * Tells whether time lies inside the DST period; it returns false when either bound is null.
	 */
	private boolean isDstTime(GregorianCalendar time) {
		int compareDstTime;
		int compareStartDstTime;
		int compareEndDstTime;
		boolean isBetweenDst = false;

		if (mDstStartCalendar != null && mDstEndCalendar != null) {

			// compareDstTime is negative when DST starts before it ends within the year, so a time
			// strictly between the bounds counts; when positive the period wraps past the year's
			// end, so times after the start or before the end count. A time equal to a bound, or
			// equal bounds, gives false.
			compareDstTime = mDstStartCalendar.compareTo(mDstEndCalendar);
			compareStartDstTime = mDstStartCalendar.compareTo(time);
			compareEndDstTime = mDstEndCalendar.compareTo(time);
			
			// 썸머타임 시작시간이 종료시간보다 앞에 있는 경우 썸머타임이 시작시간과 종료시간 사이에 있는 경우
			if (compareDstTime < 0 && compareStartDstTime < 0 && compareEndDstTime > 0) {
				isBetweenDst = true;
			}
			// 썸머타임 시작시간이 종료시간보다 뒤에 있는 경우 썸머타임이 시작시간 이전 또는 종료시간 이후에 있는 경우
			else if (compareDstTime > 0 && (compareStartDstTime < 0 || compareEndDstTime > 0)) {
				isBetweenDst = true;
			}
		}

		return isBetweenDst;
	}

	/**
	 * Picks where playback should start inside the repeated hour: dst true keeps the DST and DST1
	 * records, false keeps the DST2 and Normal ones, both limited by the event filter. It returns
	 * -1 when mStartCalendar already lies in a kept record, else the index of the first kept
	 * record starting later. Either way it stores that record's type in mLastPlayType. Example:
	 * Normal records 10:00–10:20 and 10:40–11:00 with dst false give -1 for 10:10 and the second
	 * index for 10:30.
	 */
	private int isRecord(boolean dst) {
		int searchIndex = 0;

		for (int i = 0; i < mTimeLineDataList.length; i++) {
			// Overlap 시간 중 Dst시간과 일반시간 중에 선택되지 않은 시간.
			if (dst && (mTimeLineDataList[i].getStartTimeType() == TIMELINE.TimeType.DST2 || mTimeLineDataList[i].getStartTimeType() == TIMELINE.TimeType.Normal)) {
				continue;
			} else if (!dst && mTimeLineDataList[i].getStartTimeType() == TIMELINE.TimeType.DST1) {
				continue;
			}

			// 이벤트 선택된 이벤트 타입과 같지 않은 이벤트.
			if (!mCurrentEventType.contains(TIMELINE.EventType.None) && !mCurrentEventType.contains(mTimeLineDataList[i].getEventType())) {
				continue;
			}

			if (mStartCalendar.compareTo(mTimeLineDataList[i].getEndTime()) <= 0 && mStartCalendar.compareTo(mTimeLineDataList[i].getStartTime()) >= 0) {
				searchIndex = -1;
				mLastPlayType = mTimeLineDataList[i].getStartTimeType();
				return searchIndex;
			} else if (mStartCalendar.compareTo(mTimeLineDataList[i].getStartTime()) < 0) {
				searchIndex = i;
				mLastPlayType = mTimeLineDataList[i].getStartTimeType();
				return searchIndex;
			}
		}

		// When no DST-side record was found, the first Normal or DST2 record matching the filter
		// is used; without one, 0 is returned.
		if (dst && searchIndex == 0) {
			for (int i = 0; i < mTimeLineDataList.length; i++) {

				// 이벤트 선택된 이벤트 타입과 같지 않은 이벤트.
				if (!mCurrentEventType.contains(TIMELINE.EventType.None) && !mCurrentEventType.contains(mTimeLineDataList[i].getEventType())) {
					continue;
				}

				if ((mTimeLineDataList[i].getStartTimeType() == TIMELINE.TimeType.DST2 || mTimeLineDataList[i].getStartTimeType() == TIMELINE.TimeType.Normal)) {
					searchIndex = i;
					mLastPlayType = mTimeLineDataList[i].getStartTimeType();
					return searchIndex;
				}
			}

		}

		return searchIndex;
	}

	/**
	 * Valid ends lie after the start and no later than start plus one hour, clamped to 23:59:59;
	 * for a 10:00 start, 11:00 passes while 10:00 and 11:01 fail.
	 */
	private boolean isValidEndTime(GregorianCalendar endCalendar) {
		boolean result = false;

		GregorianCalendar defaultEndTime = new GregorianCalendar();
		defaultEndTime.setTime(mStartCalendar.getTime());
		defaultEndTime.add(GregorianCalendar.HOUR_OF_DAY, 1);
		if (defaultEndTime.get(GregorianCalendar.DAY_OF_YEAR) != mStartCalendar.get(GregorianCalendar.DAY_OF_YEAR)) {
			defaultEndTime.add(GregorianCalendar.DAY_OF_MONTH, -1);
			defaultEndTime.set(GregorianCalendar.HOUR_OF_DAY, 23);
			defaultEndTime.set(GregorianCalendar.MINUTE, 59);
			defaultEndTime.set(GregorianCalendar.SECOND, 59);
		}

		if (defaultEndTime.compareTo(endCalendar) >= 0 && mStartCalendar.compareTo(endCalendar) < 0) {
			result = true;
		}

		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Utils.dLog(TAG, "onResume()");
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	private View.OnClickListener mTimeLineButtonOnClick = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mLastDay_Button) {
				changeDate(-1);
				// changeDate must run first, because the task constructor reads the day from
				// mStartCalendar.
				new SetTimelineAsyncTask().execute();
			} else if (v == mNextDay_Button) {
				changeDate(1);
				new SetTimelineAsyncTask().execute();
			} else if (v == mStartTime_Button) {
				int mHour = mStartCalendar.get(Calendar.HOUR_OF_DAY);
				int mMinute = mStartCalendar.get(Calendar.MINUTE);

				// The false argument shows a 12-hour picker; the chosen time arrives in
				// mTimeSetListener.
				Dialog dialog = new TimePickerDialog(getActivity(), // 현재화면의 제어권자
						mTimeSetListener, // callback
						mHour, mMinute, false);

				dialog.show();
			} else if (v == mEndTime_Button) {
				int mHour = mEndCalendar.get(Calendar.HOUR_OF_DAY);
				int mMinute = mEndCalendar.get(Calendar.MINUTE);

				Dialog dialog = new TimePickerDialog(getActivity(), // 현재화면의 제어권자
						mEndTimeSetListener, // callback
						mHour, mMinute, false);

				dialog.show();
			} else if (v == mOverlapHelp_Button) {
				Toast toast = Toast.makeText(getActivity(), R.string.Help_Overlap, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (v == mPlay_Button) {
				// A filter containing None plays directly; any other filter, including an empty
				// one, goes through the event list.
				if (mCurrentEventType.contains(TIMELINE.EventType.None)) {
					openPlayer(true);
				} else {
					openEventList();
				}
			}
		}
	};

	private View.OnClickListener mEventButtonOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Kept so Cancel and back can restore the boxes, since the dialog writes each tap
			// straight into mEventCheckedItems.
			final boolean[] originalEventCheckedItem = mEventCheckedItems.clone();

			// 여러개 선택할수 있는 dialog : Event
			AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.Event).setMultiChoiceItems(mEventItems, mEventCheckedItems, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					// Item 0 toggles every item, both in the list view and in the array.
					if (which == 0) {
						for (int i = 0; i < mEventCheckedItems.length; i++) {
							((AlertDialog) dialog).getListView().setItemChecked(i, isChecked);
							mEventCheckedItems[i] = isChecked;
						}
					} else {
						// Counts checked items from index 1 up to the first unchecked one, so
						// count reaches length - 1 only when all of them are checked; item 0 then
						// follows that state.
						int count = 0;
						for (int i = 1; i < mEventCheckedItems.length; i++) {
							if (mEventCheckedItems[i]) {
								count++;
							} else {
								break;
							}
						}

						if (mEventCheckedItems.length - 1 == count) {
							((AlertDialog) dialog).getListView().setItemChecked(0, true);
							mEventCheckedItems[0] = true;
						} else if (mEventCheckedItems.length - 1 > count) {
							((AlertDialog) dialog).getListView().setItemChecked(0, false);
							mEventCheckedItems[0] = false;
						}
					}
				}
			}).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A new filter always restarts the selection at midnight of the browsed day.
					mStartCalendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
					mStartCalendar.set(GregorianCalendar.MINUTE, 0);
					mStartCalendar.set(GregorianCalendar.SECOND, 0);

					setStartTimeText();
					setDisplayEndTime(null);
					setEndTimeText();

					EnumSet<TIMELINE.EventType> eventType = EnumSet.noneOf(TIMELINE.EventType.class);
					for (int i = 0; i < mEventCheckedItems.length; i++) {
						if (mEventCheckedItems[i]) {
							for (TIMELINE.EventType event : TIMELINE.EventType.values()) {
								// Checked labels are mapped back to event types by comparing each
								// type's resource string with the label, so the labels in
								// Event_List must match those strings exactly.
								if (getResources().getString(event.getEventString()).equals(mEventItems[i])) {
									eventType.add(event);
								}
							}
						}
					}

					// No type selected switches the Play button to playback wording and disables
					// the end button; any type switches it to search wording.
					if (eventType.size() == 0) {
						mEndTime_Button.setEnabled(false);
						mPlay_Button.setText(R.string.Play);
					} else {
						mEndTime_Button.setEnabled(true);
						mPlay_Button.setText(R.string.Search);
					}

					mCurrentEventType = eventType.clone();

					// setEventTypeAndDraw reports whether any record matches; all time and play
					// buttons follow it, and the end button also needs a non-empty filter.
					boolean isDrawn = mTimeView.setEventTypeAndDraw(mCurrentEventType);
					mStartTime_Button.setEnabled(isDrawn);
					mEndTime_Button.setEnabled((eventType.size() == 0 ? false : true) & isDrawn);
					mPlay_Button.setEnabled(isDrawn);
					if (!isDrawn) {
						DialogUtils.ShowToast(getActivity(), R.string.No_Record);
					}
				}
			}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The field is pointed back at the saved copy and the list view is reset to
					// it.
					mEventCheckedItems = originalEventCheckedItem;
					for (int i = 0; i < mEventCheckedItems.length; i++) {
						((AlertDialog) dialog).getListView().setItemChecked(i, mEventCheckedItems[i]);
					}
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mEventCheckedItems = originalEventCheckedItem;
					for (int i = 0; i < mEventCheckedItems.length; i++) {
						((AlertDialog) dialog).getListView().setItemChecked(i, mEventCheckedItems[i]);
					}
				}
			}).create();
			dialog.show();
		}
	};

	private View.OnClickListener mOverlapButtonOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 하나만 선택할수 있는 dialog : Overlap
			AlertDialog dialog = new AlertDialog.Builder(getActivity()).setSingleChoiceItems(mOverlapNameList, mSelOverlapIndex, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					mSelOverlapIndex = whichButton;
					mOverlap_Button.setText(mOverlapNameList[mSelOverlapIndex]);
					mOverlapNum = mOverlapIndexList[mSelOverlapIndex];
					new SetTimelineAsyncTask(mOverlapIndexList[mSelOverlapIndex]).execute();
					dialog.dismiss();
				}
			}).create();

			dialog.show();
		}
	};

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// fromUser true makes changeTime match the record containing the time and ask about
			// the repeated DST hour.
			changeTime(hourOfDay, minute, 0, true);
		}
	};
	
	/**
	 * Applies a new start time of day and updates mLastPlayType, the texts and the timeline. A
	 * call that is not from the user and leaves the time unchanged only refreshes the texts, as
	 * the midnight call from onPostExecute does. A user pick inside the repeated DST hour opens a
	 * dialog that decides the side; there the start can jump to the next recording through
	 * isRecord.
	 */
	private void changeTime(int hourOfDay, int minute, int second, boolean fromUser) {
		Utils.dLog(TAG, "changeTime()");
		GregorianCalendar g = (GregorianCalendar) mStartCalendar.clone();

		mStartCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		mStartCalendar.set(Calendar.MINUTE, minute);
		mStartCalendar.set(Calendar.SECOND, second);

		if (!fromUser && g.compareTo(mStartCalendar) == 0) {
			setStartTimeText();
			setDisplayEndTime(null);
			setEndTimeText();
		} else {
			if (!fromUser) {
				// Non-user updates match records by exact start time; the last match in array
				// order wins.
				for (int i = 0; i < mTimeLineDataList.length; i++) {
					if (mTimeLineDataList[i].getStartTime().compareTo(mStartCalendar) == 0) {
						mLastPlayType = mTimeLineDataList[i].getStartTimeType();
					}
				}
			} else {
				// User picks take the type of the last record whose span contains the new time.
				for (int i = 0; i < mTimeLineDataList.length; i++) {
					if (mTimeLineDataList[i].getStartTime().compareTo(mStartCalendar) <= 0 && mTimeLineDataList[i].getEndTime().compareTo(mStartCalendar) >= 0) {
						mLastPlayType = mTimeLineDataList[i].getStartTimeType();
					}
				}
			}

			if (mDstEndCalendar != null) {
				GregorianCalendar dstOverlap = new GregorianCalendar();
				dstOverlap.setTime(mDstEndCalendar.getTime());
				dstOverlap.add(GregorianCalendar.HOUR_OF_DAY, -1);

				// The dialog is not cancelable, so one of the two DST_Overlap items must be chosen
				// before the time is applied.
				if (fromUser && mStartCalendar.compareTo(dstOverlap) >= 0 && mStartCalendar.compareTo(mDstEndCalendar) < 0) {
					AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.Duplicate_Overlap).setCancelable(false)
						.setItems(R.array.DST_Overlap, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								boolean dst;

								// Item 0 selects the DST side and any other item the standard
								// side.
								if (which == 0) {
									dst = true;
								} else {
									dst = false;
								}
								int searhIndex = isRecord(dst);

								Utils.dLog(TAG, "isRecord() dst : " + dst + ", searchIndex : " + searhIndex);
								// -1 keeps the picked time because it already lies in a record;
								// any index moves the start to that record's start before
								// redrawing.
								if (searhIndex == -1) {
									setStartTimeText();
									setDisplayEndTime(null);
									setEndTimeText();
									mTimeView.setTimeAndDraw(mStartCalendar);
								} else {
									mStartCalendar.setTime(mTimeLineDataList[searhIndex].getStartTime().getTime());
									setStartTimeText();
									setDisplayEndTime(null);
									setEndTimeText();
									mTimeView.setTimeAndDraw(mStartCalendar);
								}
							}
						}).create();
					dialog.show();
				} else {
					setStartTimeText();
					setDisplayEndTime(null);
					setEndTimeText();
					mTimeView.setTimeAndDraw(mStartCalendar);
				}
			} else {
				setStartTimeText();
				setDisplayEndTime(null);
				setEndTimeText();
				mTimeView.setTimeAndDraw(mStartCalendar);
			}
		}
	}

	private TimePickerDialog.OnTimeSetListener mEndTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			int second = 0;
			// Picking 23:59 becomes 23:59:59 so the whole last minute of the day can be chosen.
			if (hourOfDay == 23 && minute == 59) {
				second = 59;
			}

			GregorianCalendar endCalendar = (GregorianCalendar) mEndCalendar.clone();

			// Only the day of month is copied from the start; month and year come from the clone
			// of mEndCalendar.
			endCalendar.set(Calendar.DATE, mStartCalendar.get(Calendar.DATE));
			endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			endCalendar.set(Calendar.MINUTE, minute);
			endCalendar.set(Calendar.SECOND, second);

			boolean isValidTime = isValidEndTime(endCalendar);

			if (!isValidTime) {
				DialogUtils.ShowToast(getActivity(), R.string.Invalid_End_Time);
			} else {
				// setDisplayEndTime keeps this value only when the filter lacks None; with None it
				// recomputes the end through searchEndTime.
				setDisplayEndTime(endCalendar);
				setEndTimeText();
			}
		}
	};

	/**
	 * Starts SearchSinglePlayerActivity for the span from mStartCalendar to searchEndTime(), both
	 * as local time strings in the yyyyMMdd'T'HHmmss form. For example, a 09:05:30 start gives a
	 * string ending in T090530.
	 */
	private void openPlayer(boolean dst) {
		Utils.dLog(TAG, "############ openPlayer()");
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
		String startTime = day.format(mStartCalendar.getTime());
		mStartCalendar.add(GregorianCalendar.HOUR_OF_DAY, 1);
		day.format(mStartCalendar.getTime());
		mStartCalendar.add(GregorianCalendar.HOUR_OF_DAY, -1);

		// searchEndTime uses mStartCalendar and mLastPlayType, so both must already describe the
		// chosen start.
		GregorianCalendar endCalendar = searchEndTime();

		String endTime = day.format(endCalendar.getTime());
		mStartCalendar.set(GregorianCalendar.MILLISECOND, 0);

		// The suffix is added only to the start string; the end string is never suffixed here.
		if (mLastPlayType == TIMELINE.TimeType.DST || mLastPlayType == TIMELINE.TimeType.DST1) {
			startTime = startTime + "Z";
		}

		Intent intent = new Intent(getActivity(), SearchSinglePlayerActivity.class);

		intent.putExtra("CameraInfo", mCameraInfo);
		intent.putExtra("Time", mStartCalendar.getTimeInMillis());
		intent.putExtra("StartTime", startTime);
		intent.putExtra("EndTime", endTime);
		// Without an overlap list, the track is sent as 11; otherwise the id of the selected track
		// is sent.
		if (mOverlapIndexList == null) {
			intent.putExtra("Overlap", 11);
		} else {
			intent.putExtra("Overlap", mOverlapIndexList[mSelOverlapIndex]);
		}
		intent.putExtra("TranscodeIndex", 0);

		startActivity(intent);
	}

	/**
	 * Opens SearchEventListActivity with the filter, the start and end limits, the last play type
	 * and the whole record array. The chosen entry comes back in onActivityResult. DstEnable is
	 * added only when a DST end is known.
	 */
	private void openEventList() {
		Utils.dLog(TAG, "openEventList()");
		Intent intent = new Intent(getActivity(), SearchEventListActivity.class);
		intent.putExtra("ClassName", getClass().getName());
		intent.putExtra("EventType", mCurrentEventType);
		intent.putExtra("StartTime", mStartCalendar);
		intent.putExtra("EndTime", mEndCalendar);
		intent.putExtra("TimeType", mLastPlayType);
		intent.putExtra("TimeLine", mTimeLineDataList);

		if (mDstEndCalendar != null) {
			boolean dstEndDay;

			// The browsed day is the DST end day when its month and day of month match it.
			if (mStartCalendar.get(GregorianCalendar.DAY_OF_MONTH) == mDstEndCalendar.get(GregorianCalendar.DAY_OF_MONTH)
					&& mStartCalendar.get(GregorianCalendar.MONTH) == mDstEndCalendar.get(GregorianCalendar.MONTH)) {
				dstEndDay = true;
			} else {
				dstEndDay = false;
			}
			intent.putExtra("DstEnable", dstEndDay);
		}

		startActivityForResult(intent, 0);
	}

	/**
	 * Clears the timeline view, the event boxes and the filter and disables start and play; both
	 * task constructors call it before a load.
	 */
	protected void resetActivity() {
		mStartTime_Button.setEnabled(false);
		mTimeView.setTimeLineInfo(null);

		// 이벤트 체크 해제
		for (int i = 0; i < mEventCheckedItems.length; i++) {
			mEventCheckedItems[i] = false;
		}

		EnumSet<TIMELINE.EventType> eventType = EnumSet.noneOf(TIMELINE.EventType.class);
		mCurrentEventType = eventType.clone();
		mTimeView.setEventTypeAndDraw(mCurrentEventType);

		mPlay_Button.setEnabled(false);
		mPlay_Button.setText(R.string.Play);

	}
	
	/**
	 * Plays the record the event list returned without changing the fragment's own selection. The
	 * start and play type are swapped in for openPlayer and restored afterwards.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			int position = data.getIntExtra("position", 0);
			int index = data.getIntExtra("index", 0);

			// "index" selects a record in mTimeLineDataList and defaults to 0 when absent.
			GregorianCalendar startTime = (GregorianCalendar) mTimeLineDataList[index].getStartTime().clone();

			GregorianCalendar tempTime = (GregorianCalendar) mStartCalendar.clone();
			// Position 0 keeps the fragment's current start time instead of the record's start.
			if (position == 0) {
				startTime.setTime(mStartCalendar.getTime());
			}

			mStartCalendar = startTime;
			TIMELINE.TimeType tempType = mLastPlayType;
			// The "DstEnable" extra is read back as a TimeType; if it is absent, the value is
			// null, so openPlayer adds no "Z" suffix.
			mLastPlayType = (TIMELINE.TimeType) data.getSerializableExtra("DstEnable");

			openPlayer(false);

			mStartCalendar = (GregorianCalendar) tempTime.clone();
			mLastPlayType = tempType;
		}
	}
	

	/**
	 * Loads the overlap tracks and records for the day in mStartCalendar. The constructors run on
	 * the calling thread and reset the day range and the UI first. doInBackground writes fragment
	 * fields through getMapParser, and onPostExecute reads them back on the UI thread.
	 */
	class SetTimelineAsyncTask extends AsyncTask<Void, Message, ErrorCode> {
		ProgressDialog loadingDialog;
		ServerInfo serverInfo = null;
		private int STEP_START_ACTIVITY = 1;
		private int STEP_CHANGE_OVERLAP = 2;
		private int year, month, day;
		private int STEP;

		boolean bAsyncTaskExcute = false;
		boolean isOverlap = true;

		/**
		 * Full load: the overlap list is queried again, so isOverlap stays true.
		 */
		SetTimelineAsyncTask() {
			year = mStartCalendar.get(GregorianCalendar.YEAR);
			month = mStartCalendar.get(GregorianCalendar.MONTH) + 1;
			day = mStartCalendar.get(GregorianCalendar.DAY_OF_MONTH);
			mStartCalendar.set(year, month - 1, day, 0, 0, 0);
			mEndCalendar.set(year, month - 1, day, 23, 59, 59);
			STEP = STEP_START_ACTIVITY;
			// The day's overlap list is read again, so its first track is chosen.
			mSelOverlapIndex = 0;
			resetActivity();
		}

		/**
		 * Track change: the overlap query is skipped and the selected index is kept.
		 */
		SetTimelineAsyncTask(int OverlapNum) {
			year = mStartCalendar.get(GregorianCalendar.YEAR);
			month = mStartCalendar.get(GregorianCalendar.MONTH) + 1;
			day = mStartCalendar.get(GregorianCalendar.DAY_OF_MONTH);
			mStartCalendar.set(year, month - 1, day, 0, 0, 0);
			mEndCalendar.set(year, month - 1, day, 23, 59, 59);
			isOverlap = false;
			mOverlapNum = OverlapNum;
			STEP = STEP_CHANGE_OVERLAP;
			resetActivity();
		}

		@Override
		protected void onPreExecute() {
			bAsyncTaskExcute = true;
			// The spinner blocks the screen until onPostExecute dismisses it.
			loadingDialog = new ProgressDialog(getActivity());
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					SetTimelineAsyncTask.this.cancel(true);
				}
			});
			// Read here on the UI thread so doInBackground can report DEVICE_NG when it is
			// missing.
			serverInfo = AccountInfo.getServerInfo();

			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Message... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(ErrorCode errorCode) {
			// 로딩 종료 및 예외 처리
			loadingDialog.dismiss();

			bAsyncTaskExcute = false;

			// Errors are shown as a toast through resHandler; handleMessage skips codes whose
			// message id is -1.
			if (errorCode != ErrorCode.SUCCESS) {
				Message msg = new Message();
				msg.what = MSGTYPE_TOAST;
				msg.obj = errorCode;
				resHandler.sendMessage(msg);
			} else {
				// The overlap label uses the current selection, which is 0 after a full load.
				if (mOverlapCount > 1) {
					mOverlap_Button.setText(mOverlapNameList[mSelOverlapIndex]);
					mOverlap_Button.setEnabled(true);
				} else {
					mOverlap_Button.setEnabled(false);
				}

				if (mTimeLineDataList != null) {
					// The start is already at midnight from the constructor, so this call only
					// refreshes the texts.
					changeTime(0, 0, 0, false);
					setStartTimeText();
					setDisplayEndTime(null);
					setEndTimeText();
					
					// The end-time lines above still see the getMapParser array; this call
					// replaces it before the view draws it.
					mTimeLineDataList = TimeLineDstCalc.getDstTimeLine(mTimeLineDataList, mStartCalendar, mEndCalendar, mDstStartCalendar, mDstEndCalendar);
					boolean isDrawn = mTimeView.setTimeLineInfo(mTimeLineDataList);
					mStartTime_Button.setEnabled(isDrawn);
					mEndTime_Button.setEnabled(false);
					mPlay_Button.setEnabled(isDrawn);
					if (!isDrawn) {
						DialogUtils.ShowToast(getActivity(), R.string.No_Record);
					}
				} else if (mTimeLineDataList == null) {
					DialogUtils.ShowToast(getActivity(), R.string.No_Record);
				}
			}
			super.onPostExecute(errorCode);

		}

		@Override
		protected ErrorCode doInBackground(Void... Params) {
			ErrorCode errorCode;

			if (serverInfo == null) {
				errorCode = ErrorCode.DEVICE_NG;
			} else {
				Message msg = new Message();

				SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd", Locale.US);
				// The numeric date is turned into the request form by parsing and formatting;
				// month 3 and day 7 become a string ending in 0307.
				SimpleDateFormat input = new SimpleDateFormat("yyyy,MM,dd");
				String dateText = year + "," + month + "," + day;
				Date output = null;
				try {
					output = input.parse(dateText);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				if (isOverlap) {
					// 오버랩 조회
					if (mCameraInfo.isOverlapCap()) {
						String overlapValue[] = new String[] { mCameraInfo.getDeviceUID(), date.format(output) };

						// getMapParser fills mOverlapCount, mOverlapIndexList and mOverlapNameList
						// from this reply; a failure ends the task with that code.
						msg = NetworkController.sendRequestCGI(RequestList.OverlapInfo, serverInfo, mCameraInfo, overlapValue);
						errorCode = getMapParser(msg);
						if (errorCode != ErrorCode.SUCCESS) {
							return errorCode;
						}
					} else {
						// Cameras without overlap support get a single track with id -1.
						mOverlapCount = 1;
						mOverlapIndexList = new int[1];
						mOverlapIndexList[0] = -1;
					}
				}
				// Both constructors take the track from the selected index, so the selection made
				// in the overlap dialog decides which track is requested.
				mOverlapNum = mOverlapIndexList[mSelOverlapIndex];

				// Layout: device uid, camera uid, date, start time, end time, track, then one slot
				// per multi-password entry.
				String value[] = new String[6 + mCameraInfo.getmMultiPasswordIndex()];

				value[0] = mCameraInfo.getDeviceUID();
				value[1] = mCameraInfo.getUID();
				value[2] = date.format(output);
				value[3] = "000000";
				value[4] = "235959";
				value[5] = "" + mOverlapNum;

				boolean isStartDst = isDstTime(mStartCalendar);
				boolean isEndDst = isDstTime(mEndCalendar);

				// The "Z" suffix is added when the day's 00:00:00 or 23:59:59 lies inside the DST
				// period.
				if (isStartDst) {
					value[3] = "000000Z";
				}
				if (isEndDst) {
					value[4] = "235959Z";
				}

				if (mCameraInfo.isMultiPassword()) {
					String multiPassword[] = mCameraInfo.getMultiPassword();

					for (int j = 0; j < mCameraInfo.getmMultiPasswordIndex(); j++) {
						value[6 + j] = multiPassword[j];
					}
					msg = NetworkController.sendRequestCGI(RequestList.MultiPasswordTimeLineInfo, serverInfo, mCameraInfo, value);
				} else {
					msg = NetworkController.sendRequestCGI(RequestList.TimeLineInfo1, serverInfo, mCameraInfo, value);
				}

				errorCode = getMapParser(msg);

				// A reply that arrives after cancel(true) is reported as CANCEL, even though the
				// records are already stored.
				if (errorCode == ErrorCode.SUCCESS) {
					if (isCancelled()) {
						errorCode = ErrorCode.CANCEL;
					} else {
						errorCode = ErrorCode.SUCCESS;
					}
				}
			}
			
			return errorCode;
		}
	}

	/**
	 * Runs on the main thread through MainHandler, for error toasts and for times reported by the
	 * timeline view.
	 */
	private void handleMessage(Message message) {
		if (message.what == MSGTYPE_TOAST) {
			ErrorCode errorCode = (ErrorCode) message.obj;
			if (errorCode.getErrorMessage() != -1) {
				DialogUtils.ShowToast(getActivity(), errorCode.getErrorMessage());
			}
		}

		// 타임라인 뷰에서 선택한 시간 (arg1: 하루 중 초 단위)
		if (message.what == SearchTimeLineView.TIME_UPDATE) {
			int hour = 0;
			int minute = 0;
			int second = 0;
			// Example: arg1 45296 gives hour 12, minute (45296 - 43200) / 60 = 34 and second 2096
			// - 2040 = 56, so 12:34:56.
			hour = message.arg1 / 3600;

			minute = (message.arg1 - hour * 3600) / 60;
			second = message.arg1 - hour * 3600 - minute * 60;

			boolean fromUser = false;
			// Anything other than a Boolean in obj counts as not from the user.
			if (message.obj != null && message.obj instanceof Boolean) {
				fromUser = (boolean) message.obj;
			}
			Utils.dLog(TAG, "Handler fromUser " + fromUser);
			changeTime(hour, minute, second, fromUser);
		}
	}

	/**
	 * Turns a NetworkController reply into an ErrorCode and, on success, stores its payload:
	 * records for timeline requests, or track ids and names for overlap requests. arg1 carries the
	 * HTTP-like status and what carries the request kind. Any exception while reading the maps
	 * gives DEVICE_NG.
	 */
	private CommonProperties.ErrorCode getMapParser(Message message) {

		ErrorCode retErrorCode = CommonProperties.ErrorCode.DEVICE_NG;

		try {
			HashMap<String, Object> resMap;

			// The reply's "code" is checked against every ErrorCode; the last one that matches
			// wins, and with no match the result stays DEVICE_NG.
			if (message.arg1 == 400 || message.arg1 == 401 || message.arg1 == 405) {
				Utils.dLog(TAG, "sendRequestCGI() Request Fail!!! ");
				resMap = (HashMap<String, Object>) message.obj;
				
				String errorCode = String.valueOf(resMap.get("code"));
				for (ErrorCode err : ErrorCode.values()) {
					if (err.isErrorCode(errorCode)) {
						retErrorCode = err;
					}
				}
				
			} else if (message.arg1 == 10000) {
				// Status 10000 keeps the DEVICE_NG default.
				Utils.dLog(TAG, "sendRequestCGI() Request NG!!! ");
			} else if (message.arg1 == 200) { // 요청 성공.

				Utils.dLog(TAG, "sendRequestCGI() Request Success!!! ");
				
				// A 200 reply with an empty or missing body counts as success.
				if (message.obj == null || "".equals(message.obj)) {
					retErrorCode = CommonProperties.ErrorCode.SUCCESS;
				}

				if (message.what == RequestList.TimeLineInfo1.getWhat() || message.what == RequestList.MultiPasswordTimeLineInfo.getWhat()) {
					if (mTimeLineDataList != null) {
						// Clearing first means a reply with an empty record list leaves
						// mTimeLineDataList null, which onPostExecute reports as no records.
						mTimeLineDataList = null;
					}

					resMap = (HashMap<String, Object>) message.obj;
					HashMap<String, Object> map = (HashMap<String, Object>) ((HashMap<String, Object>) resMap.get("Data")).get("0");
					int ResCode = (Integer) resMap.get("ResCode");

					HashMap<String, Object> timelineMap = (HashMap<String, Object>) map.get("RecDataList");

					// A non-zero ResCode or a missing RecDataList fails the load, while an empty
					// list still succeeds.
					if (ResCode != 0) {
						retErrorCode = CommonProperties.ErrorCode.DEVICE_NG;
					} else if (timelineMap == null) {
						retErrorCode = CommonProperties.ErrorCode.DEVICE_NG;
					} else {
						if (timelineMap.size() != 0) {
							TIMELINE[] mTimelineArray = new TIMELINE[timelineMap.size()];

							// Records are keyed "0", "1" and so on; a missing key ends in the
							// catch below with DEVICE_NG.
							for (int i = 0; i < timelineMap.size(); i++) {
								HashMap<String, Object> item = (HashMap<String, Object>) timelineMap.get("" + i);

								HashMap<String, Object> startMap = (HashMap<String, Object>) item.get("StartTime");
								int sYear = (Integer) startMap.get("wYear");
								int sMonth = (Integer) startMap.get("wMonth");
								int sDay = (Integer) startMap.get("wDay");
								int sHour = (Integer) startMap.get("wHour");
								int sMinute = (Integer) startMap.get("wMinute");
								int sSecond = (Integer) startMap.get("wSecond");
								int sDst = (Integer) startMap.get("bDST");

								// The reply's months are 1-based and are shifted to the 0-based
								// Calendar months.
								GregorianCalendar sTime = new GregorianCalendar(sYear, sMonth - 1, sDay, sHour, sMinute, sSecond);

								HashMap<String, Object> endMap = (HashMap<String, Object>) item.get("EndTime");
								int eYear = (Integer) endMap.get("wYear");
								int eMonth = (Integer) endMap.get("wMonth");
								int eDay = (Integer) endMap.get("wDay");
								int eHour = (Integer) endMap.get("wHour");
								int eMinute = (Integer) endMap.get("wMinute");
								int eSecond = (Integer) endMap.get("wSecond");
								int eDst = (Integer) endMap.get("bDST");

								GregorianCalendar eTime = new GregorianCalendar(eYear, eMonth - 1, eDay, eHour, eMinute, eSecond);

								int EventType = (Integer) item.get("IVEventType");
								int RecType = (Integer) item.get("RecType");

								TIMELINE timeline = new TIMELINE();
								timeline.setStartTime(sTime);
								timeline.setEndTime(eTime);
								timeline.setRecType(RecType);
								// The bDST flags become each record's start and end time types.
								timeline.setStratTimeType(sDst);
								timeline.setEndTimeType(eDst);
								mTimelineArray[i] = timeline;
								if (sHour >= 0 && sHour < 1) {
									Utils.dLog(TAG, "Timeline sHour : " + sHour + ", sMin : " + sMinute + ", sSecond : " + sSecond + ", eventType : "
											+ getString(timeline.getEventType().getEventString()));
									Utils.dLog(TAG, "Timeline eHour : " + eHour + ", eMin : " + eMinute + ", eSecond : " + eSecond + ", RecType : " + RecType);
								}
							}

							GregorianCalendar sTime = new GregorianCalendar();
							sTime.set(GregorianCalendar.HOUR_OF_DAY, 0);
							sTime.set(GregorianCalendar.MINUTE, 0);
							sTime.set(GregorianCalendar.SECOND, 0);
							GregorianCalendar eTime = new GregorianCalendar();
							eTime.set(GregorianCalendar.HOUR_OF_DAY, 0);
							eTime.set(GregorianCalendar.MINUTE, 0);
							eTime.set(GregorianCalendar.SECOND, 0);
							
							mCameraInfo.getDstInfo();
							
							// The array is sorted in place with timelineComparator and then stored
							// as a copy of the array.
							mTimeLineDataList = setTimeline(mTimelineArray).clone();
							
							Utils.dLog(TAG, "getMapParser() TimeLineInfo!!!");
						}
						retErrorCode = CommonProperties.ErrorCode.SUCCESS;
					}
				} else if (message.what == RequestList.OverlapInfo.getWhat()) {
					resMap = (HashMap<String, Object>) message.obj;
					HashMap<String, Object> map = (HashMap<String, Object>) ((HashMap<String, Object>) resMap.get("Data")).get("0");
					HashMap<String, Object> overlapMap = (HashMap<String, Object>) map.get("TrackIDList");

					// Track ids come from keys "0" to count - 1; names are a fixed prefix plus the
					// zero-based position.
					mOverlapCount = overlapMap.size();
					mOverlapIndexList = new int[mOverlapCount];
					mOverlapNameList = new String[mOverlapCount];

					for (int i = 0; i < mOverlapCount; i++) {
						mOverlapIndexList[i] = (Integer) overlapMap.get(i + "");
						mOverlapNameList[i] = "중복구간 " + String.valueOf(i);
					}

					// An empty track list becomes a single track with id 11.
					if (mOverlapCount == 0) {
						mOverlapCount = 1;
						mOverlapIndexList = new int[1];
						mOverlapIndexList[0] = 11;
					}

					Utils.dLog(TAG, "getMapParser() OverlapInfo!!!");
					retErrorCode = CommonProperties.ErrorCode.SUCCESS;
				}

			} else {
				// Any other status gives DEVICE_NG.
				retErrorCode = CommonProperties.ErrorCode.DEVICE_NG;
			}
		} catch (Exception e) {
			// Missing keys or wrong value types in the reply end up here.
			Utils.dLog(TAG, String.valueOf(e.getMessage()));
			retErrorCode = CommonProperties.ErrorCode.DEVICE_NG;
		}

		return retErrorCode;
	}

	/**
	 * Looks the fragment up through a WeakReference and drops the message when the reference has
	 * been cleared.
	 */
	private class MainHandler extends Handler {
		private final WeakReference<FragTimeline> mManager;

		public MainHandler(FragTimeline manager) {
			mManager = new WeakReference<FragTimeline>(manager);
		}

		@Override
		public void handleMessage(Message msg) {
			FragTimeline manager = mManager.get();
			if (manager != null) {
				manager.handleMessage(msg);
			}
		}
	}

	public void setCallback(TimelineCallback cb) {
		timelineCallback = cb;
	}
	
}
