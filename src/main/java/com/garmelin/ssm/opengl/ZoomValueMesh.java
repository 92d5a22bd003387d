package com.garmelin.ssm.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.opengl.GLES20;

import com.garmelin.ssm.util.TextureTools;
import com.garmelin.ssm.util.Tools;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.Locale;

/**
 * Draws the digital zoom factor, e.g. "x2.0", as a textured quad beside the zoom overview. The text
 * bitmap is rebuilt only when the text changes; like the video frames, it is uploaded for each draw
 * and its texture deleted afterwards.
 */
public class ZoomValueMesh extends AbstractMesh {
	private static final int TEXT_SIZE_DIP = 10;

	private FloatBuffer texCoordBuffer;
	private FloatBuffer positionBuffer;
	private Paint textPaint;
	private Paint outlinePaint;
	private String text = null;
	private Bitmap textBitmap = null;
	/**
	 * -1 means no texture.
	 */
	private int textureHandle = -1;

	public ZoomValueMesh(Context context) {
		outlinePaint = new Paint();
		outlinePaint.setAntiAlias(true);
		outlinePaint.setTextAlign(Align.LEFT);
		outlinePaint.setTextSize(Tools.getDipToPixel(context, TEXT_SIZE_DIP));
		outlinePaint.setColor(Color.BLACK);
		outlinePaint.setStyle(Style.STROKE);
		outlinePaint.setStrokeWidth(2.0f);

		// Copies antialiasing, alignment and size from the outline paint, so both layers of the
		// text line up exactly.
		textPaint = new Paint(outlinePaint);
		textPaint.setColor(Color.YELLOW);
		textPaint.setStyle(Style.FILL);

		// Same vertex order as the position data: top-left, bottom-left, top-right, then
		// bottom-left, bottom-right, top-right; texture row 0 is the top of the bitmap.
		texCoordBuffer = getFloatBufferFromArray(new float[] {
				0f, 0f,
				0f, 1f,
				1f, 0f,
				0f, 1f,
				1f, 1f,
				1f, 0f });
		positionBuffer = getFloatBufferFromArray(new float[POSITION_DATA_SIZE * 6]);
	}

	/**
	 * (x, y) is the top-left corner of the text in clip space. modelMatrix already holds the whole
	 * transform, projection included, as for the zoom frames, so projectionMatrix is not applied
	 * again.
	 */
	public void render(float[] modelMatrix, float[] projectionMatrix, float zoomValue, float x, float y) {
		// Locale.US keeps the decimal point a dot. One decimal is shown, so 2.46 gives "x2.5".
		String newText = String.format(Locale.US, "x%.1f", zoomValue);
		// Rebuilt only for new text; the old bitmap is recycled before it is dropped.
		if (textBitmap == null || !newText.equals(text)) {
			if (textBitmap != null) {
				textBitmap.recycle();
			}
			textBitmap = createTextBitmap(newText);
			text = newText;
		}

		// Clip y grows upward, so the bottom edge lies below y. For example, a 40 px wide bitmap
		// on a 1000 px wide view reaches x + 0.08.
		float x2 = x + textBitmap.getWidth() * DigitalZoomMesh.PIXEL_WIDTH_RATIO;
		float y2 = y - textBitmap.getHeight() * DigitalZoomMesh.PIXEL_HEIGHT_RATIO;
		positionBuffer.position(0);
		positionBuffer.put(new float[] {
				x, y, 0.0f,
				x, y2, 0.0f,
				x2, y, 0.0f,
				x, y2, 0.0f,
				x2, y2, 0.0f,
				x2, y, 0.0f });

		GLES20.glUseProgram(programHandle);

		((Buffer) positionBuffer).position(0);
		GLES20.glVertexAttribPointer(positionHandle, POSITION_DATA_SIZE, GLES20.GL_FLOAT, false, 0, positionBuffer);
		GLES20.glEnableVertexAttribArray(positionHandle);

		((Buffer) texCoordBuffer).position(0);
		GLES20.glVertexAttribPointer(texCoordHandle, TEXCOORD_DATA_SIZE, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
		GLES20.glEnableVertexAttribArray(texCoordHandle);

		// The new texture is left bound on texture unit 0.
		textureHandle = TextureTools.loadTextureFromBitmap(textureHandle, textBitmap);
		// When the upload fails, nothing is drawn this frame.
		if (textureHandle == -1) {
			return;
		}
		GLES20.glUniform1i(texUniformHandle, 0);
		GLES20.glUniformMatrix4fv(modelMatrixHandle, 1, false, modelMatrix, 0);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

		int[] handles = { textureHandle };
		// Deleted after each draw; the next render uploads the bitmap again.
		GLES20.glDeleteTextures(1, handles, 0);
	}

	private Bitmap createTextBitmap(String text) {
		Paint.FontMetrics metrics = outlinePaint.getFontMetrics();
		// A margin of the stroke width on each side keeps the outline inside the bitmap.
		int margin = (int) Math.ceil(outlinePaint.getStrokeWidth());
		int width = (int) Math.ceil(outlinePaint.measureText(text)) + margin * 2;
		// ascent is negative, so descent - ascent is the full line height. For example, -9.3 and
		// 2.4 give 12, plus a margin of 4, so 16 px.
		int height = (int) Math.ceil(metrics.descent - metrics.ascent) + margin * 2;

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Outline first and the fill over it, so the text reads on any picture.
		canvas.drawText(text, margin, margin - metrics.ascent, outlinePaint);
		canvas.drawText(text, margin, margin - metrics.ascent, textPaint);
		return bitmap;
	}
}
