package com.garmelin.ssm.common;

/**
 * One site of the GetSiteList reply ("SITE" entries), kept as the strings the reply gave.
 */
public class SiteInfo {
	// siteDB fields
	private String createTime;
	private String UID;
	private String type;
	private String parentUID;
	private String systemUid;
	private String name;
	private String nameExt;

	/**
	 * All values are the reply's strings as given; createTime is kept as text and not parsed into
	 * a time.
	 */
	public SiteInfo(String createTime, String uID, String type,
			String parentUID, String systemUid, String name, String nameExt) {
		super();
		this.createTime = createTime;
		UID = uID;
		this.type = type;
		this.parentUID = parentUID;
		this.systemUid = systemUid;
		this.name = name;
		this.nameExt = nameExt;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getUID() {
		return UID;
	}

	public String getParentUID() {
		return parentUID;
	}

	public String getName() {
		return name;
	}
}
