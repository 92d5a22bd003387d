/*
 * Activity with three tabs (favorites, sites, layouts), each showing a list fragment that hands a
 * chosen camera list back through a callback to open the live player. The three fragments are
 * created once and reused. getFragment sets the page title, attaches the matching callback and
 * records curFragment, while setLiveMode updates the tab highlight and calls fragmentReplace.
 * openPlayer turns the camera count and play type into a grid size and starts LivePlayerActivity.
 * A separate listener opens the search, bookmark and setup screens.
 */
package com.garmelin.ssm.live;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.garmelin.ssm.R;
import com.garmelin.ssm.TheApp;
import com.garmelin.ssm.bookmark.BookmarkListActivity;
import com.garmelin.ssm.common.CameraInfo;
import com.garmelin.ssm.common.DialogUtils;
import com.garmelin.ssm.common.OnBackButtonPressed;
import com.garmelin.ssm.common.ParentActivity;
import com.garmelin.ssm.frag.FragFavoriteList;
import com.garmelin.ssm.frag.FragLayoutList;
import com.garmelin.ssm.frag.FragSiteList;
import com.garmelin.ssm.search.SearchListActivity;
import com.garmelin.ssm.setup.SetupActivity;

import java.util.ArrayList;

public class LiveListActivity extends ParentActivity { 

	private static final String TAG = LiveListActivity.class.getName();

	Fragment curFragment; 

	ImageButton favoriteButton;
	ImageButton layoutButton; 
	ImageButton siteButton;

	private boolean isEditMode = false;
	private boolean isDeleteMode = false;

	private boolean newStart = true;
	
	/**
	 * Tab ids passed to setLiveMode and getFragment; curLiveMode starts on favorites, which
	 * matches the tab highlighted in initActivity.
	 */
	protected final int LiveFavorite = 1;
	protected final int LiveSite = 2;
	protected final int LiveLayout = 3;

	FragFavoriteList favoriteFragment = new FragFavoriteList();
	FragSiteList siteFragment = new FragSiteList();
	FragLayoutList layoutFragment = new FragLayoutList();
	
	int curLiveMode = LiveFavorite;
	
	protected void setCreateContentView() { 
		setContentView(R.layout.live_fragmentactivity);
	}
	
	/**
	 * An unmatched idx leaves curFragment null and returns null.
	 */
	protected Fragment getFragment(int idx) { 
		Fragment newFragment = null;
		switch(idx) { 
		case LiveFavorite:
			newFragment = favoriteFragment;
			setPageTitle(R.string.Favorite_List);
			favoriteFragment.setCallback(favoriteCallback);
			break;
		case LiveSite:
			newFragment = siteFragment;
			setPageTitle(R.string.Site_List);
			siteFragment.setCallback(siteCallback);
			break;
		case LiveLayout:
			newFragment = layoutFragment;
			setPageTitle(R.string.Layout_List);
			layoutFragment.setCallback(layoutCallback);
			break;
		}
		
		curFragment = newFragment;
		return newFragment;
	}

	protected void initActivity() {
		setTapView(1);
		favoriteButton = (ImageButton) findViewById(R.id.Favorite_Tab_Button);
		favoriteButton.setOnClickListener(mLiveOnClickListener);
		favoriteButton.setPressed(true);
		favoriteButton.setBackgroundResource(R.drawable.list_btn_press);
		
		siteButton = (ImageButton) findViewById(R.id.Site_Tab_Button);
		siteButton.setOnClickListener(mLiveOnClickListener);
		
		layoutButton = (ImageButton) findViewById(R.id.Layout_Tab_Button);
		layoutButton.setOnClickListener(mLiveOnClickListener);
	}

	protected View.OnClickListener getTapOnClickListener() {
		return mTapOnClickListener;
	}
	
