/*
 * Tracks a digital zoom over a video frame: a zoom factor between 1 and 16, and a pinched frame
 * (the visible part) placed against a display frame the size of the view. Touch events from
 * setEvent, the zoom buttons and the move buttons all change the pinched frame. getTexCoordBuffer
 * and getInnerZoomFrame read that frame back for drawing. setDisplaySize should run first, since
 * clear and the move steps use the stored display size. getInstance hands out one shared instance,
 * although the constructor is public too.
 */
package com.garmelin.ssm.opengl;

import android.util.Log;
import android.view.MotionEvent;

import com.garmelin.ssm.common.VirtualFrame;

import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class DigitalZoomControl {
	private static DigitalZoomControl instance;
	
	private static final int BYTES_PER_FLOAT = 4;
	private static final ByteOrder BYTEORDER_NATIVE = ByteOrder.nativeOrder();
	private static final float MINIMUM_ZOOM_VALUE = 1.0f;
	private static final float MAX_ZOOM_VALUE = 16.0f;
	private static final float ZOOM_VALUE_ADDITION = 0.5f;
	private static final float MOVE_DISTANCE_RATE = 10;	
	private static final int MINIMUM_MOVE_DISTANCE = 1;
	private static final int ZOOM_SENSITIVITY = 2;
	
	private static String TAG = DigitalZoomControl.class.getName();

	private float displayWidth = 0;
	private float displayHeight = 0;
	/**
	 * Diagonal of the display in pixels, used to split a pinch distance between width and height
	 * in proportion to the sides.
	 */
	private float displayDiagnal = 0;

	private float zoomValue = MINIMUM_ZOOM_VALUE;
	private float movedX = 0, movedY = 0;

	private boolean isMouseDown = false;
	private boolean isFirstMove = false;
	private boolean isFlipped = false;
	/**
	 * Set while two fingers are down, so the next one-finger move re-anchors on the remaining
	 * finger instead of panning by the jump to it.
	 */
	private boolean isPrevTwoTouch = false;
	
	/**
	 * Last touch positions for up to two pointers; index 0 is also the anchor for one-finger
	 * panning.
	 */
	private float mouseDownX[] = new float[2];
	private float mouseDownY[] = new float[2];
	private float lastDistance = 0;

	private VirtualFrame displayFrame, pinchedFrame;

	public static DigitalZoomControl getInstance() {
		if(instance == null)
			instance = new DigitalZoomControl();
		return instance;
	}

	public DigitalZoomControl() {
		displayFrame = new VirtualFrame();
		pinchedFrame = new VirtualFrame();
	}

	public void clear() {
		zoomValue = MINIMUM_ZOOM_VALUE;
		isFlipped = false;
		displayFrame.reset(displayWidth, displayHeight);
		pinchedFrame.reset(displayWidth, displayHeight);
	}

	public void setDisplaySize(int width, int height) {
		this.displayWidth = width;
		this.displayHeight = height;
		this.displayDiagnal = (float) Math.sqrt((width*width) + (height*height));
		
		displayFrame.reset(width, height);		
		
		// At zoom 1 the pinched frame is reset to the new display size; otherwise it is given the
		// current zoom and the resized display frame.
		if(zoomValue == MINIMUM_ZOOM_VALUE) {
			Log.d(TAG, String.format("[setDisplaySize] reset pinchedFrame %dx%d", width, height));
			pinchedFrame.reset(width, height);
		}
		else
			pinchedFrame.applyDisplaySize(zoomValue, displayFrame);
	}

	public void setFlip(boolean isFlipped) {
		this.isFlipped = isFlipped;
	}
	
	public float getZoomValue() {
		return zoomValue;
	}

	public void setEvent(MotionEvent event) {
		int action = event.getAction();
        // Masking strips the pointer index bits. Pointer-down and pointer-up actions for extra
        // fingers match no case and are ignored.
        int actionCode = action & MotionEvent.ACTION_MASK;		

        switch(actionCode) {
        case MotionEvent.ACTION_DOWN:
        	mouseDown(event);
        	break;
        case MotionEvent.ACTION_UP:
        	isMouseDown = false;
        	break;
        case MotionEvent.ACTION_MOVE:
        	mouseMove(event);
        	break;
        }
	}

	public void zoomIn() {
		// Each press adds 0.5 and stops at 16, so going from 1 to 16 takes 30 presses; zoomOut
		// mirrors this down to 1.
		zoomValue = Math.min(MAX_ZOOM_VALUE, zoomValue + ZOOM_VALUE_ADDITION);
		zoom();
	}

	public void zoomOut() {
		zoomValue = Math.max(MINIMUM_ZOOM_VALUE, zoomValue-ZOOM_VALUE_ADDITION);
		zoom();
	}

	/**
	 * These steps are 10% of the display side with a floor of 1 px, and move the pinched frame by
	 * that step.
	 */
	public void moveLeft() {
		int move = getMoveDistance(displayWidth, MOVE_DISTANCE_RATE);
		movedX -= move;
		pinchedFrame.moved(-move, 0, displayFrame);
	}

	public void moveRight() {	
		int move = getMoveDistance(displayWidth, MOVE_DISTANCE_RATE);
		movedX += move;
		pinchedFrame.moved(move, 0, displayFrame);
	}

	public void moveUp() {
		int move = getMoveDistance(displayHeight, MOVE_DISTANCE_RATE);
		movedY -= move;		
		pinchedFrame.moved(0, -move, displayFrame);
	}

	public void moveDown() {
		int move = getMoveDistance(displayHeight, MOVE_DISTANCE_RATE);
		movedY += move;
		pinchedFrame.moved(0, move, displayFrame);
	}

	public FloatBuffer getTexCoordBuffer() {
		return VirtualFrame.getPartialTexCoordBuffer(displayFrame, pinchedFrame);
	}
	
	public float[] getInnerZoomFrame(float leftX, float topY, float rightX, float bottomY) {
		float[] outerFrameCoord = {leftX, topY, rightX, bottomY};
		return VirtualFrame.getInnerZoomFrame(outerFrameCoord, displayFrame, pinchedFrame);
	}
	
	// mouse event control
	private void mouseDown(MotionEvent event) {
		isMouseDown = true;
		isFirstMove = true;

		mouseDownX[0] = event.getX(0);
		mouseDownY[0] = event.getY(0);
	}

	private void mouseMove(MotionEvent event) {
		if( isMouseDown ) {
			int pointerCount = event.getPointerCount();

			switch(pointerCount) {
			case 1:
				if(isPrevTwoTouch) {
					mouseDownX[0] = event.getX(0);
					mouseDownY[0] = event.getY(0);
					isPrevTwoTouch = false;
					// A second finger placed again starts a new pinch from its own distance.
					isFirstMove = true;
				}
				else {
					// Pans by the finger's movement since the last event, truncated to whole
					// pixels and reversed when the view is flipped.
					movedX = ((int) (event.getX(0) - mouseDownX[0])) * (isFlipped ? -1 : 1);
					movedY = ((int) (event.getY(0) - mouseDownY[0])) * (isFlipped ? -1 : 1);
					
					// The pixel delta is multiplied by the zoom: a 10 px drag at zoom 4 moves the
					// frame by 40.
					movedX = movedX * zoomValue;
					movedY = movedY * zoomValue;
					
					pinchedFrame.moved(movedX, movedY, displayFrame);

					// The anchor is reset on every event, so each move uses only the delta since
					// the previous event.
					mouseDownX[0] = event.getX(0);
					mouseDownY[0] = event.getY(0);
				}
				break;
			case 2:
				isPrevTwoTouch = true;

				for(int i=0; i<pointerCount; i++) {
					mouseDownX[i] = event.getX(i);
					mouseDownY[i] = event.getY(i);
				}

				if(isFirstMove) {
					// The first two-finger event only records the baseline distance, so it
					// produces a pinch of zero instead of a jump.
					lastDistance = getDistance(mouseDownX[0], mouseDownX[1], mouseDownY[0], mouseDownY[1]);
					isFirstMove = false;
				}

				float distance = getDistance(mouseDownX[0], mouseDownX[1], mouseDownY[0], mouseDownY[1]);
				float pinched = (distance - lastDistance);

				// The sensitivity of pinch
				pinched = pinched * zoomValue;

				// The pinch is split along the diagonal: on 1080x1920 (diagonal about 2203), a 50
				// px spread at zoom 2 gives 100, so 1080*100/2203 ≈ 49 in x and 1920*100/2203 ≈ 87
				// in y.
				float pinchedX = displayWidth * (pinched) / displayDiagnal;
				float pinchedY = displayHeight * (pinched) / displayDiagnal;

				pinchedFrame.pinched(pinchedX, pinchedY, displayFrame);
				// The zoom value is read back from the frame, so later button presses continue
				// from the level the pinch reached.
				zoomValue = pinchedFrame.getZoomValue(displayFrame);
				lastDistance = distance;
				break;
			}
		}
	}

	private void zoom() {
		pinchedFrame.applyZoomValue(zoomValue, displayFrame);
	}
		
	private float getDistance(float x1, float x2, float y1, float y2) {
		return (float) Math.sqrt(((x1-x2)*(x1-x2)) + ((y1-y2)*(y1-y2)));
	}
	
	private int getMoveDistance(float dstSize, float distanceRate) {
		// Width 1080 gives 1080 * 10 / 100 = 108 px. Width 5 gives 0.5, which truncates to 0 and
		// is raised to the 1 px floor.
		return Math.max(MINIMUM_MOVE_DISTANCE, (int) (dstSize * distanceRate / 100f));
	}	
}
