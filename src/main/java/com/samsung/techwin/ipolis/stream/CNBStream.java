/*
 * Java handle for a native multi-channel streaming engine; every method forwards its arguments,
 * plus the native pointer and this object, to nbstreamJNI. The constructor fixes the channel
 * count, and most calls then take a channel index. The shown methods cover init and per-channel
 * settings such as display size, model, frame mode and color format; callback registration; open,
 * play, seek, pause and close; and queries for video and audio properties. Integer results are
 * status codes that getErrorStr converts to text. Native memory is freed by delete, and finalize
 * frees it only below Lollipop, so on later versions an object that is never deleted keeps its
 * native memory.
 */
package com.samsung.techwin.ipolis.stream;

import android.os.Build;

class CNBStream {
  /**
   * Address of the native engine, which becomes 0 after delete; calls made after that pass 0 to
   * native code.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected CNBStream(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CNBStream obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
protected void finalize() {
	  // From Lollipop on, the finalizer does nothing, so callers must call delete to release the
	  // native engine.
	  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
	    	delete();
	    }
  }

  /**
   * Frees the native engine only once and only when this object owns it; a repeated call finds the
   * pointer already 0.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        nbstreamJNI.delete_CNBStream(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The native engine is created with nChannelCnt channels and is owned by this proxy.
   */
  public CNBStream(int nChannelCnt) {
    this(nbstreamJNI.new_CNBStream(nChannelCnt), true);
  }

  public int init() {
    return nbstreamJNI.CNBStream_init(swigCPtr, this);
  }

  /**
   * Calls the native destroy but keeps the pointer and ownership; delete is still the call that
   * frees the native object.
   */
  public void destroy() {
    nbstreamJNI.CNBStream_destroy(swigCPtr, this);
  }

  public int setMobileViewerType(int nViewer) {
    return nbstreamJNI.CNBStream_setMobileViewerType(swigCPtr, this, nViewer);
  }

  public int setDisplaySize(int nChannel, int nDisplayWidth, int nDisplayHeight) {
    return nbstreamJNI.CNBStream_setDisplaySize(swigCPtr, this, nChannel, nDisplayWidth, nDisplayHeight);
  }

  public int setModelType(int nChannel, int nModel) {
    return nbstreamJNI.CNBStream_setModelType(swigCPtr, this, nChannel, nModel);
  }

  public int setFrameMode(int nChannel, int nFrameMode) {
    return nbstreamJNI.CNBStream_setFrameMode(swigCPtr, this, nChannel, nFrameMode);
  }

  public int setSunapi(int nChannel, boolean bSunapi) {
    return nbstreamJNI.CNBStream_setSunapi(swigCPtr, this, nChannel, bSunapi);
  }

  /**
   * The enum is reduced to its integer value, so passing a null colorformat throws
   * NullPointerException before any native call.
   */
  public int setColorFormat(NB_COLOR_FORMAT colorformat) {
    return nbstreamJNI.CNBStream_setColorFormat(swigCPtr, this, colorformat.swigValue());
  }

  /**
   * The four open overloads differ only in whether nTransportType and seekTime are supplied, and
   * each one reaches a separate native entry.
   */
  public int open(int nChannel, String szAddress, int nRequestID, int nAudioEnable, int nAutoPlay, int nPlayback, String startTime, String endTime, int nOverlap, int nSpeed) {
    return nbstreamJNI.CNBStream_open__SWIG_0(swigCPtr, this, nChannel, szAddress, nRequestID, nAudioEnable, nAutoPlay, nPlayback, startTime, endTime, nOverlap, nSpeed);
  }

  public int open(int nChannel, String szAddress, int nRequestID, int nAudioEnable, int nAutoPlay, int nPlayback, int nTransportType, String startTime, String endTime, int nOverlap, int nSpeed) {
    return nbstreamJNI.CNBStream_open__SWIG_1(swigCPtr, this, nChannel, szAddress, nRequestID, nAudioEnable, nAutoPlay, nPlayback, nTransportType, startTime, endTime, nOverlap, nSpeed);
  }

  public int open(int nChannel, String szAddress, int nRequestID, int nAudioEnable, int nAutoPlay, int nPlayback, String startTime, String seekTime, String endTime, int nOverlap, int nSpeed) {
    return nbstreamJNI.CNBStream_open__SWIG_2(swigCPtr, this, nChannel, szAddress, nRequestID, nAudioEnable, nAutoPlay, nPlayback, startTime, seekTime, endTime, nOverlap, nSpeed);
  }

