/*
 * Callback for five kinds of touch gesture, each passed an int index.
 */
package com.garmelin.ssm.common;

public interface IGestureCallback {

	public void onDoubleTab(int index);
	public void onLongPress(int index);
	public void onTap(int index);
	public void onUp(int index);
	public void onDown(int index);

}
