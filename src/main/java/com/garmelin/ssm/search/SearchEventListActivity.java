/*
 * Builds the event list for a search window from timeline entries passed in the launching intent.
 * setInit runs before super.onCreate and keeps an entry only if its event type is in the requested
 * set. It can shift a kept entry's times one hour between DST and Normal tagging, clips the start
 * to the window start, and drops entries that do not overlap the window. Kept entries and their
 * positions in the incoming array go into two parallel lists. fragmentAdd hands both lists to the
 * list fragment, with a short-time label of the window.
 */
package com.garmelin.ssm.search;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garmelin.ssm.R;
import com.garmelin.ssm.bookmark.BookmarkListActivity;
import com.garmelin.ssm.common.ParentActivity;
import com.garmelin.ssm.frag.FragEventList;
import com.garmelin.ssm.live.LiveListActivity;
import com.garmelin.ssm.setup.SetupActivity;
import com.samsung.techwin.ssm.information.TIMELINE;
import com.samsung.techwin.ssm.information.TIMELINE.EventType;
import com.samsung.techwin.ssm.information.TIMELINE.TimeType;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.GregorianCalendar;

public class SearchEventListActivity extends ParentActivity {
	
	private static final String TAG = "SearchEventListActivity";

	private final int REQ_SEARCH_EVENT_LIST = 0x01;
	
	private Fragment newFragment;
	private FragEventList newFragEventList;

