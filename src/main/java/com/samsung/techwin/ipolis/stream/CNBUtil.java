/*
 * Java proxy for a native utility object. The two instance methods return random strings produced
 * by native code. The static methods convert images between RGBA and YUV420 using raw native byte
 * buffers passed as opaque pointers, with the dimensions in pixels, and return an integer status.
 * Unlike CNBStream, finalize here always calls delete.
 */
package com.samsung.techwin.ipolis.stream;

public class CNBUtil {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected CNBUtil(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CNBUtil obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
protected void finalize() {
    delete();
  }

  /**
   * Frees the native object only when this proxy owns it, then clears the pointer so repeated
   * calls do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        nbstreamJNI.delete_CNBUtil(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public CNBUtil() {
    this(nbstreamJNI.new_CNBUtil(), true);
  }

  public String getTemporaryRandomString() {
    return nbstreamJNI.CNBUtil_getTemporaryRandomString(swigCPtr, this);
  }

  public String getTemporaryRandomString2() {
    return nbstreamJNI.CNBUtil_getTemporaryRandomString2(swigCPtr, this);
  }

  /**
   * Each buffer travels as a bare native address, so the sizes of both buffers must suit width and
   * height; a null wrapper passes 0.
   */
  public static int rgbaToYuv420(SWIGTYPE_p_uint8_t yuv420, SWIGTYPE_p_uint8_t rgba, int width, int height) {
    return nbstreamJNI.CNBUtil_rgbaToYuv420(SWIGTYPE_p_uint8_t.getCPtr(yuv420), SWIGTYPE_p_uint8_t.getCPtr(rgba), width, height);
  }

  public static int Yuv420ToRgba(SWIGTYPE_p_uint8_t rgba, SWIGTYPE_p_uint8_t yuv420, int width, int height) {
    return nbstreamJNI.CNBUtil_Yuv420ToRgba(SWIGTYPE_p_uint8_t.getCPtr(rgba), SWIGTYPE_p_uint8_t.getCPtr(yuv420), width, height);
  }

}
