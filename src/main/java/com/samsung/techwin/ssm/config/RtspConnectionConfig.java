package com.samsung.techwin.ssm.config;

public final class RtspConnectionConfig {
	/**
	 * Values of addressType, which picks the setConfig variant that setters re-run.
	 */
	public static final int TYPE_IP 	= 0;
	public static final int TYPE_DDNS 	= 1;

	private String url 			= "";
	private int addressType 	= TYPE_IP;
	private String ddnsId 		= "";
	private boolean checkDdns 	= false;
	
	private String id 				= "";
	private String password 		= "";
	private String host 			= "";
	private int port 				= -1;
	private String cameraUid 		= "";
	private int videoUid 			= -1;
	private boolean iFrame 			= false;
	private int randomKey 			= -1;
	private boolean playback 		= false;
	private String transcodeUri 	= "";
	private String multipasswordUri 	= "";

	
	public RtspConnectionConfig() {
	}

	public RtspConnectionConfig(String url) {
		this.url = url;
	}
	
	/**
	 * Field initializers run before this body, so iFrame, randomKey and playback pass in their
	 * defaults of false, -1 and false.
	 */
	public RtspConnectionConfig(String id, String password, String host, int port, String cameraUid, int videoUid, String transcodeUri) {
		setConfig(id, password, host, port, cameraUid, videoUid, iFrame, randomKey, playback, transcodeUri);
	}

	public RtspConnectionConfig(String id, String password, String host, int port, String cameraUid, int videoUid, boolean iFrame, int randomKey, boolean playback, String transcodeUri) {
		setConfig(id, password, host, port, cameraUid, videoUid, iFrame, randomKey, playback, transcodeUri);
	}
	
	public RtspConnectionConfig(String id, String password, String ddnsId, String cameraUid, int videoUid, boolean iFrame, int randomKey, boolean playback, String transcodeUri) {
		setConfig(id, password, ddnsId, cameraUid, videoUid, iFrame, randomKey, playback, transcodeUri);
	}
	
	/**
	 * DDNS variant: host and port keep their old values, and url is emptied.
	 */
	private void setConfig(String id, String password, String ddnsId, String cameraUid, int videoUid, boolean iFrame, int randomKey, boolean playback, String transcodeUri) {
		this.addressType = TYPE_DDNS;
		this.id = id;
		this.password = password;
		this.ddnsId = ddnsId;
		this.cameraUid = cameraUid;
		this.videoUid = videoUid;
		this.iFrame = iFrame;
		this.randomKey = randomKey;
		this.playback = playback;
		this.transcodeUri = transcodeUri;
		this.url = "";
	}
	
	private void setConfig(String id, String password, String host, int port, String cameraUid, int videoUid, boolean iFrame, int randomKey, boolean playback, String transcodeUri) {
		this.addressType = TYPE_IP;
		this.id = id;
		this.password = password;
		this.host = host;
		this.port = port;
		this.cameraUid = cameraUid;
		this.videoUid = videoUid;
		this.iFrame = iFrame;
		this.randomKey = randomKey;
		this.playback = playback;
		this.transcodeUri = transcodeUri;
		
		this.url = String.format("rtsp://%s:%s@%s:%d/%s/%d", id, password, host, port, cameraUid, videoUid);
		this.url += multipasswordUri;		
		if (playback) {
			this.url += "/playback";
			this.url += this.transcodeUri;
		}
		if (iFrame) {
			this.url += "/iframe";
		}
		// The default -1 adds no key segment, and any value from 0 upward is appended.
		if (randomKey > -1) {
			this.url += "/" + randomKey;
		}
	}

	public boolean isCheckDdns() {
		return checkDdns;
	}

	/**
	 * Rebuilds the IP-format URL whatever addressType is, using the stored host and port.
	 */
	public void setVideoUid(int videoUid) {
		this.videoUid = videoUid;
		this.url = String.format("rtsp://%s:%s@%s:%d/%s/%d", id, password, host, port, cameraUid, videoUid);
		this.url += multipasswordUri;
		if (playback) {
			this.url += "/playback";
			this.url += this.transcodeUri;
		}
		if (iFrame) {
			this.url += "/iframe";
		}
		if (randomKey > -1) {
			this.url += "/" + randomKey;
		}		
	}
	
	/**
	 * Turning the flag on switches to TYPE_IP and rebuilds url from the stored host and port.
	 * Turning it off only records the flag and leaves addressType as it is.
	 */
	public void setCheckDdns(boolean checkDdns) {
		if (checkDdns) {
			setConfig(id, password, host, port, cameraUid, videoUid, iFrame, randomKey, playback, transcodeUri);
		}
		
		this.checkDdns = checkDdns;
	}
	
	public int getAddressType() {
		return addressType;
	}
	
	public String getDdnsId() {
		return ddnsId;
	}

	/**
	 * In DDNS mode the host is only stored and url stays empty. In IP mode setConfig stores the
	 * host and puts it into the rebuilt url.
	 */
	public void setHost(String host) {
		if (addressType == TYPE_DDNS) {
			this.host = host;
			setConfig(id, password, ddnsId, cameraUid, videoUid, iFrame, randomKey, playback, transcodeUri);
		}
		else {
			setConfig(id, password, host, port, cameraUid, videoUid, iFrame, randomKey, playback, transcodeUri);
		}
	}

	/**
	 * Same split as setHost: DDNS mode stores the port only, and IP mode rebuilds url with it.
	 */
	public void setPort(int port) {
		if (addressType == TYPE_DDNS) {
			this.port = port;
			setConfig(id, password, ddnsId, cameraUid, videoUid, iFrame, randomKey, playback, transcodeUri);
		}
		else {
			setConfig(id, password, host, port, cameraUid, videoUid, iFrame, randomKey, playback, transcodeUri);
		}
	}

	/**
	 * The new value reaches the field through setConfig, which also rebuilds or clears url.
	 */
	public void setPlayback(boolean playback) {
		if (addressType == TYPE_DDNS) {
			setConfig(id, password, ddnsId, cameraUid, videoUid, iFrame, randomKey, playback, transcodeUri);
		}
		else {
			setConfig(id, password, host, port, cameraUid, videoUid, iFrame, randomKey, playback, transcodeUri);
		}
	}	
	
	public void setIFrame(boolean iFrame) {
		if (addressType == TYPE_DDNS) {
			setConfig(id, password, ddnsId, cameraUid, videoUid, iFrame, randomKey, playback, transcodeUri);
		}
		else {
			setConfig(id, password, host, port, cameraUid, videoUid, iFrame, randomKey, playback, transcodeUri);
		}
	}
	
	public void setRandomKey(int randomKey) {
		if (addressType == TYPE_DDNS) {
			setConfig(id, password, ddnsId, cameraUid, videoUid, iFrame, randomKey, playback, transcodeUri);
		}
		else {
			setConfig(id, password, host, port, cameraUid, videoUid, iFrame, randomKey, playback, transcodeUri);
		}
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * The value is appended to the current url at once. It is also stored, so every later IP-mode
	 * rebuild, which starts url afresh, puts it right after the videoUid segment.
	 */
	public void setMultipasswordUri(String url) {
		this.multipasswordUri = url;
		this.url += this.multipasswordUri;
	}
	
	public String getUrl() {
		return url;
	}
}
