/*
 * Shows one camera's recording timeline for a single day. onCreate reads the camera and date from
 * the launching Intent, and fragmentAdd passes them as arguments to the fragment that getFragment
 * builds. The tab listener switches to the live, setup or bookmark screens.
 */
package com.garmelin.ssm.search;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.garmelin.ssm.R;
import com.garmelin.ssm.bookmark.BookmarkListActivity;
import com.garmelin.ssm.common.CameraInfo;
import com.garmelin.ssm.common.ParentActivity;
import com.garmelin.ssm.frag.FragTimeline;
import com.garmelin.ssm.live.LiveListActivity;
import com.garmelin.ssm.setup.SetupActivity;
import com.samsung.techwin.ssm.information.TIMELINE;

public class SearchTimeLineActivity extends ParentActivity {
	private DayInfo mDayInfo;
	private CameraInfo mCameraInfo;
	private FragTimeline newFragTimeline;
	private Fragment newFragment;
	public static TIMELINE[] mOriginalTimeLineDataList;

	/**
	 * Maps the three tab views to their screens. CLEAR_TOP with SINGLE_TOP brings an existing
	 * instance of the target forward instead of stacking a new copy. Any other view id leaves
	 * intent null, so nothing starts.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.rlLiveView:
				intent = new Intent(SearchTimeLineActivity.this, LiveListActivity.class);
				break;
			case R.id.rlSetupView:
				intent = new Intent(SearchTimeLineActivity.this, SetupActivity.class);
				break;
			case R.id.rlBookmarkView:
				intent = new Intent(SearchTimeLineActivity.this, BookmarkListActivity.class);
				break;
			}

			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		}
	};

	/**
	 * Extras are read before super.onCreate, so the fields are set before the parent's creation
	 * code runs. Month is stored one higher than the extra, so a missing Month becomes 0 while a
	 * missing Year or Day stays -1.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
			mCameraInfo = (CameraInfo) intent.getSerializableExtra("CameraInfo");
			mDayInfo = new DayInfo();
			mDayInfo.setYear(intent.getIntExtra("Year", -1));
			mDayInfo.setMonth(intent.getIntExtra("Month", -1) + 1);
			mDayInfo.setDay(intent.getIntExtra("Day", -1));
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * Relies on onCreate having filled mCameraInfo and mDayInfo. The fragment is added to the
	 * llFragment container and committed, and initActivity runs after that.
	 */
	protected void fragmentAdd(int reqNewFragmentIndex) {
		Fragment newFragment = getFragment(reqNewFragmentIndex);
		Bundle bundle = new Bundle();
		bundle.putSerializable("CameraInfo", mCameraInfo);
		bundle.putInt("Year", mDayInfo.getYear());
		bundle.putInt("Month", mDayInfo.getMonth());
		bundle.putInt("Day", mDayInfo.getDay());
		newFragment.setArguments(bundle);

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.llFragment, newFragment);
		fragmentTransaction.commit();

		initActivity();
	}

	/**
	 * Only index 1 yields a fragment, a new FragTimeline, and it also sets the page title to the
	 * device name and camera name joined by " - ". Any other index returns null.
	 */
	protected Fragment getFragment(int idx) {
		newFragment = null;

		switch (idx) {
		case 1:
			newFragTimeline = new FragTimeline();
			setPageTitle(mCameraInfo.getDeviceName() + " - " + mCameraInfo.getName());
			newFragment = newFragTimeline;
			break;
		default:
			break;
		}

		return newFragment;
	}

	protected void initActivity() {
		setTapView(2);
	}

	FragTimeline.TimelineCallback timelineCallback = new FragTimeline.TimelineCallback() {

		public void selectTime(String sTime, String eTime) {
		}
	};

	protected OnClickListener getTapOnClickListener() {
		return mOnClickListener;
	}

	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
