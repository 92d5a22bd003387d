/*
 * Shows the splash screen, picks a background image for the device, and after a short pause hands
 * control to the login screen and closes itself. On first launch a one-time notice dialog is
 * shown, and the pause starts only once that dialog is confirmed or cancelled; on later launches
 * onResume starts the pause directly. The pause runs in an AsyncTask whose completion calls
 * startLoginActivity, which marks the intro as shown in Properties before starting the login
 * activity.
 */
package com.garmelin.ssm.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.garmelin.ssm.R;
import com.garmelin.ssm.TheApp;
import com.garmelin.ssm.login.LoginActivity;
import com.garmelin.ssm.util.PreferenceEditor;
import com.garmelin.ssm.util.Tools;
import com.samsung.techwin.ssm.util.Utils;

import java.util.ArrayList;

public class IntroActivity extends Activity {
	private static final String TAG = "IntroActivity";

	public static final int RESULT_INTRO = 0;
	public static final int RESULT_HOME = 1;
	public static final int RESULT_LOGIN_FAIL = 2;

	private int STEP_NONE = 0;
	private int STEP_LOGIN = 1;
	private int STEP_USERGROUP = STEP_LOGIN + 1;
	private int STEP_SITE = STEP_USERGROUP + 1;
	private int STEP_END = STEP_SITE + 1;
	private int STEP_ERROR = STEP_END + 1;

	private int loginStep = STEP_NONE;

	private static final int OPTIMIZED_OS_DIALOG = 0;
	private static final int CONNECTING_DIALOG = 1;

	private boolean mAutoLogin = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.intro);
		TheApp.setRequestedOrientation(this);
		Utils.dLog(TAG, "onCreate()");
		Intent intent = getIntent();
		if (intent != null) {
			// The flag defaults to false when the launching intent carries no AutoLogin extra.
			mAutoLogin = intent.getBooleanExtra("AutoLogin", false);
			Utils.dLog(TAG, "onCreate() AutoLogin : " + mAutoLogin);
		}
		setBackground();
	}

	@Override
	protected void onResume() {
		
		// checkOptimizedOs returns false only while the stored preference is not yet set, so the
		// notice appears once. Both listeners start the same delay task, so dismissing the dialog
		// either way still leads on to login.
		if (checkOptimizedOs() == false) {
			DialogInterface.OnClickListener click_ok = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					new GetDataAsyncTask().execute();
				}
			};
			
			DialogInterface.OnCancelListener click_cancel = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					new GetDataAsyncTask().execute();
				}
			};
			// 최적화된 OS 메시지 보여주기.
			DialogUtils.DialogOK(IntroActivity.this, R.string.Optimized_Android_OS, click_ok, click_cancel);
		} else {
			new GetDataAsyncTask().execute();
		}
		super.onResume();
	}
	
	/**
	 * Chooses the asset by screen class and orientation. On an extra-large mdpi screen, a width
	 * greater than height (for example 1280 by 800) selects the landscape tablet image, and any
	 * other size selects the portrait tablet image. Every other device gets intro_main.png.
	 */
	private void setBackground() {
		Utils.dLog(TAG, "setBackground()");
		Bitmap intro_bg_bitmap = null;
		LinearLayout intro = (LinearLayout) findViewById(R.id.intro_LinearLayout);
		int display_width = getWindowManager().getDefaultDisplay().getWidth();
		int display_height = getWindowManager().getDefaultDisplay().getHeight();
		boolean isXlargeMdpi = Tools.isXlargeMdpi(this);
		if (isXlargeMdpi) {
			if (display_width > display_height) {
				intro_bg_bitmap = Tools.loadBitmapOfAsset(this,
						"tab_intro_main_land.png");
			}else {
				intro_bg_bitmap = Tools.loadBitmapOfAsset(this,
						"tab_intro_main.png");
			}
		}else {
			intro_bg_bitmap = Tools.loadBitmapOfAsset(this,
					"intro_main.png");
		}
		// If the asset fails to load, the layout keeps whatever background the intro layout itself
		// defines.
		if(intro_bg_bitmap != null)
		{
			intro.setBackgroundDrawable(new BitmapDrawable(
					intro_bg_bitmap));
		}
	}

	/**
	 * 최적화된 안드로이드 OS 환경 방문 유무 체크
	 * 
	 * @return true : 최적화 환경 방문 false : 최적화 환경 미방문
	 */
	private boolean checkOptimizedOs() {
		boolean retValue = true;
		boolean isCheckValue = PreferenceEditor
				.getValueBoolean("optimized_os_check");
		// The flag is written before returning false, so any later call, even within the same run,
		// already returns true.
		if (isCheckValue != true) {
			PreferenceEditor.setValueBoolean(
					"optimized_os_check", true);
			retValue = false;
		}
		return retValue;
	}

	/**
	 * Back is swallowed so the user cannot leave during the splash delay; the activity ends
	 * through startLoginActivity.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.dLog(TAG, "onDestroy()");
	}

	private ArrayList<SiteInfo> getSiteInfoRoot(ArrayList<SiteInfo> siteList) {
		ArrayList<SiteInfo> rootSiteList = new ArrayList<SiteInfo>();

		for (SiteInfo siteInfo : siteList) {
			boolean addSite = true;
			for (int i = 0; i < siteList.size(); i++) {
				if (siteInfo.getParentUID().equals(siteList.get(i).getUID())) {
					addSite = false;
					break;
				}
			}

			if (addSite) {
				rootSiteList.add(siteInfo);
			}
		}
		return rootSiteList;
	}

	/**
	 * Runs a fixed delay off the main thread behind a spinner that cannot be cancelled. It then
	 * moves on to login in onPostExecute, which runs on the main thread.
	 */
	private class GetDataAsyncTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog loadingDialog;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = new ProgressDialog(IntroActivity.this);
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog.setCancelable(false);
			loadingDialog.show();

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void sResult) {
			loadingDialog.dismiss();
			startLoginActivity();
			super.onPostExecute(sResult);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Waits about one second; an interruption just ends the wait early and still leads
				// to login.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}	
	}	

	private void startLoginActivity() {
		Intent intent = new Intent(IntroActivity.this, LoginActivity.class);	
		// Set before startActivity, so the flag is already true when the login activity is
		// created.
		Properties.StartIntro = true;	
		startActivity(intent);
		// finish() removes the intro from the back stack, so pressing back from login does not
		// return here.
		finish();
	}
}
