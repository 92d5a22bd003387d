package com.samsung.techwin.ipolis.stream;

/**
 * Opaque handle for a native uint8_t buffer; it only carries the raw pointer.
 */
public class SWIGTYPE_p_uint8_t {
  private long swigCPtr;

  /**
   * futureUse is not read.
   */
  protected SWIGTYPE_p_uint8_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SWIGTYPE_p_uint8_t obj) {
    // null maps to 0, the native null pointer.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
