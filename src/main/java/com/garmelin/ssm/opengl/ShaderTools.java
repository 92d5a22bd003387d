/*
 * Builds an OpenGL ES 2.0 program from a vertex and a fragment shader stored as raw text
 * resources. getShaderProgramHandle reads both sources, compiles each with compileShader, binds
 * the attribute locations and links. Any failure along the way turns into a 0 handle with the
 * reason logged: an unreadable resource gives a null source, which compileShader maps to 0. The
 * GLES20 calls need a current GL context on the calling thread.
 */
package com.garmelin.ssm.opengl;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Builds GL programs from shader sources kept as raw resources. Runs on the GL thread.
 */
public class ShaderTools {
	private static final String TAG = "ShaderTools";

	/**
	 * Compiles both shaders, binds attributes[i] to location i, and links them.
	 *
	 * @return the program handle, or 0 when a shader does not compile or the program does not link
	 *         (the reason is logged)
	 */
	public static int getShaderProgramHandle(Context context, int vertexShaderResId, int fragmentShaderResId, String[] attributes) {
		int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, readRawText(context, vertexShaderResId));
		int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, readRawText(context, fragmentShaderResId));
		// A failure in either shader stops the build before any program object is created.
		if (vertexShader == 0 || fragmentShader == 0) {
			return 0;
		}

		int program = GLES20.glCreateProgram();
		if (program == 0) {
			Log.e(TAG, "glCreateProgram failed");
			return 0;
		}
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		if (attributes != null) {
			for (int i = 0; i < attributes.length; i++) {
				// Bindings take effect only at link time, so they must come before glLinkProgram.
				// The array index becomes the location, so the first name gets 0 and the second
				// gets 1.
				GLES20.glBindAttribLocation(program, i, attributes[i]);
			}
		}
		GLES20.glLinkProgram(program);

		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		// A status of 0 means the link failed; the log is read before the program is deleted,
		// because it cannot be read afterwards.
		if (status[0] == 0) {
			Log.e(TAG, "Program link failed : " + GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			return 0;
		}
		return program;
	}

	private static int compileShader(int type, String source) {
		if (source == null) {
			return 0;
		}
		int shader = GLES20.glCreateShader(type);
		if (shader == 0) {
			Log.e(TAG, "glCreateShader failed");
			return 0;
		}
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);

		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		// A failed shader is deleted here, so callers only ever receive 0 or a compiled shader.
		if (status[0] == 0) {
			Log.e(TAG, "Shader compile failed : " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}

	private static String readRawText(Context context, int resId) {
		StringBuilder text = new StringBuilder();
		InputStream in = null;
		try {
			in = context.getResources().openRawResource(resId);
			// readLine drops line ends, so each line gets '\n' back; without it, a // comment in
			// the GLSL would swallow every line after it.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(line).append('\n');
			}
		} catch (Exception e) {
			Log.e(TAG, "Cannot read shader resource 0x" + Integer.toHexString(resId) + " : " + e);
			// The finally block still runs after this return, so the stream is closed on the
			// failure path too.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing left to do
				}
			}
		}
		return text.toString();
	}
}