	private TIMELINE[] mTimelineList;
	/**
	 * Parallel to mTimelineArray: entry k holds the index, in the incoming array, of the k-th kept
	 * timeline.
	 */
	private ArrayList<Integer> mTimelineIndexArray = new ArrayList<Integer>();
	private ArrayList<TIMELINE> mTimelineArray = new ArrayList<TIMELINE>();
	private EnumSet<EventType> mEventType;
	private GregorianCalendar mStartTime;
	private GregorianCalendar mEndTime;
	private TimeType mTimeType;
	/**
	 * Starts true, but setInit overwrites it from the "DstEnable" extra, which gives false when
	 * the extra is absent.
	 */
	private boolean mDstEndDay = true;
	private DateFormat mShortTimeformat = DateFormat.getTimeInstance(DateFormat.SHORT);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setInit();
		super.onCreate(savedInstanceState);
	}

	private void setInit() {
		Intent intent = getIntent();
		if (intent != null) {
			// Unchecked casts: each extra must have exactly this type. The EventType set must be
			// present whenever "TimeLine" is, because every entry is tested against it.
			mEventType = (EnumSet<EventType>) intent.getSerializableExtra("EventType");
			mStartTime = (GregorianCalendar) intent.getSerializableExtra("StartTime");
			mEndTime = (GregorianCalendar) intent.getSerializableExtra("EndTime");
			mTimeType = (TimeType) intent.getSerializableExtra("TimeType");
			mDstEndDay = intent.getBooleanExtra("DstEnable", false);
			mTimelineList = (TIMELINE[]) intent.getSerializableExtra("TimeLine");
			if (mTimelineList != null) {
				for (int i = 0; i < mTimelineList.length; i++) {
					int cUid = mTimelineList[i].getCameraUid();
					EventType cEventType = mTimelineList[i].getEventType();
					// Clones let the hour shift and the clipping below change copies without
					// touching the incoming entry's calendars.
					GregorianCalendar cStartTime = (GregorianCalendar) mTimelineList[i].getStartTime().clone();
					TimeType cStartTimeType = mTimelineList[i].getStartTimeType();
					GregorianCalendar cEndTime = (GregorianCalendar) mTimelineList[i].getEndTime().clone();
					TimeType cEndTimeType = mTimelineList[i].getEndTimeType();
					boolean isTypeEquals = mEventType.contains(cEventType);
					
					if (!isTypeEquals)
						continue;
					else {
						// When DST adjustment is on and the window is tagged DST2 or Normal,
						// DST-tagged times move back one hour and become Normal. Otherwise the
						// branch below runs. Example: a DST start of 14:30 becomes a Normal 13:30.
						if (mDstEndDay) {
							if (mTimeType == TimeType.DST2 || mTimeType == TimeType.Normal) {
								if (cStartTimeType == TimeType.DST) {
									cStartTime.add(Calendar.HOUR_OF_DAY, -1);
									cStartTimeType = TimeType.Normal;
								}
								if (cEndTimeType == TimeType.DST) {
									cEndTime.add(Calendar.HOUR_OF_DAY, -1);
									cEndTimeType = TimeType.Normal;
								}
							}else {
								// Here Normal-tagged times move forward an hour and become DST.
								if (cStartTimeType == TimeType.Normal) {
									cStartTime.add(Calendar.HOUR_OF_DAY, 1);
									cStartTimeType = TimeType.DST;
								}
								if (cEndTimeType == TimeType.Normal) {
									cEndTime.add(Calendar.HOUR_OF_DAY, 1);
									cEndTimeType = TimeType.DST;
								}
							}
						}
						
						// Strict overlap test: an entry is kept only if it starts before the
						// window end and ends after the window start. Example: for a 10:00-11:00
						// window, an entry from 09:30 to 10:00 fails the second test, while one
						// from 09:30 to 10:15 passes.
						boolean isTimeEquals = (cStartTime.compareTo(mEndTime) < 0) ? true : false;
						boolean isEndTimeEquals = (cEndTime.compareTo(mStartTime) > 0) ? true : false;
						// Clipping comes after the overlap test, so the test uses the real start.
						// Example: an entry from 09:30 to 10:15 in a 10:00 window is listed as
						// 10:00-10:15. The end time is never clipped.
						if (cStartTime.compareTo(mStartTime) < 0) {
							cStartTime.setTime(mStartTime.getTime());
						}
						
						if (isTimeEquals && isEndTimeEquals) {
							// A new TIMELINE holds the adjusted copies; the camera uid and event
							// type are copied unchanged.
							TIMELINE info = new TIMELINE();
							info.setCameraUid(cUid);
							info.setStartTime(cStartTime);
							info.setStartTimeType(cStartTimeType);
							info.setEndTime(cEndTime);
							info.setEndTimeType(cEndTimeType);
							info.setEventType(cEventType);
							mTimelineArray.add(info);
							// Keeps the link from the kept entry back to position i of the
							// incoming array.
							mTimelineIndexArray.add(i);
						}
					}
				}
				// The raw array is released once filtered; only the two lists are used from here
				// on.
				mTimelineList = null;
			}
		}
	}

	@Override
	protected void fragmentAdd(int reqNewFragmentIndex) {
		newFragment = getFragment(reqNewFragmentIndex);
		Bundle temp = new Bundle();
		temp.putSerializable("TimeLine", mTimelineArray);
		temp.putIntegerArrayList("TimeLineIndex", mTimelineIndexArray);
		// Both window bounds must have come in the intent. The label reads "start ~ end" in the
		// device's short time format.
		String stime = mShortTimeformat.format(mStartTime.getTime());
		String etime = mShortTimeformat.format(mEndTime.getTime());
		temp.putString("EventTime", stime + " ~ " + etime);

		newFragment.setArguments(temp);
		FragmentManager fm = this.getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.llFragment, newFragment);
		ft.commit();

		initActivity();
	}

	@Override
	protected Fragment getFragment(int idx) {
		newFragment = null;
		switch (idx) {

		case REQ_SEARCH_EVENT_LIST:
			newFragEventList = new FragEventList();
			setPageTitle(R.string.Event_List);
			newFragment = newFragEventList;
			break;
		}
		return newFragment;
	}

	@Override
	protected void initActivity() {
		setTapView(2);
	}

	@Override
	protected View.OnClickListener getTapOnClickListener() {
		return mOnClickListener;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.rlLiveView:
				intent = new Intent(SearchEventListActivity.this, LiveListActivity.class);
				break;
			case R.id.rlBookmarkView:
				intent = new Intent(SearchEventListActivity.this, BookmarkListActivity.class);
				break;
			case R.id.rlSetupView:
				intent = new Intent(SearchEventListActivity.this, SetupActivity.class);
				break;
			}
			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
