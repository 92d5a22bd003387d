/*
 * Wraps a native video-frame record reached through a JNI handle, and every getter passes that
 * handle to nbstreamJNI. The public constructor allocates the native record and owns it. delete
 * frees it at most once and zeroes the handle, and finalize calls delete.
 */
package com.samsung.techwin.ipolis.stream;

class stVideoInfo {
	  private long 		swigCPtr;
	  protected boolean swigCMemOwn;
	  
	  protected stVideoInfo(long cPtr, boolean cMemoryOwn) {
	    swigCMemOwn = cMemoryOwn;
	    swigCPtr = cPtr;
	  }
	  
	  /**
	   * Returns 0 for a null object, otherwise the raw handle.
	   */
	  protected static long getCPtr(stVideoInfo obj) {
	    return (obj == null) ? 0 : obj.swigCPtr;
	  }

	  
	  protected void finalize() {
		  delete();
	  }
	  
	  /**
	   * Clearing swigCMemOwn before the native free, under the lock, means a second call from
	   * finalize or another thread never frees the record again.
	   */
	  protected synchronized void delete() {
		  	if (swigCPtr != 0) {
		  		if (swigCMemOwn) {
		  			swigCMemOwn = false;
		  			nbstreamJNI.delete_stVideoInfo(swigCPtr);
		  		}
		  		// The handle is zeroed even when the record is not owned, so later getters pass 0
		  		// to the native side.
		  		swigCPtr = 0;
		  	}
	  }

	  public stVideoInfo(int nChannelID, int nRequestID, int nOriWidth, int nOriHeight, int nWidth, int nHeight, double fTimeStamp, int nSize) {
		    this(nbstreamJNI.new_stVideoInfo(nChannelID, nRequestID, nOriWidth, nOriHeight, nWidth, nHeight, fTimeStamp, nSize), true);
		  }

		  public int getSize() {
		    return nbstreamJNI.stVideoInfo_getSize(swigCPtr, this);
		  }

		  public int getChannelID() {
		    return nbstreamJNI.stVideoInfo_getChannelID(swigCPtr, this);
		  }

		  public int getHandle() {
		    return nbstreamJNI.stVideoInfo_getHandle(swigCPtr, this);
		  }

		  public int getOriginalWidth() {
		    return nbstreamJNI.stVideoInfo_getOriginalWidth(swigCPtr, this);
		  }

		  public int getOriginalHeight() {
		    return nbstreamJNI.stVideoInfo_getOriginalHeight(swigCPtr, this);
		  }

		  public int getWidth() {
		    return nbstreamJNI.stVideoInfo_getWidth(swigCPtr, this);
		  }

		  public int getHeight() {
		    return nbstreamJNI.stVideoInfo_getHeight(swigCPtr, this);
		  }

		  public double getTimeStamp() {
		    return nbstreamJNI.stVideoInfo_getTimeStamp(swigCPtr, this);
		  }

		  /**
		   * The caller supplies the buffer and nSize, and the native call fills the buffer and
		   * supplies the int result.
		   */
		  public int getVideo(byte[] pVideoData, int nSize) {
		    return nbstreamJNI.stVideoInfo_getVideo(swigCPtr, this, pVideoData, nSize);
		  }

		  private String getDataPtr() {
			    return nbstreamJNI.stVideoInfo_getDataPtr(swigCPtr, this);
			}
}
