package com.garmelin.ssm.common;

/**
 * One permission entry of a user group: the channel and the media gateway, site and component it
 * belongs to.
 */
public class SiteGuidInfo {
	/** UID of the media gateway that serves the channel */
	private String serverGuid;
	private String siteGuid;
	private String componentGuid;
	private String channelGuid;
	/** 8192 marks a camera channel */
	private int channelType;

	/**
	 * Values are kept as given, in the order server, site, component, channel, then type. None of
	 * them is checked.
	 */
	public SiteGuidInfo(String serverGuid, String siteGuid,
			String componentGuid, String channelGuid, int channelType) {
		super();
		this.serverGuid = serverGuid;
		this.siteGuid = siteGuid;
		this.componentGuid = componentGuid;
		this.channelGuid = channelGuid;
		this.channelType = channelType;
	}

	public String getServerGuid() {
		return serverGuid;
	}

	public String getSiteGuid() {
		return siteGuid;
	}

	public String getComponentGuid() {
		return componentGuid;
	}

	public String getChannelGuid() {
		return channelGuid;
	}
}
