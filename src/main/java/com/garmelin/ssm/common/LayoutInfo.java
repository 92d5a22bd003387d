/*
 * Holds one layout record: its identity and parent link, display settings given as integer codes,
 * an ownership string, and the list of cameras it contains. The constructor fixes all values, and
 * they are exposed only through getters, with no setters.
 */
package com.garmelin.ssm.common;

import java.util.ArrayList;

public class LayoutInfo {
	/**
	 * Instance field holding the fully qualified class name, which getTAG returns.
	 */
	private final String TAG = LayoutInfo.class.getName();
	

	// layoutDB fields
	private String createTime;
	private String UID;
	private int type;
	private String parentUID;
	private String name;
	private int layoutType;
	private int screenMode;
	private int patternID;
	private String ownership;


	private ArrayList<CameraInfo> cameraList; 

	public LayoutInfo(String createTime, String uID, int type,
			String parentUID, String name, int layoutType, int screenMode,
			int patternID, String ownership, ArrayList<CameraInfo> cameraList) {
		super();
		this.createTime = createTime;
		UID = uID;
		this.type = type;
		this.parentUID = parentUID;
		this.name = name;
		this.layoutType = layoutType;
		this.screenMode = screenMode;
		this.patternID = patternID;
		this.ownership = ownership;
		// The list is stored by reference, so the caller's list and getCameraList share one
		// object, and later changes to either are visible through both.
		this.cameraList = cameraList;
	}

	public String getTAG() {
		return TAG;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getUID() {
		return UID;
	}

	public int getType() {
		return type;
	}

	public String getParentUID() {
		return parentUID;
	}

	public String getName() {
		return name;
	}

	public int getLayoutType() {
		return layoutType;
	}

	public int getScreenMode() {
		return screenMode;
	}

	public int getPatternID() {
		return patternID;
	}

	public String getOwnership() {
		return ownership;
	}

	public ArrayList<CameraInfo> getCameraList() {
		return cameraList;
	}
}
