package com.garmelin.ssm.opengl;

import android.content.Context;

import com.garmelin.ssm.util.Tools;

/**
 * Sizes of the text of a stream tile (name, time, messages) in pixels and in clip-space units,
 * kept like DigitalZoomMesh's: dip sizes when the surface is created, clip-space values whenever
 * the view size or the number of tiles per row changes. Multi-view text is two thirds of the
 * single-view size, as for the icons.
 */
public class TextMesh {
	protected static float PIXELS_05DIP, PIXELS_14DIP;
	protected static float PIXEL_WIDTH_RATIO, PIXEL_HEIGHT_RATIO;
	protected static float textSizePixels;
	protected static float textHeightPosition;
	protected static float paddingWidthPosition, paddingHeightPosition;

	/**
	 * Dip sizes must be set before updateOnSurfaceChanged, which converts them to clip units.
	 */
	public static void initOnSurfaceCreated(Context context) {
		PIXELS_05DIP = Tools.getDipToPixel(context, 5);
		PIXELS_14DIP = Tools.getDipToPixel(context, 14);
	}

	/**
	 * @param streamCountFactor tiles per row (1 for single view)
	 */
	public static void updateOnSurfaceChanged(Context context, int width, int height, int streamCountFactor) {
		// Clip space spans 2 units, so one pixel is 2/size; e.g. width 1000 gives 0.002.
		PIXEL_WIDTH_RATIO = 2.0f / width;
		PIXEL_HEIGHT_RATIO = 2.0f / height;

		// For example, 14 dip at density 2 is 28 px in single view and about 18.7 px with several
		// tiles per row.
		textSizePixels = streamCountFactor > 1 ? PIXELS_14DIP * 2 / 3f : PIXELS_14DIP;
		// For example, 28 px on a height of 800 gives 28 * 0.0025 = 0.07 clip units.
		textHeightPosition = textSizePixels * PIXEL_HEIGHT_RATIO;
		paddingWidthPosition = PIXELS_05DIP * PIXEL_WIDTH_RATIO;
		paddingHeightPosition = PIXELS_05DIP * PIXEL_HEIGHT_RATIO;
	}
}
