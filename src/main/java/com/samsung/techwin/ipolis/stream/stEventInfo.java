/*
 * Wraps a native event struct by pointer, with getters and setters that forward to nbstreamJNI,
 * and frees the struct only when it owns it. The public value constructor allocates and owns the
 * struct, while events delivered to callbacks are wrapped without ownership.
 */
package com.samsung.techwin.ipolis.stream;

class stEventInfo {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected stEventInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(stEventInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Being public, this lets callers release the struct before finalization; clearing the flag
   * first and zeroing the pointer after make repeat calls and the finalizer do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        nbstreamJNI.delete_stEventInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public stEventInfo(int nChannelID, int nHandle, int nMediaType, int nEventType, int nEventInfo) {
    this(nbstreamJNI.new_stEventInfo(nChannelID, nHandle, nMediaType, nEventType, nEventInfo), true);
  }

  public int getChannelID() {
    return nbstreamJNI.stEventInfo_getChannelID(swigCPtr, this);
  }

  public int getHandle() {
    return nbstreamJNI.stEventInfo_getHandle(swigCPtr, this);
  }

  public int getMediaType() {
    return nbstreamJNI.stEventInfo_getMediaType(swigCPtr, this);
  }

  public int getEventType() {
    return nbstreamJNI.stEventInfo_getEventType(swigCPtr, this);
  }

  public int getEventInfo() {
    return nbstreamJNI.stEventInfo_getEventInfo(swigCPtr, this);
  }

  /**
   * The setters are protected, so only package code and subclasses can change the native fields.
   */
  protected void setChannelID(int nChannelID) {
    nbstreamJNI.stEventInfo_setChannelID(swigCPtr, this, nChannelID);
  }

  protected void setHandle(int nHandle) {
    nbstreamJNI.stEventInfo_setHandle(swigCPtr, this, nHandle);
  }

  protected void setMediaType(int nMediaType) {
    nbstreamJNI.stEventInfo_setMediaType(swigCPtr, this, nMediaType);
  }

  protected void setEventType(int nEventType) {
    nbstreamJNI.stEventInfo_setEventType(swigCPtr, this, nEventType);
  }

  protected void setEventInfo(int nEventInfo) {
    nbstreamJNI.stEventInfo_setEventInfo(swigCPtr, this, nEventInfo);
  }

}
