package com.garmelin.ssm.common;

import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;

/**
 * Turns the gestures of a GestureDetector into IGestureCallback calls that carry the id set by
 * setViewId: down, a confirmed single tap, a double tap and a long press. A long press that follows
 * a double tap in the same touch is not reported; statusClean ends the touch.
 */
public class MyGestureDetector extends SimpleOnGestureListener {
	private IGestureCallback mCallback;
	private int mViewId = 0;
	/**
	 * Set by a double tap and kept until statusClean, so it covers the rest of that touch.
	 */
	private boolean mDoubleTapped = false;

	public MyGestureDetector(IGestureCallback callback) {
		mCallback = callback;
	}

	public void setViewId(int viewId) {
		mViewId = viewId;
	}

	/**
	 * Resets the state of the current touch; called on ACTION_UP.
	 */
	public void statusClean() {
		mDoubleTapped = false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		if (mCallback != null) {
			mCallback.onDown(mViewId);
		}
		// Returning true claims the down event, so the detector goes on to report taps and long
		// presses.
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (mCallback != null) {
			mCallback.onTap(mViewId);
		}
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		mDoubleTapped = true;
		if (mCallback != null) {
			mCallback.onDoubleTab(mViewId);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (mCallback != null && !mDoubleTapped) {
			mCallback.onLongPress(mViewId);
		}
	}
}