  public int open(int nChannel, String szAddress, int nRequestID, int nAudioEnable, int nAutoPlay, int nPlayback, int nTransportType, String startTime, String seekTime, String endTime, int nOverlap, int nSpeed) {
    return nbstreamJNI.CNBStream_open__SWIG_3(swigCPtr, this, nChannel, szAddress, nRequestID, nAudioEnable, nAutoPlay, nPlayback, nTransportType, startTime, seekTime, endTime, nOverlap, nSpeed);
  }

  public int close(int nChannel) {
    return nbstreamJNI.CNBStream_close(swigCPtr, this, nChannel);
  }

  public String getStatusMessage(int nChannel) {
    return nbstreamJNI.CNBStream_getStatusMessage(swigCPtr, this, nChannel);
  }

  public String getAdditionalInfo(int nChannel) {
    return nbstreamJNI.CNBStream_getAdditionalInfo(swigCPtr, this, nChannel);
  }

  public int setSeekPlay(int nChannel, int seek) {
    return nbstreamJNI.CNBStream_setSeekPlay(swigCPtr, this, nChannel, seek);
  }

  /**
   * The play overloads resume a channel as is, from a numeric timestamp, or from a start-time
   * string, each optionally with a speed; one form also takes an address.
   */
  public int play(int nChannel) {
    return nbstreamJNI.CNBStream_play__SWIG_0(swigCPtr, this, nChannel);
  }

  public int play(int nChannel, double timeStamp) {
    return nbstreamJNI.CNBStream_play__SWIG_1(swigCPtr, this, nChannel, timeStamp);
  }

  public int play(int nChannel, double timeStamp, int nSpeed) {
    return nbstreamJNI.CNBStream_play__SWIG_2(swigCPtr, this, nChannel, timeStamp, nSpeed);
  }

  public int play(String szAddress, int nChannel, double timeStamp, int nSpeed) {
    return nbstreamJNI.CNBStream_play__SWIG_3(swigCPtr, this, szAddress, nChannel, timeStamp, nSpeed);
  }

  public int play(int nChannel, String startTime) {
    return nbstreamJNI.CNBStream_play__SWIG_4(swigCPtr, this, nChannel, startTime);
  }

  public int play(int nChannel, String startTime, int nSpeed) {
    return nbstreamJNI.CNBStream_play__SWIG_5(swigCPtr, this, nChannel, startTime, nSpeed);
  }

  public int pause(int nChannel) {
    return nbstreamJNI.CNBStream_pause(swigCPtr, this, nChannel);
  }

  public int setMaxBufferSize(int nChannel, int nType, int nSize) {
    return nbstreamJNI.CNBStream_setMaxBufferSize(swigCPtr, this, nChannel, nType, nSize);
  }

  public int getVideoWidth(int nChannel) {
    return nbstreamJNI.CNBStream_getVideoWidth(swigCPtr, this, nChannel);
  }

  public int getVideoHeight(int nChannel) {
    return nbstreamJNI.CNBStream_getVideoHeight(swigCPtr, this, nChannel);
  }

  public int getVideoFrameRate(int nChannel) {
    return nbstreamJNI.CNBStream_getVideoFrameRate(swigCPtr, this, nChannel);
  }

  public int getAudioRate(int nChannel) {
    return nbstreamJNI.CNBStream_getAudioRate(swigCPtr, this, nChannel);
  }

  public int getAudioChannels(int nChannel) {
    return nbstreamJNI.CNBStream_getAudioChannels(swigCPtr, this, nChannel);
  }

  public int getChannelStatus(int nChannel) {
    return nbstreamJNI.CNBStream_getChannelStatus(swigCPtr, this, nChannel);
  }

  /**
   * Passes the callback's native pointer, or 0 for null, and keeps no Java reference to pCB; the
   * caller has to keep it reachable while native code may call it, because its finalizer frees the
   * native object it owns.
   */
  public int setCallback(int nType, CNBCallback pCB) {
    return nbstreamJNI.CNBStream_setCallback(swigCPtr, this, nType, CNBCallback.getCPtr(pCB), pCB);
  }

  public int setLogLevel(int nLevel) {
    return nbstreamJNI.CNBStream_setLogLevel(swigCPtr, this, nLevel);
  }

  /**
   * Turns a status code returned by the other methods into a message from the native engine.
   */
  public String getErrorStr(int nErrorCode) {
    return nbstreamJNI.CNBStream_getErrorStr(swigCPtr, this, nErrorCode);
  }

}
