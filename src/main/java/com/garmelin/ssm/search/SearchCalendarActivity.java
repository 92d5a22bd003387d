/*
 * Shows a date calendar for one camera and opens the timeline search for a picked day that has
 * recordings. The camera comes in the launching intent under "CameraInfo". The same camera goes to
 * the calendar fragment as an argument and again in the extras of the timeline intent. Tab clicks
 * open the live, bookmark or setup screens.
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
import com.garmelin.ssm.common.CameraInfo;
import com.garmelin.ssm.common.ParentActivity;
import com.garmelin.ssm.frag.FragCalendar;
import com.garmelin.ssm.live.LiveListActivity;
import com.garmelin.ssm.setup.SetupActivity;

public class SearchCalendarActivity extends ParentActivity {

	/**
	 * getFragment builds a fragment only for this index; any other value makes it return null.
	 */
	private final int REQ_SEARCH_CALENDAR = 0x01;
	private DayInfo mDayInfo;
	private FragCalendar newFragCalendar;
	private Fragment newFragment;

	private CameraInfo mCameraInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so mCameraInfo is already set for any work the parent class
		// does while it is being created.
		Intent temp = getIntent();
		if (temp != null) {
			mCameraInfo = (CameraInfo) temp.getSerializableExtra("CameraInfo");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void fragmentAdd(int reqNewFragmentIndex) {
		newFragment = getFragment(reqNewFragmentIndex);
		Bundle temp = new Bundle();
		// The camera reaches the fragment under the same "CameraInfo" key it arrived with.
		temp.putSerializable("CameraInfo", mCameraInfo);
		newFragment.setArguments(temp);
		FragmentManager fm = this.getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.llFragment, newFragment);
		ft.commit();

		// Runs after the commit; initActivity calls setTapView(2), the value every search screen
		// here uses.
		initActivity();
	}

	@Override
	protected Fragment getFragment(int idx) {
		// Cleared first, so an unknown index returns null and not a fragment built earlier.
		newFragment = null;
		switch (idx) {

		case REQ_SEARCH_CALENDAR:
			// Calendar
			newFragCalendar = new FragCalendar();
			// The callback is set before the fragment is added, so a tapped date reaches
			// selectDate below.
			newFragCalendar.setCallback(searchCalendarCallback);
			setPageTitle(R.string.Date);
			newFragment = newFragCalendar;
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
				intent = new Intent(SearchCalendarActivity.this, LiveListActivity.class);
				break;
			case R.id.rlBookmarkView:
				intent = new Intent(SearchCalendarActivity.this, BookmarkListActivity.class);
				break;
			case R.id.rlSetupView:
				intent = new Intent(SearchCalendarActivity.this, SetupActivity.class);
				break;
			}
			if (intent != null) {
				// CLEAR_TOP with SINGLE_TOP reuses a running instance of the target activity in
				// this task and finishes the activities above it, instead of stacking a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		}
	};

	FragCalendar.CalendarCallback searchCalendarCallback = new FragCalendar.CalendarCallback() {
		@Override
		public void selectDate(DayInfo info) {
			// Days without recordings are ignored. For a recorded day the timeline screen gets the
			// camera and the year, month and day as separate extras.
			if (info.isRecord()) {
				Intent intent = new Intent(SearchCalendarActivity.this, SearchTimeLineActivity.class);
				intent.putExtra("CameraInfo", mCameraInfo);
				intent.putExtra("Year", info.getYear());
				intent.putExtra("Month", info.getMonth());
				intent.putExtra("Day", info.getDay());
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
