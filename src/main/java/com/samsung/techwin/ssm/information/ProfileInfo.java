/*
 * Holds the settings of one video profile: its number, view mode, codec value, resolution and
 * frame rate. The only constructor fills every field, and each field has a setter to change it
 * later. isQuadViewMode compares the stored view mode with one constant. getVideoCodecName reads a
 * codec value as bit flags against CommonProperties.CodecList and returns the name of the first
 * entry that shares a bit with it.
 */
package com.samsung.techwin.ssm.information;

import com.samsung.techwin.ssm.control.CommonProperties;

public class ProfileInfo {

	/**
	 * The -1 starting values here and on the other fields are always overwritten, because the only
	 * constructor assigns every field.
	 */
	private int videoProfileNum = -1;

	public static final int VIEWMODE_UNKNOWN 						= 0;
	public static final int VIEWMODE_NORMAL 						= 1;
	public static final int VIEWMODE_CROPED 						= 2;
	public static final int VIEWMODE_FISHEYE_OVERVIEW 				= 3;
	public static final int VIEWMODE_FISHEYE_PANORAMA 				= 4;
	public static final int VIEWMODE_FISHEYE_DOUBLE_PANORAMA 		= 5;
	public static final int VIEWMODE_FISHEYE_QUARDVIEW				= 6;
	public static final int VIEWMODE_FISHEYE_SINGLEVIEW				= 7;
	public static final int VIEWMODE_FISHEYE_ONEOVERVIEW_TREERECTANGLE			= 8;
	public static final int VIEWMODE_FISHEYE_ONEPANORAMA_TWORECTANGLE			= 9;
	/**
	 * The numbering jumps from 9 to 16, so these values are not a dense range; compare against the
	 * named constants, never by position.
	 */
	public static final int VIEWMODE_FISHEYE_ONEOVERVIEW_OCTARECTANGLE			= 16;
	public static final int VIEWMODE_FISHEYE_360_PANORAMA = 17;
	private int cameraViewMode = -1;
	
	public static final int CODEC_AUDIO_NONE 	= 0;
	public static final int CODEC_AUDIO_G711 	= 1;
	/**
	 * getVideoCodecName reads codec values as bit flags, while the CODEC_AUDIO constants above are
	 * not compared with this field anywhere in this class.
	 */
	private int codec = -1;

	private int resolutionWidth;
	private int resolutionHeight;
	private int frameRate = -1;

	public ProfileInfo(int videoProfileNum, int cameraViewMode, int codec, int width, int height, int frameRate) {
		this.videoProfileNum = videoProfileNum;
		this.cameraViewMode = cameraViewMode;
		this.codec = codec;
		this.resolutionWidth = width;
		this.resolutionHeight = height;
		this.frameRate = frameRate;
	}

	public int getVideoProfileNum() {
		return videoProfileNum;
	}

	public void setVideoProfileNum(int videoProfileNum) {
		this.videoProfileNum = videoProfileNum;
	}

	/**
	 * @return the quardview
	 */
	public boolean isQuadViewMode() {
		// Returns true only when the stored mode equals 6; every other mode, including the -1
		// starting value, gives false.
		return (VIEWMODE_FISHEYE_QUARDVIEW == this.cameraViewMode)?true:false;
	}

	/**
	 * @return the codec
	 */
	public int getCodecVideo() {
		return codec;
	}
	
	/**
	 * @param codec the codec to set
	 */
	public void setVideoCodec(int codec) {
		this.codec = codec;
	}

	/**
	 * @return the Name of codec
	 */
	public String getVideoCodecName(int codec) {
		// Reads the codec parameter, not this object's field. Entries are checked in declaration
		// order and the first one sharing any bit wins, so a value with several bits set yields
		// one name only. A codec of 0 shares no bit with any entry, so the empty string is
		// returned.
		String name = "";
		CommonProperties.CodecList[] list = CommonProperties.CodecList.values();
		for (CommonProperties.CodecList c : list) {
			if ((c.getBit() & codec) > 0) {
				return c.getName();
			}
		}
		return name;
	}

	/**
	 * @return the resolutionWidth
	 */
	public int getResolutionWidth() {
		return resolutionWidth;
	}

	/**
	 * @param width the resolutionWidth to set
	 */
	public void setResolutioWidth(int width) {
		this.resolutionWidth = width;
	}
	
	/**
	 * @return the resolutionHeight
	 */
	public int getResolutionHeight() {
		return resolutionHeight;
	}

	/**
	 * @param height the resolutionHeight to set
	 */
	public void setResolutionHeight(int height) {
		this.resolutionHeight = height;
	}
	
	public String getResolution() {
		// For example, a width of 1920 and a height of 1080 give "1920x1080".
		return String.format("%dx%d", resolutionWidth, resolutionHeight);
	}

	/**
	 * @return the frameRate
	 */
	public int getFrameRate() {
		return frameRate;
	}

	/**
	 * @param frameRate the frameRate to set
	 */
	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}
}
