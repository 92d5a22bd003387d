package com.garmelin.ssm.common;

/**
 * Flags shared by the screens for the life of the process.
 */
public class Properties {
	/** Set by the intro screen just before it hands over to the login screen. */
	public static boolean StartIntro = false;
	/** Set when the user chose to quit; the login screen then ends the app. */
	public static boolean AppFinish = false;
}
