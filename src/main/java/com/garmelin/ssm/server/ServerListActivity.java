/*
 * Hosts the server list fragment under a fixed title and passes the back key to that fragment. On
 * a fresh start fragmentAdd creates and commits the fragment. After recreation the restored
 * fragment is looked up in the same container instead, so newFragment names the fragment that
 * onKeyDown forwards to.
 */
package com.garmelin.ssm.server;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.garmelin.ssm.R;
import com.garmelin.ssm.common.OnBackButtonPressed;
import com.garmelin.ssm.frag.FragServerList;
import com.samsung.techwin.ssm.util.Utils;

public class ServerListActivity extends Activity {
	private static final String TAG = "ServerListActivity";
	private Fragment newFragment;

	private TextView mTitleText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseactivity);
		// After a configuration change the restored fragment stays, and back goes to it.
		if (savedInstanceState == null)
			fragmentAdd(1);
		else
			newFragment = getFragmentManager().findFragmentById(R.id.llFragment);
		mTitleText = (TextView) findViewById(R.id.left_text);
		mTitleText.setText(R.string.Server_List);

	}

	/**
	 * add the server list fragment to the fragment container layout
	 * 
	 * @param reqNewFragmentIndex
	 *            not used; the server list fragment is always added
	 */
	protected void fragmentAdd(int reqNewFragmentIndex) {
		newFragment = new FragServerList();	

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.llFragment, newFragment);
		transaction.commit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Utils.dLog(TAG, "############ onResume()");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// The back key is always consumed here, so the activity never finishes from back on
			// its own. If the fragment does not implement OnBackButtonPressed, back does nothing.
			if (newFragment instanceof OnBackButtonPressed) {
				OnBackButtonPressed backButt = (OnBackButtonPressed)newFragment;
				backButt.onBackPressed();
			}
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
