package com.garmelin.ssm.common;

/**
 * Implemented by fragments that handle the back key themselves; the hosting activity forwards
 * Back to it.
 */
public interface OnBackButtonPressed {
	/**
	 * Called by the hosting activity each time Back is pressed.
	 */
	public void onBackPressed();
}
