/*
 * Declares the native entry points for the streaming library: stream control on CNBStream,
 * callback wiring for CNBCallback, helpers on CNBUtil, and accessors for the video, audio and
 * event info structs. Instance calls take the raw native pointer followed by the Java object
 * holding it. Because that object is an argument of the native call, it stays reachable until the
 * call returns, so its finalizer cannot free the pointer during the call. Native code reports
 * frames and events back through the three static SwigDirector methods, which wrap the incoming
 * pointer and hand it to the Java callback object.
 */
package com.samsung.techwin.ipolis.stream;

public class nbstreamJNI {
  /**
   * Binds a Java callback object to the native object at cptr; the two flags are passed straight
   * through to the native side.
   */
  public final static native void CNBCallback_director_connect(CNBCallback self, long cptr, boolean mem_own, boolean weak_global);
  public final static native void CNBCallback_change_ownership(CNBCallback self, long cptr, boolean take_or_release);

  /**
   * Entry for video frames from native code; the struct pointer is wrapped with false as its
   * ownership flag.
   */
  public static void SwigDirector_CNBCallback_callbackVideo(CNBCallback self, long videoInfo) {
    self.callbackVideo(new stVideoInfo(videoInfo, false));
  }

  /**
   * stAudioInfo.delete frees only when its ownership flag is true, so a wrapper made here never
   * frees the native struct, even when it is finalized.
   */
  public static void SwigDirector_CNBCallback_callbackAudio(CNBCallback self, long audioInfo) {
    self.callbackAudio(new stAudioInfo(audioInfo, false));
  }

  /**
   * As with audio, the event wrapper gets false, so stEventInfo.delete and its finalizer skip the
   * native free.
   */
  public static void SwigDirector_CNBCallback_callbackEvent(CNBCallback self, long evtInfo) {
    self.callbackEvent(new stEventInfo(evtInfo, false));
  }

