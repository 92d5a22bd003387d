/*
 * Draws a small zoom navigator near the bottom-left of the view. A white outer frame stands for
 * the whole picture, a yellow inner frame marks the zoomed part reported by the shared
 * DigitalZoomControl, and the zoom factor is drawn as text beside them. The three meshes are
 * static and created by the first constructor call, so every instance draws with the same objects.
 * initOnSurfaceCreated has to run before updateOnSurfaceChanged, because the latter converts the
 * stored dip sizes into device units.
 */
package com.garmelin.ssm.opengl;

import android.content.Context;
import android.opengl.Matrix;

import com.garmelin.ssm.util.Tools;

public class DigitalZoomMesh {
	private static final String TAG = "DigitalZoomeMesh";

	private static final float[] COLOR_ARRAY_WHITE = { 1.0f, 1.0f, 1.0f, 1.0f };
	private static final float[] COLOR_ARRAY_YELLOW = { 1.0f, 1.0f, 0.0f, 1.0f };
	/**
	 * A third of the device span of 2, so each side of the outer frame covers one sixth of the
	 * view's width and height.
	 */
	private static final float POS_FRAME_LINE_LEN = 1f/3f;
	
	protected static float PIXELS_05DIP, PIXELS_06DIP, PIXELS_12DIP, PIXELS_47DIP;
	protected static float PIXEL_WIDTH_RATIO, PIXEL_HEIGHT_RATIO;
	protected static float POS_FRAME_LEFT_PADDING, POS_FRAME_BOTTOM_PADDING;
	protected static float liftUpPixels = 0, liftUpPosition = 0;

	private static DigitalZoomControl zoomControl = DigitalZoomControl.getInstance();

	private static FrameMesh outerFrame = null;
	private static FrameMesh innerFrame = null;
	private static ZoomValueMesh zoomValue = null;
	
	public DigitalZoomMesh(Context context) {
		
		if(outerFrame == null)
			outerFrame = new FrameMesh();

		if(innerFrame == null)
			innerFrame = new FrameMesh();

		if(zoomValue == null)
			zoomValue = new ZoomValueMesh(context);
	}
	
	public void render(float[] modelMatrix, float[] projectionMatrix, boolean isLiftedUp, boolean isHallwayView) {
		float innerLeftX = 0.0f, innerTopY = 0.0f, innerRightX = 0.0f, innerBottomY = 0.0f;
		float outerLeftX = 0.0f, outerTopY = 0.0f, outerRightX = 0.0f, outerBottomY = 0.0f;
		
		// Frame position
		outerLeftX = POS_FRAME_LEFT_PADDING - 1.0f;
		outerRightX = outerLeftX + (POS_FRAME_LINE_LEN);
		// The top is one side length above the bottom padding, which puts the frame's bottom edge
		// the padding's height above the view's lower edge.
		outerTopY = POS_FRAME_BOTTOM_PADDING + (POS_FRAME_LINE_LEN) - 1.0f;
		outerBottomY = outerTopY - (POS_FRAME_LINE_LEN);
		
		float[] innerZoomFrame = zoomControl.getInnerZoomFrame(outerLeftX, outerTopY, outerRightX, outerBottomY);
		innerLeftX = innerZoomFrame[0];
		innerTopY = innerZoomFrame[1];
		innerRightX = innerZoomFrame[2];
		innerBottomY = innerZoomFrame[3];

		Matrix.setIdentityM(modelMatrix, 0);
		// Lifting moves the whole navigator up by 47 dip, converted to device units in
		// updateOnSurfaceChanged.
		if(isLiftedUp)
			Matrix.translateM(modelMatrix, 0, 0, liftUpPosition, 0);		
		
		// Hallway view uses a half-width frame
		if (isHallwayView) {			
			// The inner frame is computed again because it depends on the narrower outer frame.
			outerRightX = outerLeftX + (POS_FRAME_LINE_LEN / 2);
 
			innerZoomFrame = zoomControl.getInnerZoomFrame(outerLeftX, outerTopY, outerRightX, outerBottomY);
			innerLeftX = innerZoomFrame[0];
			innerTopY = innerZoomFrame[1];
			innerRightX = innerZoomFrame[2];
			innerBottomY = innerZoomFrame[3];
		}
		
		// The result becomes projection times model. A clone is passed because Android's
		// multiplyMM gives undefined results when the output array is also an input.
		Matrix.multiplyMM(modelMatrix, 0, projectionMatrix, 0, modelMatrix.clone(), 0);
		
		innerFrame.render(modelMatrix, innerLeftX, innerTopY, innerRightX, innerBottomY, COLOR_ARRAY_YELLOW);
		outerFrame.render(modelMatrix, outerLeftX, outerTopY, outerRightX, outerBottomY, COLOR_ARRAY_WHITE);
		// The zoom text sits 6 dip to the right of the outer frame and 12 dip above its bottom
		// edge.
		float zoomValueX = outerRightX + (PIXELS_06DIP * PIXEL_WIDTH_RATIO);
		float zoomValueY  = outerBottomY + (PIXELS_12DIP * PIXEL_HEIGHT_RATIO);
		zoomValue.render(modelMatrix, projectionMatrix, zoomControl.getZoomValue(), zoomValueX, zoomValueY);
	}

	public static void initOnSurfaceCreated(Context context) {
		PIXELS_05DIP = Tools.getDipToPixel(context, 5);
		PIXELS_06DIP = Tools.getDipToPixel(context, 6);
		PIXELS_12DIP = Tools.getDipToPixel(context, 12);
		PIXELS_47DIP = Tools.getDipToPixel(context, 47);
		
		liftUpPixels = PIXELS_47DIP; 
	}

	public static void updateOnSurfaceChanged(Context context, int width, int height) {
		// The view spans 2 device units, so one pixel is 2 / width; on a 1080 px wide view that is
		// about 0.00185.
		PIXEL_WIDTH_RATIO = 2.0f / width;
		PIXEL_HEIGHT_RATIO = 2.0f / height;
		POS_FRAME_LEFT_PADDING = (PIXELS_06DIP * PIXEL_WIDTH_RATIO);
		POS_FRAME_BOTTOM_PADDING = (PIXELS_06DIP * PIXEL_HEIGHT_RATIO);
		
		liftUpPosition = liftUpPixels * PIXEL_HEIGHT_RATIO;
	}	
}
