/*
 * Wraps a native audio info struct by its pointer, and every getter forwards that pointer and this
 * object to nbstreamJNI. Whether the struct is freed depends on the ownership flag: objects built
 * from values own it, while those wrapped in callbacks do not.
 */
package com.samsung.techwin.ipolis.stream;

class stAudioInfo {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected stAudioInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(stAudioInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees at most once: clearing the flag before the native delete and zeroing the pointer
   * afterwards make later calls, including the finalizer's, do nothing.
   */
  protected synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        nbstreamJNI.delete_stAudioInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Allocates a new native struct, so this wrapper owns it.
   */
  protected stAudioInfo(int nChannelID, int nRequestID, int nRate, int nChannels, int nFmt, double fTimeStamp, int nSize) {
    this(nbstreamJNI.new_stAudioInfo(nChannelID, nRequestID, nRate, nChannels, nFmt, fTimeStamp, nSize), true);
  }

  public int getSize() {
    return nbstreamJNI.stAudioInfo_getSize(swigCPtr, this);
  }

  public int getChannelID() {
    return nbstreamJNI.stAudioInfo_getChannelID(swigCPtr, this);
  }

  public int getHandle() {
    return nbstreamJNI.stAudioInfo_getHandle(swigCPtr, this);
  }

  public int getRate() {
    return nbstreamJNI.stAudioInfo_getRate(swigCPtr, this);
  }

  public int getChannels() {
    return nbstreamJNI.stAudioInfo_getChannels(swigCPtr, this);
  }

  public double getTimeStamp() {
    return nbstreamJNI.stAudioInfo_getTimeStamp(swigCPtr, this);
  }

  public int getFmt() {
    return nbstreamJNI.stAudioInfo_getFmt(swigCPtr, this);
  }

  public int getAudio(byte[] pAudioData, int nSize) {
    return nbstreamJNI.stAudioInfo_getAudio(swigCPtr, this, pAudioData, nSize);
  }

  private String getDataPtr() {
    return nbstreamJNI.stAudioInfo_getDataPtr(swigCPtr, this);
  }

}
