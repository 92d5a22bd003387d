package com.garmelin.ssm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

/**
 * Uploads bitmaps as GL textures (linear filtering, clamped edges, so any size works). Runs on the
 * GL thread with a current context. Results of loadTextureFromResource are indexed as
 * AbstractMesh.IDX_TEXTUREHANDLE, IDX_BITMAP_WIDTH and IDX_BITMAP_HEIGHT.
 */
public class TextureTools
{
	private static final String TAG = "TextureTools";

	/**
	 * Loads a drawable at its original pixel size into a new texture.
	 *
	 * @return {texture handle, bitmap width, bitmap height}; {0, 0, 0} when it cannot be loaded
	 */
	public static int[] loadTextureFromResource(Context context, int resourceId)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Without density scaling, the width and height returned are the image's own pixels.
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
		if (bitmap == null) {
			Log.e(TAG, "loadTextureFromResource() cannot decode resource 0x" + Integer.toHexString(resourceId));
			return new int[] { 0, 0, 0 };
		}

		int handle = uploadTexture(bitmap);
		// A failed upload (-1) becomes 0, which is never a texture name, like the decode failure
		// above. The sizes are still reported.
		int[] textureInfo = new int[] { Math.max(handle, 0), bitmap.getWidth(), bitmap.getHeight() };
		// GL keeps its own copy after the upload, and the sizes were read above, so the bitmap can
		// go now.
		bitmap.recycle();
		return textureInfo;
	}

	/**
	 * Uploads the bitmap into a newly generated texture, which stays bound to GL_TEXTURE_2D on
	 * texture unit 0 so that it can be drawn at once. The caller owns the texture and deletes it;
	 * the bitmap is left as it is.
	 *
	 * @param textureHandle the caller's previous texture, already deleted by it; not reused
	 * @return the new texture handle, or -1 when nothing could be uploaded
	 */
	public static int loadTextureFromBitmap(int textureHandle, Bitmap bitmap)
	{
		if (bitmap == null || bitmap.isRecycled()) {
			return -1;
		}
		return uploadTexture(bitmap);
	}

	private static int uploadTexture(Bitmap bitmap)
	{
		int[] handles = new int[1];
		GLES20.glGenTextures(1, handles, 0);
		// 0 is never a valid texture name.
		if (handles[0] == 0) {
			Log.e(TAG, "uploadTexture() glGenTextures failed : " + GLES20.glGetError());
			return -1;
		}

		// Unit 0 and this texture stay active and bound after return. Callers that draw at once
		// rely on this.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handles[0]);
		// Linear filtering without mipmaps and clamped edges let GLES 2.0 use textures whose sizes
		// are not powers of two.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		try {
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "uploadTexture() texImage2D failed : " + e.getMessage());
			// The generated name is deleted so a failed upload leaves no texture behind.
			GLES20.glDeleteTextures(1, handles, 0);
			return -1;
		}
		return handles[0];
	}
}
