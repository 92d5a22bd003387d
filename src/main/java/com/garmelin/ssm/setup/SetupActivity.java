/*
 * Hosts the setup tab of a ParentActivity screen. getFragment supplies a FragSetup for index 1,
 * and that fragment reports button presses through SetupCallback as a string key.
 * onSetupCallbackListener turns those keys into a logout, an about screen or a browser help page.
 * mOnClickListener is handed to the parent through getTapOnClickListener and switches to the live,
 * search or bookmark screens. The back key is consumed and passed to appFinishDialog instead of
 * closing the activity.
 */
package com.garmelin.ssm.setup;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garmelin.ssm.R;
import com.garmelin.ssm.bookmark.BookmarkListActivity;
import com.garmelin.ssm.common.ParentActivity;
import com.garmelin.ssm.frag.FragSetup;
import com.garmelin.ssm.live.LiveListActivity;
import com.garmelin.ssm.login.LogoutActivity;
import com.garmelin.ssm.search.SearchListActivity;
import com.samsung.techwin.ssm.util.Utils;

public class SetupActivity extends ParentActivity {

	private static final String TAG = SetupActivity.class.getName();
	private static final String HELP_URL = "http://www.vendor-help.example/mobile/SSM_mobile_Android_Help.html";

	/**
	 * Never set to true, so init() runs on every onResume.
	 */
	private boolean isSetInit = false;
	private View childEnableView = null;
	
	/**
	 * Holds the fragment most recently built by getFragment; each call resets it, so it is null
	 * after any call with an index other than 1.
	 */
	private FragSetup newFragment;
	
	/**
	 * Tab-bar clicks: ids without a case leave intent null, so those clicks are ignored.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.rlLiveView:
				intent = new Intent(SetupActivity.this, LiveListActivity.class);
				break;
			case R.id.rlSearchView:
				intent = new Intent(SetupActivity.this, SearchListActivity.class);
				break;
			case R.id.rlBookmarkView:
				intent = new Intent(SetupActivity.this, BookmarkListActivity.class);
				break;

			default:
				break;
			}
			if (intent != null) {
				// CLEAR_TOP together with SINGLE_TOP brings an existing instance of the target
				// forward and finishes the activities above it, instead of stacking a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	};
	
    /**
     * Forwards the fragment's key to onSetupCallbackListener; getFragment attaches it before the
     * fragment is returned.
     */
    FragSetup.SetupCallback setupCallback = new FragSetup.SetupCallback() 
    {
		@Override
		public void viewActivity(String pref) {
			onSetupCallbackListener(pref);
		}    	
    };
    
	@Override
	protected void onResume() {
		super.onResume();
		Utils.dLog(TAG, "onResume()");
		
		if (!isSetInit) {
			init();
		}
	}

	private void init() {
		// Header
		TextView tvTitle = (TextView)findViewById(R.id.left_text);
		tvTitle.setText(R.string.Setup);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.dLog(TAG, "onDestroy()");
	}

	@Override
	protected Fragment getFragment(int idx) {
		newFragment = null;
		
		// Only index 1 yields a fragment; every other index returns null.
		switch (idx) {
		case 1:
			newFragment = new FragSetup();
			newFragment.setCallback(setupCallback);
			break;
		default:
			break;
		}
		
		return newFragment;
	}

	@Override
	protected void initActivity() {
		setTapView(4);
	}

	@Override
	protected View.OnClickListener getTapOnClickListener() {
		return mOnClickListener;
	}

	/* Setup Fragment Button OnClick, URL Link */
	private void onSetupCallbackListener(String pref)
	{
		Utils.dLog(TAG,"onSetupCallbackListener() Pref : " + pref );
		
		// Keys are compared as "logout".equals(pref), so a null pref matches nothing and is
		// ignored, as is any unknown key.
		if("logout".equals(pref))		//Log Out
		{
			Intent intent =  new Intent(this, LogoutActivity.class);
			intent.putExtra("Mode", LogoutActivity.USER_LOGOUT);		
			startActivity(intent);
		}
		else if("about".equals(pref))
		{
			Intent about =  new Intent(this, AboutActivity.class);
			startActivity(about);		
		}
		else if("help".equals(pref))
		{
			// Help opens through ACTION_VIEW, so whichever installed app handles the URL shows it;
			// startActivity throws ActivityNotFoundException if no app does.
			Intent help = new Intent();
			help.setAction(Intent.ACTION_VIEW);
			help.setData(Uri.parse(HELP_URL));
			startActivity(help);
		}
	}
	
	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
    	
		boolean ret = false;

    	switch(KeyCode) {

    	// Back returns true without calling super, so the default back handling does not run for
    	// this key and appFinishDialog decides what happens next.
    	case KeyEvent.KEYCODE_BACK:
    		appFinishDialog(this);
    		ret = true;
    		break;

    	default:
    		ret = super.onKeyDown(KeyCode, event);
    		break;
    	}

    	return ret;
    }
	
}
