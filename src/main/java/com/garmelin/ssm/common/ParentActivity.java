package com.garmelin.ssm.common;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garmelin.ssm.R;
import com.garmelin.ssm.login.LogoutActivity;
import com.samsung.techwin.ssm.util.Utils;

/**
 * Base of the tab screens. It hosts one fragment in R.id.llFragment under a header whose title is
 * R.id.left_text, above the shared tab bar (1 = Live, 2 = Search, 3 = Bookmark, 4 = Setup).
 * onCreate sets the content view, adds the fragment of page 1 and then hands the tab views to the
 * listener of the subclass; subclasses that need fields in fragmentAdd set them before
 * super.onCreate.
 */
public abstract class ParentActivity extends Activity {
	private static final String TAG = "ParentActivity";

	/** Tab views in the order of the tab indexes 1 to 4. */
	private static final int[] TAB_VIEW_IDS = { R.id.rlLiveView, R.id.rlSearchView,
			R.id.rlBookmarkView, R.id.rlSetupView };

	/**
	 * Returns the fragment of page idx (page 1 is the first one), or null for an unknown page.
	 */
	protected abstract Fragment getFragment(int idx);

	/**
	 * Called once the first fragment is added; subclasses mark their tab here.
	 */
	protected abstract void initActivity();

	/**
	 * Listener of the four tab views.
	 */
	protected abstract View.OnClickListener getTapOnClickListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first: the fragment goes into its llFragment, and the tab views
		// are looked up in it.
		setCreateContentView();
		fragmentAdd(1);

		// Fetched after fragmentAdd, so initActivity has already run when the subclass builds its
		// listener.
		View.OnClickListener tapListener = getTapOnClickListener();
		for (int id : TAB_VIEW_IDS) {
			View tab = findViewById(id);
			// A layout from an overridden setCreateContentView may lack a tab; a missing tab gets
			// no listener.
			if (tab != null) {
				tab.setOnClickListener(tapListener);
			}
		}
	}

	/**
	 * Sets the layout holding the header, llFragment and the tab bar.
	 */
	protected void setCreateContentView() {
		setContentView(R.layout.baseactivity);
	}

	/**
	 * Adds the fragment of the page to the fragment container, then calls initActivity.
	 */
	protected void fragmentAdd(int reqNewFragmentIndex) {
		Fragment newFragment = getFragment(reqNewFragmentIndex);

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// This is add, not replace: a second call puts another fragment into the same container.
		transaction.add(R.id.llFragment, newFragment);
		// commit is asynchronous, so the fragment is not yet attached when initActivity runs.
		transaction.commit();

		initActivity();
	}

	/**
	 * Replaces the fragment in the container with the fragment of the page; an unknown page leaves
	 * the container as it is.
	 */
	protected void fragmentReplace(int reqNewFragmentIndex) {
		Fragment newFragment = getFragment(reqNewFragmentIndex);
		if (newFragment == null) {
			Utils.dLog(TAG, "fragmentReplace() no fragment for " + reqNewFragmentIndex);
			return;
		}

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Removes every fragment in the container before adding the new one.
		transaction.replace(R.id.llFragment, newFragment);
		transaction.commit();
	}

	protected void setPageTitle(int resId) {
		setPageTitle(getString(resId));
	}

	protected void setPageTitle(String text) {
		// A layout without the header title is left unchanged.
		TextView title = (TextView) findViewById(R.id.left_text);
		if (title != null) {
			title.setText(text);
		}
	}

	/**
	 * Marks tab (1 = Live, 2 = Search, 3 = Bookmark, 4 = Setup) as the current one.
	 */
	protected void setTapView(int tab) {
		for (int i = 0; i < TAB_VIEW_IDS.length; i++) {
			View tabView = findViewById(TAB_VIEW_IDS[i]);
			if (tabView != null) {
				// Tab indexes start at 1 and the array at 0: tab 2 selects rlSearchView, and 0 or
				// 5 deselects every tab.
				tabView.setSelected(i + 1 == tab);
			}
		}
	}

	/**
	 * Asks whether to quit. Yes logs out in PROCESS mode: the session is deleted and the login
	 * screen, brought to the front with Properties.AppFinish set, ends the app.
	 */
	protected void appFinishDialog(final Activity activity) {
		DialogInterface.OnClickListener mOnClickListener_Yes = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(activity, LogoutActivity.class);
				intent.putExtra("Mode", LogoutActivity.PROCESS_LOGOUT);
				activity.startActivity(intent);
			}
		};
		DialogInterface.OnClickListener mOnClickListener_No = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				; //Not used.
			}
		};
		DialogUtils.DialogYesNo(activity, R.string.DoFinish, mOnClickListener_Yes, mOnClickListener_No);
	}
}
