/*
 * Builds a settings screen from one of two preference XML resources, picked by app mode, and
 * forwards taps on the logout, about and help entries to a SetupCallback as the matching PREF_ key
 * string. setInit runs from onActivityCreated, after onCreateView has supplied the view, and puts
 * the current account ID in the logout summary. setCallback has to be called before any of those
 * entries is tapped, because the click listener calls setupCallback directly.
 */
package com.garmelin.ssm.frag;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmelin.ssm.R;
import com.garmelin.ssm.TheApp;
import com.garmelin.ssm.common.AccountInfo;
import com.garmelin.ssm.login.ServerInfo;

public class FragSetup extends PreferenceFragment {
	private View vSetup;
	
	public static final String PREF_LOGOUT     = "logout";
	public static final String PREF_DEBUG      = "debug";
	public static final String PREF_ABOUT      = "about";
	public static final String PREF_HELP       = "help";
	
	private static final String TAG = "frSetup";
	
	PreferenceScreen logoutPref;
	PreferenceScreen aboutPref;
	PreferenceScreen helpPref;
	
	/**
	 * Supplied through setCallback and used only by preferenceClickListener.
	 */
	private SetupCallback setupCallback;
	
	public interface SetupCallback {
		public void viewActivity(String sType);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		vSetup = inflater.inflate(R.layout.list, container, false);
		return vSetup;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setInit();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	Preference.OnPreferenceClickListener preferenceClickListener = new Preference.OnPreferenceClickListener(){
		@Override
		public boolean onPreferenceClick(Preference preference) {
			// Returning true marks the click as handled; any other preference returns false so its
			// default handling applies.
			boolean bResult = true;
			
			if(preference == logoutPref) {
				setupCallback.viewActivity(PREF_LOGOUT);
			}			
			else if(preference == aboutPref) {
				setupCallback.viewActivity(PREF_ABOUT);
			}
			else if(preference == helpPref) {
				setupCallback.viewActivity(PREF_HELP);
			}
			else
				bResult = false;
			
			return bResult;
		}
	};

	
	public void setInit() {

		// debug app mode uses the debug preference screen
		if(TheApp.CHANGE_APP_MODE != TheApp.MODE_JG1052_KIM)
			addPreferencesFromResource(R.xml.setup);
		else {
			addPreferencesFromResource(R.xml.setup_debug);
		}
		
		logoutPref = (PreferenceScreen)findPreference(PREF_LOGOUT);
		aboutPref = (PreferenceScreen)findPreference(PREF_ABOUT);
		helpPref = (PreferenceScreen)findPreference(PREF_HELP);
		
		logoutPref.setOnPreferenceClickListener(preferenceClickListener);
		aboutPref.setOnPreferenceClickListener(preferenceClickListener);
		helpPref.setOnPreferenceClickListener(preferenceClickListener);
		
		// The summary text comes from the ServerInfo currently held by AccountInfo.
		ServerInfo serverInfo = AccountInfo.getServerInfo();
		logoutPref.setSummary("ID : "+serverInfo.getId());
	}
	
	
	public void setCallback(SetupCallback cb) {
		setupCallback = cb;

	}
	
}
