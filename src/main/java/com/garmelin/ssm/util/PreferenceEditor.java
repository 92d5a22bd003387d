/*
 * Wraps the app's default SharedPreferences in static getters and setters that share one Editor
 * created by init. init must run before any other call, because every method dereferences the
 * static fields it sets. Each setter commits synchronously. Getters fall back to null or false
 * when a key is missing or holds a value of a different type.
 */
package com.garmelin.ssm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class PreferenceEditor {
	
	private static final String TAG = "PreferenceEditor";
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor editor;
	
	public static void init(Context context){
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		editor = prefs.edit();
	}
	
	public static void setValueString(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}
	
	public static void setValueBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static String getValueString(String key) {
		String value = null;
		try {
			value =  prefs.getString(key, null);
		}
		catch ( ClassCastException e ) {
			Log.e(TAG, "[PreferenceEditor] getValueString Exception");
			Log.e(TAG, Log.getStackTraceString(e));
		}
		return value;
	}
	
	public static Boolean getValueBoolean(String key) {
		boolean value = false;
		try {
			value =  prefs.getBoolean(key, false);
		}
		catch ( ClassCastException e ) {
			Log.e(TAG, "[PreferenceEditor] getValueBoolean Exception");
			Log.e(TAG, Log.getStackTraceString(e));
		}
		return value;
	}
	
	public static void removeValue(String key){
		editor.remove(key);
		editor.commit();
	}
	
}
