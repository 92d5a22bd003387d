/*
 * Shared base for textured meshes drawn with one OpenGL ES program. The program and
 * attribute/uniform handles, the horizontal offset and the orientation are static fields, so every
 * subclass instance reads the same values. updateHandles has to be called with the linked
 * program's locations before any drawing uses them. Pixel drags are converted to normalized device
 * units here, and float arrays are packed into direct native-order buffers for vertex data.
 */
package com.garmelin.ssm.opengl;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class AbstractMesh
{
   private static final String TAG = "AbstractMesh";
   
   /**
    * OpenGL reads direct buffer memory as it is, so floats must be stored in the platform's native
    * byte order.
    */
   protected static final ByteOrder BYTEORDER_NATIVE = ByteOrder.nativeOrder();
   protected static final int BYTES_PER_FLOAT = 4;
   protected static final int POSITION_DATA_SIZE = 3;
   protected static final int TEXCOORD_DATA_SIZE = 2;
   protected static final int IDX_TEXTUREHANDLE = 0;
   protected static final int IDX_BITMAP_WIDTH = 1;
   protected static final int IDX_BITMAP_HEIGHT = 2;
   protected static final float MIN_POSITION = -1f;
   protected static final float MAX_POSITION = +1f;
   protected static int positionHandle;
   protected static int texCoordHandle;
   protected static int texUniformHandle;
   protected static int modelMatrixHandle;
   protected static int programHandle;
   /**
    * Measured in normalized device coordinates, where the view runs from MIN_POSITION to
    * MAX_POSITION, a span of 2 across the width.
    */
   protected static float horizontalOffset = 0;
   protected static float horizontalMove = 0;  
   protected static float videoLossTimeout = 60f;
   protected static boolean isLandscape = false;
   
   public static final int VIDEO_NONE = -1;
   public static final int VIDEO_OFF = 0;
   public static final int VIDEO_ON = 1;
   public static final int VIDEO_COVERT1 = 2;
   public static final int VIDEO_COVERT2 = 3;
   public static final int CAPTURE_SUCCESS = 0;
   public static final int CAPTURE_FAIL = 1;
   
   protected static final int TEXHANDLE_IDX_VIDEOLOSS = 0;
   protected static final int TEXHANDLE_IDX_SAMSUNG = 1;
   protected static final int TEXHANDLE_IDX_DISCONNECT = 2;
   protected static final int TEXHANDLE_IDX_PROGRESS = 3;
   protected static final int TEXHANDLE_IDX_PIXELSEXCEED = 4;
   
   protected static final int ICON_TEXHANDLE_IDX_NETWORK100 = 0;
   protected static final int ICON_TEXHANDLE_IDX_NETWORK050 = 1;
   protected static final int ICON_TEXHANDLE_IDX_NETWORK020 = 2;
   protected static final int ICON_TEXHANDLE_IDX_FAVORITE   = 3;
   protected static final int ICON_TEXHANDLE_IDX_SECURITY   = 4;
   
   public static float getHorizontalOffset()
   {
      return horizontalOffset;
   }

   public static void setHorizontalOffset(float newValue)
   {
      horizontalOffset = newValue;
   }   
   public static void updateHandles(int programHandle, int positionHandle, int texCoordHandle, int texUniformHandle, int modelMatrixHandle)
   {
      AbstractMesh.programHandle = programHandle;
      AbstractMesh.positionHandle = positionHandle;
      AbstractMesh.texCoordHandle = texCoordHandle;
      AbstractMesh.texUniformHandle = texUniformHandle;
      AbstractMesh.modelMatrixHandle = modelMatrixHandle;
   }
   
   /**
    * Adds a pixel drag as a share of that span of 2: a 100 px move in a 1000 px wide view adds 100
    * * 2 / 1000 = 0.2 to the running offset.
    */
   public static void adjustHorizontalOffset(float move, float viewWidth)
   {
      horizontalOffset += move * 2 / viewWidth;
   }
   
   /**
    * Uses the same pixel-to-device conversion but replaces the previous value instead of adding to
    * it.
    */
   public static void setHorizontalMove(float move, float viewWidth)
   {
      horizontalMove = move * 2 / viewWidth;
   }
   
   public static void setOrientation(boolean orientation)
   {
      isLandscape = orientation;
   }
   
   /**
    * The buffer is rewound to position 0 after the put because put leaves it at the end, and GL
    * reads from the buffer's current position. The cast makes the call bind to
    * Buffer.position(int).
    */
   protected static FloatBuffer getFloatBufferFromArray(float[] array)
   {
      FloatBuffer buffer = ByteBuffer.allocateDirect(array.length * BYTES_PER_FLOAT).order(BYTEORDER_NATIVE).asFloatBuffer();
      ((Buffer) buffer.put(array)).position(0);
      return buffer;
   }
}
