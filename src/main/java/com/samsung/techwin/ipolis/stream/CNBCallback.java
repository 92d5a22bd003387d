/*
 * Java proxy for a native callback object through which the stream engine reports video, audio and
 * event packets. The no-argument constructor creates the native object and connects it back to
 * this Java instance, so native callbacks reach overrides in a subclass. Each callback method
 * checks the runtime class: a plain CNBCallback makes the normal native call, while a subclass
 * takes the explicit path to the native base implementation. The swigCMemOwn flag decides whether
 * delete, and therefore finalize, frees the native object.
 */
package com.samsung.techwin.ipolis.stream;

class CNBCallback {
  /**
   * Address of the native object; it is reset to 0 by delete, and getCPtr also yields 0 for a null
   * proxy.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected CNBCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CNBCallback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // A second delete sees 0 and does nothing, so explicit delete followed by finalize frees the
    // native object only once.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        nbstreamJNI.delete_CNBCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Marks the object as not owning before deleting, so the pointer is only cleared and the native
   * object is left for the native side to free.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * After this, delete and finalize no longer free the native object, and the native side is told
   * that it now holds ownership.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    nbstreamJNI.CNBCallback_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    nbstreamJNI.CNBCallback_change_ownership(this, swigCPtr, true);
  }

  public void callbackVideo(stVideoInfo video) {
    if (getClass() == CNBCallback.class) nbstreamJNI.CNBCallback_callbackVideo(swigCPtr, this, stVideoInfo.getCPtr(video), video); else nbstreamJNI.CNBCallback_callbackVideoSwigExplicitCNBCallback(swigCPtr, this, stVideoInfo.getCPtr(video), video);
  }

  public void callbackAudio(stAudioInfo audio) {
    if (getClass() == CNBCallback.class) nbstreamJNI.CNBCallback_callbackAudio(swigCPtr, this, stAudioInfo.getCPtr(audio), audio); else nbstreamJNI.CNBCallback_callbackAudioSwigExplicitCNBCallback(swigCPtr, this, stAudioInfo.getCPtr(audio), audio);
  }

  public void callbackEvent(stEventInfo evtInfo) {
    if (getClass() == CNBCallback.class) nbstreamJNI.CNBCallback_callbackEvent(swigCPtr, this, stEventInfo.getCPtr(evtInfo), evtInfo); else nbstreamJNI.CNBCallback_callbackEventSwigExplicitCNBCallback(swigCPtr, this, stEventInfo.getCPtr(evtInfo), evtInfo);
  }

  public CNBCallback() {
    this(nbstreamJNI.new_CNBCallback(), true);
    // The connect step runs only after the native object exists and this proxy owns it, so
    // callbacks issued by native code can be routed to this Java instance.
    nbstreamJNI.CNBCallback_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
