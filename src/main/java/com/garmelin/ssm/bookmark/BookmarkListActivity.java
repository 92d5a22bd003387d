/*
 * Screen that hosts a bookmark-list fragment inside the ParentActivity frame. It sends tab clicks
 * to the live, search and setup activities and passes the back key to the current fragment. The
 * fragment gets a callback from this activity that sets the page title and shows the finish
 * dialog.
 */
package com.garmelin.ssm.bookmark;

import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.garmelin.ssm.R;
import com.garmelin.ssm.common.OnBackButtonPressed;
import com.garmelin.ssm.common.ParentActivity;
import com.garmelin.ssm.frag.FragBookmark;
import com.garmelin.ssm.live.LiveListActivity;
import com.garmelin.ssm.search.SearchListActivity;
import com.garmelin.ssm.setup.SetupActivity;

public class BookmarkListActivity extends ParentActivity {

	private Fragment newFragment;
	private FragBookmark newFragBookmark;
	
	@Override
	protected Fragment getFragment(int idx) {
		// The idx argument is ignored. Each call makes a new FragBookmark and replaces
		// newFragment, which onKeyDown reads.
		newFragment = null;
		// This activity only hosts the bookmark fragment
		switch (1) {
		case 1:
			newFragBookmark = new FragBookmark();
			newFragBookmark.setCallback(bookmarkCallback);
			newFragment = newFragBookmark;
			break;

		default:
			break;
		}
		return newFragment;
	}

	@Override
	protected void initActivity() {
		setTapView(3);
		setPageTitle(R.string.Bookmark_List);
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
				intent = new Intent(BookmarkListActivity.this, LiveListActivity.class);
				break;
			case R.id.rlSearchView:
				intent = new Intent(BookmarkListActivity.this, SearchListActivity.class);
				break;
			case R.id.rlSetupView:
				intent = new Intent(BookmarkListActivity.this, SetupActivity.class);
				break;

			default:
				break;
			}
			if (intent != null) {
				// CLEAR_TOP with SINGLE_TOP brings an existing instance of the target activity to
				// the front instead of stacking a new one. Unknown ids start nothing.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		}
	};

	FragBookmark.BookmarkCallback bookmarkCallback = new FragBookmark.BookmarkCallback() {
		@Override
		public void selectBookmark() {
		}

		@Override
		public void setMainPageTitle(String titleName) {
			// A null or empty title falls back to the default bookmark-list title.
			if (titleName != null && !"".equals(titleName)) {
				setPageTitle(titleName);
			} else {
				setPageTitle(R.string.Bookmark_List);
			}
		}

		@Override
		public void appFinish() {
			appFinishDialog(BookmarkListActivity.this);
		}

	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			if (newFragment instanceof OnBackButtonPressed) {
				((OnBackButtonPressed) newFragment).onBackPressed();
			}
			// Back is always reported as handled, even when the fragment does not implement
			// OnBackButtonPressed, so the default back behaviour never runs from this screen.
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}
}
