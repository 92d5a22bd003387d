/*
 * Classifies a touch gesture from raw coordinates into one action code, which GetAction reports.
 * Callers feed events in order: Down starts a gesture and resets state, Move and MultiMove update
 * end points, MultiDown and MultiUp handle a two-finger pinch, and Up finishes the gesture. A
 * single-finger gesture becomes a click, a double click or a swipe direction; a two-finger gesture
 * becomes zoom in or zoom out.
 */
package com.garmelin.ssm.common;

import com.garmelin.ssm.util.TimeDelta;

public class MultiTouchControl {
	public static final int ACT_NONE = 0;
	public static final int ACT_CLICK = 1;
	public static final int ACT_LONG_CLICK = 2;
	public static final int ACT_LEFT = 3;
	public static final int ACT_RIGHT = 4;
	public static final int ACT_UP = 5;
	public static final int ACT_DOWN = 6;
	public static final int ACT_ZOOM_IN = 7;
	public static final int ACT_ZOOM_OUT = 8;
	public static final int ACT_DOUBLE_CLICK = 9;
	
	boolean mbMultiTouch;
	boolean mbDown = false;
	int miStartX1;
	int miStartY1;
	int miStartX2;
	int miStartY2;
	int miEndX1;
	int miEndY1;
	int miEndX2;
	int miEndY2;
	int miAction;
	
	TimeDelta mTimePress = new TimeDelta();
	TimeDelta mTimeNextPress = new TimeDelta();
	
	boolean mbDoubleClick = false;
	
	public MultiTouchControl() {
		Reset();
	}
	
	public int GetAction() {
		return miAction;
	}
	
	public void Down(int x, int y) {
		mbDown = true;
		Reset();
		miStartX1 = x;
		miStartY1 = y;
		mTimePress.reset();
		
		// Reset has just cleared miAction, so a double click found here lasts only until the next
		// Down. A press counts as a double click when mTimeNextPress reports less than 0.1 since
		// the last Up. The flag then flips back on the next Down, so a third quick tap is not
		// another double click.
		if(mbDoubleClick==false){
			if(mTimeNextPress.getTimeDelta() < 0.1f){
				mbDoubleClick = true;
				miAction = ACT_DOUBLE_CLICK;
			}
		} else {
			mbDoubleClick = false;
		}
	}

	public void Up(int x, int y) {
		// An Up without a matching Down reports no action.
		if(!mbDown) {
			miAction = ACT_NONE;
			return;
		}
		mbDown = false;
		
		miEndX1 = x;
		miEndY1 = y;
		
		mTimeNextPress.reset();
		
		// After a two-finger gesture, Up leaves the zoom action set by MultiUp unchanged.
		if(!mbMultiTouch) {
			if(mbDoubleClick) {
				miAction = ACT_DOUBLE_CLICK;
			} else 
			{
				// Displacements are start minus end, so a finger moving right gives a negative
				// iLX: start x 200 and end x 350 give -150 and ACT_LEFT. Movement under 100 on
				// both axes is never a swipe. It is a click only if it is under 10 on both axes
				// and the press lasted less than 0.3; otherwise the action stays ACT_NONE.
				int iLX = miStartX1 - miEndX1;
				int iLY = miStartY1 - miEndY1;
				if(Math.abs(iLX) < 100 && Math.abs(iLY) < 100)
				{
					if(Math.abs(iLX) < 10 && Math.abs(iLY) < 10 && mTimePress.getTimeDelta() < 0.3)
					{
						miAction = ACT_CLICK;
					}
				} else if(Math.abs(iLX) >= Math.abs(iLY))
				{
					if(iLX < 0)
						miAction = ACT_LEFT;
					else
						miAction = ACT_RIGHT;
				} else
				{
					if(iLY < 0)
						miAction = ACT_UP;
					else
						miAction = ACT_DOWN;
				}
			}
		}
	}
	
	public void MultiDown(int x1, int y1, int x2, int y2) {
		mbMultiTouch = true;
		miStartX1 = x1;
		miStartY1 = y1;
		miStartX2 = x2;
		miStartY2 = y2;
	}
	
	public void MultiUp(int x1, int y1, int x2, int y2) {
		miEndX1 = x1;
		miEndY1 = y1;
		miEndX2 = x2;
		miEndY2 = y2;
		// Compares finger spread before and after on whichever axis changed more. A start x gap of
		// 100 and an end x gap of 300 give iLX -200, which outweighs a y change of -10, so the
		// result is ACT_ZOOM_IN. A shrinking or unchanged gap gives ACT_ZOOM_OUT.
		int iSLX = Math.abs(miStartX1 - miStartX2);
		int iSLY = Math.abs(miStartY1 - miStartY2);
		int iELX = Math.abs(miEndX1 - miEndX2);
		int iELY = Math.abs(miEndY1 - miEndY2);
		
		int iLX = iSLX - iELX;
		int iLY = iSLY - iELY;
		int iZoom;
		
		if(Math.abs(iLX) >= Math.abs(iLY))
			iZoom = iLX;
		else 
			iZoom = iLY;
		
		if(iZoom >= 0)
			miAction = ACT_ZOOM_OUT;
		else
			miAction = ACT_ZOOM_IN;
	}
	
	public void Move(int x, int y) {
		miEndX1 = x;
		miEndY1 = y;
	}
	
	public void MultiMove(int x1, int y1, int x2, int y2) {
		miEndX1 = x1;
		miEndY1 = y1;
		miEndX2 = x2;
		miEndY2 = y2;
	}
	
	/**
	 * Leaves mbDown, the double-click flag and both timers untouched, so they carry over between
	 * gestures.
	 */
	void Reset() {
		mbMultiTouch = false;
		miAction = ACT_NONE;
		miStartX1 = 0;
		miStartY1 = 0;
		miStartX2 = 0;
		miStartY2 = 0;
		miEndX1 = 0;
		miEndY1 = 0;
		miEndX2 = 0;
		miEndY2 = 0;
	}
}