  /**
   * Each callback has a plain and an Explicit entry point with the same arguments: the callback's
   * pointer and object, then the info struct's pointer and object.
   */
  public final static native void CNBCallback_callbackVideo(long jarg1, CNBCallback jarg1_, long jarg2, stVideoInfo jarg2_);
  public final static native void CNBCallback_callbackVideoSwigExplicitCNBCallback(long jarg1, CNBCallback jarg1_, long jarg2, stVideoInfo jarg2_);
  public final static native void CNBCallback_callbackAudio(long jarg1, CNBCallback jarg1_, long jarg2, stAudioInfo jarg2_);
  public final static native void CNBCallback_callbackAudioSwigExplicitCNBCallback(long jarg1, CNBCallback jarg1_, long jarg2, stAudioInfo jarg2_);
  public final static native void CNBCallback_callbackEvent(long jarg1, CNBCallback jarg1_, long jarg2, stEventInfo jarg2_);
  public final static native void CNBCallback_callbackEventSwigExplicitCNBCallback(long jarg1, CNBCallback jarg1_, long jarg2, stEventInfo jarg2_);
  /**
   * Each new_ call returns a raw pointer to a fresh native object, and the matching delete_ takes
   * that pointer back.
   */
  public final static native long new_CNBCallback();
  public final static native void delete_CNBCallback(long jarg1);
  public final static native long new_CNBStream(int jarg1);
  public final static native void delete_CNBStream(long jarg1);
  public final static native int CNBStream_init(long jarg1, CNBStream jarg1_);
  public final static native void CNBStream_destroy(long jarg1, CNBStream jarg1_);
  /**
   * Overloads of play, where the numeric suffix gives each parameter combination its own name;
   * every overload leads with an int except SWIG_3, which leads with a String.
   */
  public final static native int CNBStream_play__SWIG_0(long jarg1, CNBStream jarg1_, int jarg2);
  public final static native int CNBStream_play__SWIG_1(long jarg1, CNBStream jarg1_, int jarg2, double jarg3);
  public final static native int CNBStream_play__SWIG_2(long jarg1, CNBStream jarg1_, int jarg2, double jarg3, int jarg4);
  public final static native int CNBStream_play__SWIG_3(long jarg1, CNBStream jarg1_, String jarg2, int jarg3, double jarg4, int jarg5);
  public final static native int CNBStream_play__SWIG_4(long jarg1, CNBStream jarg1_, int jarg2, String jarg3);
  public final static native int CNBStream_play__SWIG_5(long jarg1, CNBStream jarg1_, int jarg2, String jarg3, int jarg4);
  /**
   * Most of these per-stream calls take an int ahead of their own values, while setColorFormat and
   * setLogLevel take a single int.
   */
  public final static native int CNBStream_pause(long jarg1, CNBStream jarg1_, int jarg2);
  public final static native int CNBStream_close(long jarg1, CNBStream jarg1_, int jarg2);
  public final static native int CNBStream_setDisplaySize(long jarg1, CNBStream jarg1_, int jarg2, int jarg3, int jarg4);
  public final static native String CNBStream_getErrorStr(long jarg1, CNBStream jarg1_, int jarg2);
  /**
   * The callback is passed as both pointer and object, so it stays reachable while this
   * registration runs.
   */
  public final static native int CNBStream_setCallback(long jarg1, CNBStream jarg1_, int jarg2, long jarg3, CNBCallback jarg3_);
  public final static native int CNBStream_setSeekPlay(long jarg1, CNBStream jarg1_, int jarg2, int jarg3);
  public final static native int CNBStream_getChannelStatus(long jarg1, CNBStream jarg1_, int jarg2);
  public final static native int CNBStream_setMaxBufferSize(long jarg1, CNBStream jarg1_, int jarg2, int jarg3, int jarg4);
  public final static native int CNBStream_setColorFormat(long jarg1, CNBStream jarg1_, int jarg2);
  public final static native int CNBStream_setLogLevel(long jarg1, CNBStream jarg1_, int jarg2);
  public final static native int CNBStream_setFrameMode(long jarg1, CNBStream jarg1_, int jarg2, int jarg3);
  /**
   * The four open overloads share one base list; SWIG_1 adds an int before the Strings, SWIG_2
   * adds a third String, SWIG_3 adds both, and all four end with two ints.
   */
  public final static native int CNBStream_open__SWIG_0(long jarg1, CNBStream jarg1_, int jarg2, String jarg3, int jarg4, int jarg5, int jarg6, int jarg7, String jarg8, String jarg9, int jarg10, int jarg11);
  public final static native int CNBStream_open__SWIG_1(long jarg1, CNBStream jarg1_, int jarg2, String jarg3, int jarg4, int jarg5, int jarg6, int jarg7, int jarg8, String jarg9, String jarg10, int jarg11, int jarg12);
  public final static native int CNBStream_open__SWIG_2(long jarg1, CNBStream jarg1_, int jarg2, String jarg3, int jarg4, int jarg5, int jarg6, int jarg7, String jarg8, String jarg9, String jarg10, int jarg11, int jarg12);
  public final static native int CNBStream_open__SWIG_3(long jarg1, CNBStream jarg1_, int jarg2, String jarg3, int jarg4, int jarg5, int jarg6, int jarg7, int jarg8, String jarg9, String jarg10, String jarg11, int jarg12, int jarg13);
  public final static native String CNBStream_getStatusMessage(long jarg1, CNBStream jarg1_, int jarg2);
  public final static native int CNBStream_setMobileViewerType(long jarg1, CNBStream jarg1_, int jarg2);
  public final static native String CNBStream_getAdditionalInfo(long jarg1, CNBStream jarg1_, int jarg2);
  public final static native int CNBStream_setSunapi(long jarg1, CNBStream jarg1_, int jarg2, boolean jarg3);
  public final static native int CNBStream_setModelType(long jarg1, CNBStream jarg1_, int jarg2, int jarg3);
  public final static native int CNBStream_getVideoWidth(long jarg1, CNBStream jarg1_, int jarg2);
  public final static native int CNBStream_getVideoHeight(long jarg1, CNBStream jarg1_, int jarg2);
  public final static native int CNBStream_getVideoFrameRate(long jarg1, CNBStream jarg1_, int jarg2);
  public final static native int CNBStream_getAudioRate(long jarg1, CNBStream jarg1_, int jarg2);
  public final static native int CNBStream_getAudioChannels(long jarg1, CNBStream jarg1_, int jarg2);
  public final static native long new_CNBUtil();
  public final static native void delete_CNBUtil(long jarg1);
  /**
   * Unlike the instance calls, these two take no CNBUtil object, only two long values and two
   * ints.
   */
  public final static native int CNBUtil_Yuv420ToRgba(long jarg1, long jarg2, int jarg3, int jarg4);
  public final static native int CNBUtil_rgbaToYuv420(long jarg1, long jarg2, int jarg3, int jarg4);
  public final static native String CNBUtil_getTemporaryRandomString(long jarg1, CNBUtil jarg1_);
  public final static native String CNBUtil_getTemporaryRandomString2(long jarg1, CNBUtil jarg1_);
  public final static native long new_stVideoInfo(int jarg1, int jarg2, int jarg3, int jarg4, int jarg5, int jarg6, double jarg7, int jarg8);
  public final static native void delete_stVideoInfo(long jarg1);
  public final static native int stVideoInfo_getHandle(long jarg1, stVideoInfo jarg1_);
  public final static native int stVideoInfo_getChannelID(long jarg1, stVideoInfo jarg1_);
  public final static native int stVideoInfo_getWidth(long jarg1, stVideoInfo jarg1_);
  public final static native int stVideoInfo_getHeight(long jarg1, stVideoInfo jarg1_);
  public final static native int stVideoInfo_getOriginalWidth(long jarg1, stVideoInfo jarg1_);
  public final static native int stVideoInfo_getOriginalHeight(long jarg1, stVideoInfo jarg1_);
  public final static native double stVideoInfo_getTimeStamp(long jarg1, stVideoInfo jarg1_);
  public final static native int stVideoInfo_getSize(long jarg1, stVideoInfo jarg1_);
  public final static native int stVideoInfo_getVideo(long jarg1, stVideoInfo jarg1_, byte[] jarg2, int jarg3);
  public final static native String stVideoInfo_getDataPtr(long jarg1, stVideoInfo jarg1_);
  public final static native long new_stAudioInfo(int jarg1, int jarg2, int jarg3, int jarg4, int jarg5, double jarg6, int jarg7);
  public final static native void delete_stAudioInfo(long jarg1);
  public final static native int stAudioInfo_getHandle(long jarg1, stAudioInfo jarg1_);
  public final static native int stAudioInfo_getChannelID(long jarg1, stAudioInfo jarg1_);
  public final static native int stAudioInfo_getRate(long jarg1, stAudioInfo jarg1_);
  public final static native int stAudioInfo_getChannels(long jarg1, stAudioInfo jarg1_);
  public final static native double stAudioInfo_getTimeStamp(long jarg1, stAudioInfo jarg1_);
  public final static native int stAudioInfo_getSize(long jarg1, stAudioInfo jarg1_);
  public final static native int stAudioInfo_getAudio(long jarg1, stAudioInfo jarg1_, byte[] jarg2, int jarg3);
  public final static native int stAudioInfo_getFmt(long jarg1, stAudioInfo jarg1_);
  public final static native String stAudioInfo_getDataPtr(long jarg1, stAudioInfo jarg1_);
  /**
   * Event structs are the only info type here with setters as well as getters.
   */
  public final static native long new_stEventInfo(int jarg1, int jarg2, int jarg3, int jarg4, int jarg5);
  public final static native void delete_stEventInfo(long jarg1);
  public final static native int stEventInfo_getHandle(long jarg1, stEventInfo jarg1_);
  public final static native int stEventInfo_getChannelID(long jarg1, stEventInfo jarg1_);
  public final static native int stEventInfo_getMediaType(long jarg1, stEventInfo jarg1_);
  public final static native int stEventInfo_getEventType(long jarg1, stEventInfo jarg1_);
  public final static native int stEventInfo_getEventInfo(long jarg1, stEventInfo jarg1_);
  public final static native void stEventInfo_setHandle(long jarg1, stEventInfo jarg1_, int jarg2);
  public final static native void stEventInfo_setChannelID(long jarg1, stEventInfo jarg1_, int jarg2);
  public final static native void stEventInfo_setMediaType(long jarg1, stEventInfo jarg1_, int jarg2);
  public final static native void stEventInfo_setEventType(long jarg1, stEventInfo jarg1_, int jarg2);
  public final static native void stEventInfo_setEventInfo(long jarg1, stEventInfo jarg1_, int jarg2);
  /**
   * Returns the native code for the unknown color format; NB_COLOR_FORMAT reads it while building
   * its first constant and numbers the rest from it.
   */
  public final static native int COLOR_FORMAT_UNKNOWN_get();

  static {
    // Runs once, when the class is first initialized, which happens on the first call to any of
    // its static methods, such as NB_COLOR_FORMAT's read of the unknown format code.
    swig_module_init();
  }

  private final static native void swig_module_init();
}