	private View.OnClickListener mTapOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.rlSearchView:
				intent = new Intent(LiveListActivity.this, SearchListActivity.class);
				break;
			case R.id.rlBookmarkView:
				intent = new Intent(LiveListActivity.this, BookmarkListActivity.class);
				break;
			case R.id.rlSetupView:
				intent = new Intent(LiveListActivity.this, SetupActivity.class);
				break;
			}
			
			if(null != intent) {
			    // These flags bring an already running instance of the target screen to the front
			    // instead of stacking a new one; view ids other than the three above start
			    // nothing.
			    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		}
	};

	private View.OnClickListener mLiveOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.Favorite_Tab_Button:
				setLiveMode(LiveFavorite);
				break;
			case R.id.Site_Tab_Button:
				setLiveMode(LiveSite);
				break;
			case R.id.Layout_Tab_Button:
				setLiveMode(LiveLayout);
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		switch (keyCode) {
		
		// Back is always consumed here. It clears the delete mode flag if that is set, otherwise
		// defers to a fragment implementing OnBackButtonPressed, and otherwise does nothing, so
		// back never closes this activity by default.
		case KeyEvent.KEYCODE_BACK:
			if(isDeleteMode){
				isDeleteMode = false;
			} else if (curFragment instanceof OnBackButtonPressed) {
				((OnBackButtonPressed) curFragment).onBackPressed();
			}
			isConsumed = true;
			break; 

		default:
			isConsumed = super.onKeyDown(keyCode, event);
			break;
		}

		return isConsumed;
	}

	/**
	 * The highlight changes only when switching to a different tab, but fragmentReplace runs every
	 * time, including on a repeat tap of the current tab.
	 */
	public void setLiveMode(int LiveMode){
		
		if(LiveMode == LiveFavorite  && curLiveMode != LiveFavorite){
			favoriteButton.setBackgroundResource(R.drawable.list_btn_press);
			siteButton.setBackgroundResource(R.drawable.list_btn);
			layoutButton.setBackgroundResource(R.drawable.list_btn);
		} else if(LiveMode == LiveSite && curLiveMode != LiveSite){
			siteButton.setBackgroundResource(R.drawable.list_btn_press);
			favoriteButton.setBackgroundResource(R.drawable.list_btn);
			layoutButton.setBackgroundResource(R.drawable.list_btn);
		} else if(LiveMode == LiveLayout && curLiveMode != LiveLayout){
			layoutButton.setBackgroundResource(R.drawable.list_btn_press);
			siteButton.setBackgroundResource(R.drawable.list_btn);
			favoriteButton.setBackgroundResource(R.drawable.list_btn);
		}
		curLiveMode = LiveMode;
		fragmentReplace(curLiveMode);
	}
	
	private void openPlayer(ArrayList<CameraInfo> mCameraList, int mPlayType, String mParentName){
		
		Rect rc = new Rect();
		Window wnd = getWindow();
		wnd.getDecorView().getWindowVisibleDisplayFrame(rc);
		// The top of the visible display frame is saved as the status bar height before the player
		// starts.
		TheApp.setStatusBarHeight(rc.top);
		
		int mStreamCount = 1;
		
		if(mCameraList != null  && mCameraList.size() > 0){
			
			// favorite (5) and layout (4) lists can open up to a 16-channel grid
			if(mPlayType == 5 || mPlayType == 4){
				// For example, 1 camera gives 1, 3 give 4, 7 give 9 and 12 give 16.
				if(mCameraList.size() == 1){
					mStreamCount = 1;
				} else if(mCameraList.size() <= 4 ){
					mStreamCount = 4;
				} else if(mCameraList.size() <= 9 ){
					mStreamCount = 9;
				} else {
					mStreamCount = 16;
				}
			} else {
				// Other play types cap at four tiles, so 7 cameras from the site list give 4.
				if(mCameraList.size() == 1){
					mStreamCount = 1;
				} else {
					mStreamCount = 4;
				}
			}
			
			Intent intent = new Intent(this, LivePlayerActivity.class);
			
			intent.putExtra("PlayType", mPlayType);
			intent.putExtra("StreamCount", mStreamCount);
			intent.putExtra("ParentName", mParentName);
			intent.putExtra("CameraList", mCameraList);
			if(intent!=null)
				startActivity(intent);
		} else {
			DialogUtils.ShowToast(LiveListActivity.this,
					R.string.EmptyCameraList);
		}
	}

	FragFavoriteList.SiteListCallback favoriteCallback = new FragFavoriteList.SiteListCallback() {
		@Override
		public void selectCb(ArrayList<CameraInfo> mCameraList, String favoriteName) {
				// Favorites open with play type 5, which takes the larger grid rule in openPlayer.
				openPlayer(mCameraList, 5, favoriteName);
		}

		@Override
		public void noDataCb() {
			// Only the first empty report after the activity starts switches to the site tab;
			// newStart stays false afterwards, so a favorites list emptied later stays on screen.
			if (newStart) {
				newStart = false;
				setLiveMode(LiveSite);
			}
		}

		@Override
		public void setMainPageTitle(String LayoutName) {
			// A null or empty name falls back to this tab's default title.
			if (LayoutName != null && !"".equals(LayoutName)) {
				setPageTitle(LayoutName);
			} else {
				setPageTitle(R.string.Favorite_List);
			}
		}

		@Override
		public void appFinish() {
			appFinishDialog(LiveListActivity.this);
		}
	};

	FragSiteList.SiteListCallback siteCallback = new FragSiteList.SiteListCallback() {
		@Override
		public void selectCb(ArrayList<CameraInfo> mCameraList, int layoutType, String titleName) {
			// The site fragment supplies its own layout type, which is passed on unchanged as the
			// play type.
			openPlayer(mCameraList, layoutType, titleName);
		}

		@Override
		public void setMainPageTitle(String LayoutName) {
			if (LayoutName != null && !"".equals(LayoutName)) {
				setPageTitle(LayoutName);
			} else {
				setPageTitle(R.string.Site_List);
			}
		}

		@Override
		public void appFinish() {
			appFinishDialog(LiveListActivity.this);
		}
	};

	FragLayoutList.SiteListCallback layoutCallback = new FragLayoutList.SiteListCallback() {
		@Override
		public void selectCb(ArrayList<CameraInfo> mCameraList, String layoutName) {
			
			// Layouts use play type 4, which allows up to a 16-tile grid.
			openPlayer(mCameraList, 4, layoutName);
			
		}

		@Override
		public void setMainPageTitle(String LayoutName) {
			if (LayoutName != null && !"".equals(LayoutName)) {
				setPageTitle(LayoutName);
			} else {
				setPageTitle(R.string.Layout_List);
			}
		}

		@Override
		public void appFinish() {
			appFinishDialog(LiveListActivity.this);
		}
	};
}
