/*
 * Describes one media gateway in two stages. The constructor records its identity, and setMGInfo
 * later fills in connection details such as addresses, ports, SSL and transcoder settings. Two
 * mutable flags record whether the gateway is alive and whether its WAN endpoint should be used.
 * getMGAddress and getMGHttpPort return either the WAN or the HTTP address and port, depending on
 * that flag. Package-visible parent and child fields let gateways be linked into a tree.
 */
package com.garmelin.ssm.common;

import java.util.ArrayList;

public class MediaGatewayInfo {
	// MediaGatewayDB fields
	private String createTime;
	private String UID;
	private String Type;
	private String Name;

	// mgInfo fields
	private String systemGuid;
	private String capability;
	private boolean useDDNS;
	private String useSSL;
	private String tcpAddress;
	private String httpAddress;
	private String httpsAddress;
	private String rtspAddress;
	private String wanAddress;
	private int tcpPort;
	private int httpPort;
	private int httpsPort;
	private int rtspPort;
	private int wanPort;
	private String transcoderLicense;
	private String transcoderEnable;

	/**
	 * treeChildren starts as an empty list, so code walking the tree can iterate it without a null
	 * check unless the list is reassigned.
	 */
	MediaGatewayInfo treeParent;
	ArrayList<MediaGatewayInfo> treeChildren = new ArrayList<MediaGatewayInfo>();

	private boolean aliveMediaGateway = false;
	private boolean useWan = false;

	public MediaGatewayInfo(String createTime, String uID, String type,
			String name) {
		super();
		this.createTime = createTime;
		UID = uID;
		Type = type;
		Name = name;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getUID() {
		return UID;
	}

	public String getType() {
		return Type;
	}

	public String getName() {
		return Name;
	}

	/**
	 * Until this is called, the address strings are null and the ports are 0. Mind the argument
	 * order: five address strings, then transcoderEnable before transcoderLicense, then five
	 * ports. Swapping two neighbours of the same type still compiles.
	 */
	public void setMGInfo(String systemGuid, String capability,
			boolean useDDNS, String useSSL, String tcpAddress,
			String httpAddress, String httpsAddress, String rtspAddress,
			String wanAddress, String transcoderEnable, String transcoderLicense, int tcpPort,
			int httpPort, int httpsPort, int rtspPort, int wanPort) {
		this.systemGuid = systemGuid;
		this.capability = capability;
		this.useDDNS = useDDNS;
		this.useSSL = useSSL;
		this.tcpAddress = tcpAddress;
		this.httpAddress = httpAddress;
		this.httpsAddress = httpsAddress;
		this.rtspAddress = rtspAddress;
		this.wanAddress = wanAddress;
		this.transcoderEnable = transcoderEnable;
		this.transcoderLicense = transcoderLicense;
		this.tcpPort = tcpPort;
		this.httpPort = httpPort;
		this.httpsPort = httpsPort;
		this.rtspPort = rtspPort;
		this.wanPort = wanPort;
	}

	public String getSystemGuid() {
		return systemGuid;
	}

	public String getCapability() {
		return capability;
	}

	public boolean getUseDDNS() {
		return useDDNS;
	}

	public String getUseSSL() {
		return useSSL;
	}

	public String getTcpAddress() {
		return tcpAddress;
	}

	public String getHttpAddress() {
		return httpAddress;
	}

	public String getHttpsAddress() {
		return httpsAddress;
	}

	public String getRtspAddress() {
		return rtspAddress;
	}

	public String getWanAddress() {
		return wanAddress;
	}

	public int getTcpPort() {
		return tcpPort;
	}

	public int getHttpPort() {
		return httpPort;
	}

	public int getHttpsPort() {
		return httpsPort;
	}

	public int getRtspPort() {
		return rtspPort;
	}

	public int getWanPort() {
		return wanPort;
	}

	public boolean getUseWan() {
		return useWan;
	}

	public void setUseWan(boolean useWan) {
		this.useWan = useWan;
	}

	/**
	 * With useWan true, this returns wanAddress and getMGHttpPort returns wanPort. With the
	 * default false, both return httpAddress and httpPort.
	 */
	public String getMGAddress() {
		return useWan ? getWanAddress() : getHttpAddress();
	}

	public int getMGHttpPort() {
		return useWan ? getWanPort() : getHttpPort();
	}

	/**
	 * Unlike the HTTP pair, the RTSP port ignores useWan and always returns the stored rtspPort.
	 */
	public int getMGRtspPort() {
		return rtspPort;
	}

	public boolean isAliveMediaGateway() {
		return aliveMediaGateway;
	}

	public void setAliveMediaGateway(boolean aliveMediaGateway) {
		this.aliveMediaGateway = aliveMediaGateway;
	}

	public String getTranscoderLicense() {
		return transcoderLicense;
	}

	public String getTranscoderEnable() {
		return transcoderEnable;
	}

}
