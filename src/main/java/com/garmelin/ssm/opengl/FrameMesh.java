/*
 * Draws a rectangle outline in one solid color with a line-drawing program. The handles are set
 * once through updateHandles and shared by every instance. Each render call builds a new vertex
 * buffer from the four corners, binds it together with the color and matrix, and draws.
 */
package com.garmelin.ssm.opengl;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FrameMesh {
	private static final String TAG = "FrameMesh";
	
	private static final ByteOrder BYTEORDER_NATIVE = ByteOrder.nativeOrder();

	private static final int BYTES_PER_FLOAT = 4;
	private static final int POSITION_DATA_SIZE = 3;
	
	private static int programHandle, colorUnifromHandle, positionHandle;
	private static int modelMatrixHandle;
	
	private FloatBuffer positionBuffer;
	
	public FrameMesh() {
	}
	
	public void render(float[] modelMatrix,
				float leftX, float topY, float rightX, float bottomY, float[] color) {
		// Eight vertices taken in pairs, one GL_LINES segment per edge: left, bottom, right, then
		// top, all at z 0.
		float[] positionData = {
				leftX, topY, 0.0f, leftX, bottomY, 0.0f,
				leftX, bottomY, 0.0f, rightX, bottomY, 0.0f,
				rightX, bottomY, 0.0f, rightX, topY, 0.0f,
				rightX, topY, 0.0f, leftX, topY, 0.0f};
		
		// A new direct buffer is allocated on every call and replaces the previous one.
		positionBuffer = getFloatBufferFromArray(positionData);
		
		GLES20.glUseProgram(programHandle);
		
		((Buffer) positionBuffer).position(0);
		GLES20.glVertexAttribPointer(positionHandle, POSITION_DATA_SIZE, GLES20.GL_FLOAT, false, 0, positionBuffer);
		GLES20.glEnableVertexAttribArray(positionHandle);
		
		// Set frame's color
		GLES20.glUniform4fv(colorUnifromHandle, 1, color, 0);
		
		GLES20.glUniformMatrix4fv(modelMatrixHandle, 1, false, modelMatrix, 0);
		
		// Draw frame
		GLES20.glLineWidth(3.0f);
		// 24 floats / 3 per vertex = 8 vertices, which GL_LINES draws as four separate edges.
		GLES20.glDrawArrays(GLES20.GL_LINES, 0, positionData.length / POSITION_DATA_SIZE);
	}

	public static void updateHandles(int programHandle, int positionHandle, int colorUnifromHandle, int modelMatrixHandle) {
		FrameMesh.programHandle = programHandle;
		FrameMesh.positionHandle = positionHandle;
		FrameMesh.colorUnifromHandle = colorUnifromHandle;
		FrameMesh.modelMatrixHandle = modelMatrixHandle;
	}

	private static FloatBuffer getFloatBufferFromArray(float[] array) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(array.length * BYTES_PER_FLOAT).order(BYTEORDER_NATIVE).asFloatBuffer();
		((Buffer) buffer.put(array)).position(0);
		return buffer;
	}
}
