/*
 * Maps color-format names to native integer codes as five singleton constants, and maps a code
 * back to its constant through swigToEnum. The first constant takes its code from the native
 * library, and each later constant takes the previous code plus one from the shared swigNext
 * counter.
 */
package com.samsung.techwin.ipolis.stream;

public final class NB_COLOR_FORMAT {
  public final static NB_COLOR_FORMAT COLOR_FORMAT_UNKNOWN = new NB_COLOR_FORMAT("COLOR_FORMAT_UNKNOWN", nbstreamJNI.COLOR_FORMAT_UNKNOWN_get());
  public final static NB_COLOR_FORMAT COLOR_FORMAT_RGB24 = new NB_COLOR_FORMAT("COLOR_FORMAT_RGB24");
  public final static NB_COLOR_FORMAT COLOR_FORMAT_RGB565 = new NB_COLOR_FORMAT("COLOR_FORMAT_RGB565");
  public final static NB_COLOR_FORMAT COLOR_FORMAT_RGBA = new NB_COLOR_FORMAT("COLOR_FORMAT_RGBA");
  public final static NB_COLOR_FORMAT COLOR_FORMAT_YUV420P = new NB_COLOR_FORMAT("COLOR_FORMAT_YUV420P");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Tries the code as an array index first, which succeeds when codes line up with positions, then
   * scans every constant; a code matching none throws IllegalArgumentException.
   */
  public static NB_COLOR_FORMAT swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + NB_COLOR_FORMAT.class + " with value " + swigValue);
  }

  private NB_COLOR_FORMAT(String swigName) {
    this.swigName = swigName;
    // Takes the counter left by the previous constant: if UNKNOWN's native code is k, RGB24 gets
    // k+1, RGB565 k+2, RGBA k+3 and YUV420P k+4.
    this.swigValue = swigNext++;
  }

  private NB_COLOR_FORMAT(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private NB_COLOR_FORMAT(String swigName, NB_COLOR_FORMAT swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static NB_COLOR_FORMAT[] swigValues = { COLOR_FORMAT_UNKNOWN, COLOR_FORMAT_RGB24, COLOR_FORMAT_RGB565, COLOR_FORMAT_RGBA, COLOR_FORMAT_YUV420P };
  /**
   * Static initializers run in textual order, so this reset runs after all five constants are
   * built and leaves their codes unchanged.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
