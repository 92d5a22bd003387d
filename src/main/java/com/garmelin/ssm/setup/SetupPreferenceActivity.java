/*
 * Shows the setup options as a preference list inside the list layout, loading one of two
 * preference XML files depending on TheApp.CHANGE_APP_MODE. About and help launch through intents
 * attached to their preferences. Logout is routed through onPreferenceClick, which starts
 * LogoutActivity for a result. Back moves the parent activity's task to the background rather than
 * finishing.
 */
package com.garmelin.ssm.setup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.TextView;

import com.garmelin.ssm.R;
import com.garmelin.ssm.TheApp;
import com.garmelin.ssm.login.LogoutActivity;
import com.samsung.techwin.ssm.util.Utils;

public class SetupPreferenceActivity extends PreferenceActivity
implements Preference.OnPreferenceClickListener 
{
	private static final String TAG = "SetupPreferenceActivity";
	
	private static final String PREF_LOGOUT = "logout";
	private static final String PREF_ABOUT = "about";
	private static final String PREF_HELP = "help";
	private static final String PREF_DEBUG = "debug";
	
	private static final String HELP_URL = "http://www.vendor-help.example/mobile/SSM_mobile_Android_Help.html";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.dLog(TAG, "############ onCreate()");
		
		setContentView(R.layout.list);
		
		// Header
        TextView tvTitle = (TextView)findViewById(R.id.left_text);
        tvTitle.setText(R.string.Setup);
		
		// Only MODE_JG1052_KIM selects the debug preference XML. Both XML files must define the
		// logout, about and help keys, or the lookups below return null and the calls on them
		// throw.
		if(TheApp.CHANGE_APP_MODE != TheApp.MODE_JG1052_KIM)
			addPreferencesFromResource(R.xml.setup);
		else
			addPreferencesFromResource(R.xml.setup_debug);
		
		PreferenceScreen logout = (PreferenceScreen)findPreference(PREF_LOGOUT);
		PreferenceScreen about = (PreferenceScreen)findPreference(PREF_ABOUT);
		PreferenceScreen help = (PreferenceScreen)findPreference(PREF_HELP);
		
		// Only logout gets the click listener; about and help rely on the intents set below, which
		// the preference framework starts when they are clicked.
		logout.setOnPreferenceClickListener(this);
		
		Intent helpIntent = new Intent();
		helpIntent.setAction(Intent.ACTION_VIEW);
		helpIntent.setData(Uri.parse(HELP_URL));
		help.setIntent(helpIntent);
		
		Intent aboutIntent = new Intent();
		aboutIntent.setClass(this, AboutActivity.class);
		about.setIntent(aboutIntent);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Utils.dLog(TAG, "############ onActivityResult()");
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		if (PREF_LOGOUT.equals(preference.getKey())) {
			// onActivityResult below only logs and passes the result to super, so request code 99
			// is not acted on.
			startActivityForResult(new Intent(this, LogoutActivity.class), 99);
			return true;
		}
		
		// Returning false for any other key lets the default click handling proceed, including
		// starting an attached intent.
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// Requires this activity to be embedded in a parent, because getParent() returns null for
		// a top-level activity; passing true moves the task back even when the parent is not its
		// root.
		getParent().moveTaskToBack(true);
	}
}
