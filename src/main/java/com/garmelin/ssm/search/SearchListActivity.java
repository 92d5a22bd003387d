/*
 * Shows the site list as this screen's only fragment and opens the date calendar for the first
 * camera of a chosen site. The site list fragment reports selections, page titles and app-exit
 * requests through searchListCallback. The back key goes to that fragment unless isDeleteMode is
 * set. Tab clicks switch to the live, bookmark or setup screens.
 */
package com.garmelin.ssm.search;

import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.garmelin.ssm.R;
import com.garmelin.ssm.bookmark.BookmarkListActivity;
import com.garmelin.ssm.common.CameraInfo;
import com.garmelin.ssm.common.ParentActivity;
import com.garmelin.ssm.frag.FragSiteList;
import com.garmelin.ssm.live.LiveListActivity;
import com.garmelin.ssm.setup.SetupActivity;

import java.util.ArrayList;

public class SearchListActivity extends ParentActivity {

	private static final String TAG = SearchListActivity.class.getName();

	/**
	 * getFragment builds a fragment only for this index; any other value returns null.
	 */
	private final int REQ_SEARCH_LIST = 0x01; // Only Frag in Activity.id

	private FragSiteList newFragSiteList;
	private Fragment newFragment;

	private DayInfo selectDate;
	private CameraInfo selectCameraInfo;

	private boolean isEditMode = false;
	private boolean isDeleteMode = false;

	private View childEnableView = null;

	@Override
	protected Fragment getFragment(int idx) {
		newFragment = null;
		switch (idx) {
		case REQ_SEARCH_LIST:
			// Site List
			newFragSiteList = new FragSiteList();
			newFragSiteList.setCallback(searchListCallback);
			setPageTitle(R.string.Site_List);
			newFragment = newFragSiteList;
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
				intent = new Intent(SearchListActivity.this, LiveListActivity.class);
				break;
			case R.id.rlBookmarkView:
				intent = new Intent(SearchListActivity.this, BookmarkListActivity.class);
				break;
			case R.id.rlSetupView:
				intent = new Intent(SearchListActivity.this, SetupActivity.class);
				break;
			}
			if (intent != null) {
				// Unlike the other search screens, REORDER_TO_FRONT brings a running target
				// activity forward without finishing the activities above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		}
	};

	FragSiteList.SiteListCallback searchListCallback = new FragSiteList.SiteListCallback() {
		@Override
		public void selectCb(ArrayList<CameraInfo> mCameraList, int playType, String siteName) {
			Intent intent = new Intent(SearchListActivity.this, SearchCalendarActivity.class);
			// Only the first camera in the list goes to the calendar, so the list must hold at
			// least one entry.
			intent.putExtra("CameraInfo", mCameraList.get(0));
			startActivity(intent);
		}

		@Override
		public void setMainPageTitle(String text) {
			// A null or empty title falls back to the Site_List string resource.
			if (text != null && !"".equals(text))
				setPageTitle(text);
			else
				setPageTitle(R.string.Site_List);
		}

		@Override
		public void appFinish() {
			appFinishDialog(SearchListActivity.this);
		}
	};

	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		boolean result = false;
		switch (KeyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first leaves delete mode if it is set; otherwise the fragment handles it. In
			// both cases the key is consumed, so the activity's default back handling never runs
			// for it.
			if (isDeleteMode) {
				isDeleteMode = false;
			} else {
				// The cast holds because getFragment builds only a FragSiteList. newFragment must
				// already be set when back is pressed.
				FragSiteList temp = (FragSiteList) newFragment;
				temp.onBackPressed();
			}
			result = true;
			break;
		default:
			result = super.onKeyDown(KeyCode, event);
			break;
		}
		return result;
	}

}
