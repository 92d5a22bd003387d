/*
 * Describes one camera or recorded-file entry: identity, addresses and ports, profile numbers,
 * codec, string flags, a 64-bit capability mask and optional multi-password data. The CAP_
 * constants are bits that the is...Cap methods and getActivate test against that mask. Media
 * gateway address and ports are looked up by mgIndex in the gateway list that AccountInfo holds.
 * getMultiPassword encrypts each stored password with AES under a fresh random IV, and AESEnctypt
 * and appendHex render the result as dash-separated hex.
 */
package com.garmelin.ssm.common;

import com.garmelin.ssm.search.DstInfo;
import com.samsung.techwin.ssm.control.CommonProperties;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CameraInfo implements Serializable {
	private static final long serialVersionUID = 2L;

	/**
	 * No method here assigns status, so it keeps this initial value.
	 */
	private int status = 1;  // 1 : available, 0 : disable
	
	/**
	 * Each constant is a single bit of the capability mask. A mask of 0x5 has CAP_DEACTIVATE and
	 * CAP_LIVE set.
	 */
	public static final long CAP_NONE					= 0x0000000000000000L;
	public static final long CAP_DEACTIVATE 			= 0x0000000000000001L;// 장비 Activate/Deactivate 
	public static final long CAP_VIDEO_OFF 				= 0x0000000000000002L;// Video Off
	public static final long CAP_LIVE 					= 0x0000000000000004L;// Live 상태 
	public static final long CAP_PLAYBACK 				= 0x0000000000000008L;// Playback 상태 
	public static final long CAP_PTZ_CONTROL 			= 0x0000000000000080L;// PTZ Control 상태
	public static final long CAP_SEARCH_OVERLAP_TRACK 	= 0x0000000000001000L;// Search overlap track
	public static final long CAP_GET_VIDEO_INFO 		= 0x0000000000100000L;// Get video info  
	public static final long CAP_GET_VIDEO_INFO_EX 		= 0x0000000000200000L;// Get video info Ex
	public static final long CAP_GET_VIDEO_INFO_EX2 	= 0x0000000000400000L;// Get video info Ex2 flags
	public static final long CAP_VIDEO_COVERT_LIVE 		= 0x0000000000800000L;// covert live
	public static final long CAP_VIDEO_COVERT_PLAYBACK 	= 0x0000000001000000L;// covert Playback
	public static final long CAP_VIDEO_MULTI_PROFILE 	= 0x0000000002000000L;// Multi profile
	public static final long CAP_VIDEO_TRANSCODE_PROFILE = 0x0000000004000000L;// Transcode profile
	public static final long CAP_DIGITAL_PTZ_PROFILE 	= 0x0000800000000000L;// onvif digital ptz profile
	public static final long CAP_DIGITAL_PTZ 			= 0x0000200000000000L;// onvif digital ptz
	public static final long CAP_FISHEYE 				= 0x0000000200000000L;// Video Fisheye Camera
	public static final long CAP_GET_ALL_VIDEO_PROFILE 	= 0x0040000000000000L;// Get all video profiles
	public static final long CAP_MULTI_PASSWORD 		= 0x0100000000000000L;// Multi Passwords
	public static final long CAP_PLAYBACK_AUTHORITY 	= 0x0080000000000000L;// Playback authority
	

	private String name;      // 시스템이 사용하기 위한 이름
	private String name2;     // 사용자가 사용하는 이름, 사용하자 친화적 문자열
	private String UID;       // 카메라 UID
	private long capability; // 카메라의 capability(BML, Pro에서 사용하는 장비 상태의 capabilty)

	
	private String ordering;
	private String disable;
	private String audioOn;
	private String covert;
	private String videoOn;
	private String PTZCap;
	private String createTime;
	private int addressType;
	private String ddnsID;
	private boolean useDDNS;
	private String addressHTTP;
	private String addressTCP;
	private String addressWAN;
	private String portHTTP;
	private String portTCP;
	private String portWAN;
	private int profileHigh;
	private int profileMedium;
	private int profileLow;
	private int codec;
	// Encoder 일 때
	private int channelNum;
	private int profileNum;
	/**
	 * Index into AccountInfo's media gateway list. It defaults to 0, the first gateway, until
	 * setMgIndex is called.
	 */
	private int mgIndex;

	public final static int COMPONENT_TYPE_NONE = 0;
	public final static int COMPONENT_TYPE_DVR = 1;
	public final static int COMPONENT_TYPE_NETWORK_CAMERA = 2;
	public final static int COMPONENT_TYPE_NVR = 3;
	public final static int COMPONENT_TYPE_ENCODER = 4;
	public final static int COMPONENT_TYPE_RECORDING_SERVER = 5;
	public final static int COMPONENT_TYPE_IO_MODULE = 6;
	public final static int COMPONENT_TYPE_TS_CONTAINER = 7;
	public final static int COMPONENT_TYPE_NET_I_WARE = 8;
	public final static int COMPONENT_TYPE_PANORAMA = 9;
	
	/**
	 * The default COMPONENT_TYPE_NONE counts as supporting profile info in
	 * iSuportProfileInfoDeviceType.
	 */
	private int deviceType = COMPONENT_TYPE_NONE;
	private String deviceName;
	private String deviceUID;
	
	private DstInfo mDstInfo = null;
	private ArrayList<Integer> speed;
	
	/**
	 * Only setMultiPassword sets this flag and only setClearMultiPassword clears it.
	 * mMultiPasswordIndex counts how many leading entries getMultiPassword encrypts.
	 */
	private boolean isMultiPassword = false;
	private int mMultiPasswordIndex = 0;
	private String[] mMultiPassword;
	
	/**
	 * Key handed to AESEnctypt for every password; anything that decrypts the output needs these
	 * same 16 bytes.
	 */
	private byte [] AESKey = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
	
	/**
	 * Buffer that getMultiPassword refills with random bytes before each encryption, so after a
	 * call it holds the IV of the last password encrypted.
	 */
	private byte [] IV = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
	
	public CameraInfo() {
	}
	
	/**
	 * Builds a minimal encoder-channel entry with only profile number, channel number and camera
	 * UID set; every other field keeps its default.
	 */
	public CameraInfo(int profileNum, int channelNum, String camUID) {
		this.profileNum = profileNum;
		this.channelNum = channelNum;
		this.UID = camUID;
	}
	
	/**
	 * capability and useDDNS arrive boxed and are unboxed on assignment, so passing null for
	 * either throws NullPointerException.
	 */
	public CameraInfo(String name, String UID, Long capability, String name2, String ordering,
			String disable, String audioOn, String covert, String videoOn, String PTZCap,
			String createTime, int addressType, String ddnsID, Boolean useDDNS, String addressHTTP, String addressTCP, String addressWAN, 
			String portHTTP, String portTCP, String portWAN, 
			int profileHigh, int profileMedium, int profileLow, int codec) {
		
		this.name = name;
		this.UID = UID;
		this.capability = capability;
		this.name = name;
		this.name2 = name2;
		this.ordering = ordering;
		this.disable = disable;
		this.audioOn = audioOn;
		this.covert = covert;
		this.videoOn = videoOn;
		this.PTZCap = PTZCap;
		this.createTime = createTime;
		this.addressType = addressType;
		this.ddnsID = ddnsID;
		this.useDDNS = useDDNS;
		this.addressHTTP = addressHTTP;
		this.addressTCP = addressTCP;
		this.addressWAN = addressWAN;
		this.portHTTP = portHTTP;
		this.portTCP = portTCP;
		this.portWAN = portWAN;
		this.profileHigh = profileHigh;
		this.profileMedium = profileMedium;
		this.profileLow = profileLow;
		this.codec = codec;
	}
	
	// 파일명, Camera UID, 파일 생성시간, Device Name, Device UID
	public CameraInfo(String name, String UID, String createTime, 
			String deviceName, String deviceUID) {
		this.name = name;
		this.UID = UID;
		this.createTime = createTime;
		this.deviceName = deviceName;
		this.deviceUID = deviceUID;
	}
	
	
	/**
	 * Overwrites every descriptive field except name, UID, createTime, the device fields and the
	 * multi-password state. All arguments are primitives or strings, so nothing is unboxed.
	 */
	public void setAdditionalCameraInfo(long capability, String name2, String ordering,
			String disable, String audioOn, String covert, String videoOn, String PTZCap,
			int addressType, String ddnsID, boolean useDDNS, String addressHTTP, String addressTCP, String addressWAN, 
			String portHTTP, String portTCP, String portWAN,
			int profileHigh, int profileMedium, int profileLow, int codec) {
		
		this.capability = capability;
		this.name2 = name2;
		this.ordering = ordering;
		this.disable = disable;
		this.audioOn = audioOn;
		this.covert = covert;
		this.videoOn = videoOn;
		this.PTZCap = PTZCap;
		this.addressType = addressType;
		this.ddnsID = ddnsID;
		this.useDDNS = useDDNS;
		this.addressHTTP = addressHTTP;
		this.addressTCP = addressTCP;
		this.addressWAN = addressWAN;
		this.portHTTP = portHTTP;
		this.portTCP = portTCP;
		this.portWAN = portWAN;
		this.profileHigh = profileHigh;
		this.profileMedium = profileMedium;
		this.profileLow = profileLow;
		this.codec = codec;
	}
	
	/**
	 * Works like the primitive overload but also replaces name and createTime. The boxed
	 * capability and useDDNS must be non-null, or unboxing throws NullPointerException.
	 */
	public void setAdditionalCameraInfo(Long capability, String name, String name2, String ordering,
			String disable, String audioOn, String covert, String videoOn, String PTZCap,
			String createTime, int addressType, String ddnsID, Boolean useDDNS, String addressHTTP, String addressTCP, String addressWAN, 
			String portHTTP, String portTCP, String portWAN, 
			int profileHigh, int profileMedium, int profileLow, int codec) {
		
		this.capability = capability;
		this.name = name;
		this.name2 = name2;
		this.ordering = ordering;
		this.disable = disable;
		this.audioOn = audioOn;
		this.covert = covert;
		this.videoOn = videoOn;
		this.PTZCap = PTZCap;
		this.createTime = createTime;
		this.addressType = addressType;
		this.ddnsID = ddnsID;
		this.useDDNS = useDDNS;
		this.addressHTTP = addressHTTP;
		this.addressTCP = addressTCP;
		this.addressWAN = addressWAN;
		this.portHTTP = portHTTP;
		this.portTCP = portTCP;
		this.portWAN = portWAN;
		this.profileHigh = profileHigh;
		this.profileMedium = profileMedium;
		this.profileLow = profileLow;
		this.codec = codec;
	}

	public String getName() { 
		
		return name;
	}

	public String getUID() {
		return UID;
	}
	
	public int getMgIndex() {
		return mgIndex;
	}
	
	public void setMgIndex(int index) {
		mgIndex = index;
	}

	public String getCreateTime() {
		return createTime;
	}

	
	public void setCapability(long capability) {
		this.capability = capability;
	}
	
	public long getCapability() {
		return capability;
	}

	public String getName2() {
		return name2;
	}

	public String getOrdering() {
		
		return ordering;
	}

	public String getDisable() {
		
		return disable;
	}

	/**
	 * Boolean.parseBoolean yields true only for "true" in any letter case, so null or any other
	 * string reads as false. getCovert and getVideoOn follow the same rule.
	 */
	public boolean getAudioOn() {
		
		return Boolean.parseBoolean(audioOn);
	}
	
	public boolean getCovert() {
		
		return Boolean.parseBoolean(covert);
	}

	public boolean getVideoOn() {
		
		return Boolean.parseBoolean(videoOn);
	}

	public String getPTZCap() {
		
		return PTZCap;
	}
	
	public int getAddressType() {
		return addressType;
	}

	public String getDdnsID() {
		return ddnsID;
	}

	public boolean isUseDDNS() {
		return useDDNS;
	}

	public String getAddressHTTP() {
		return addressHTTP;
	}

	public String getAddressTCP() {
		return addressTCP;
	}

	public String getAddressWAN() {
		return addressWAN;
	}

	public String getPortHTTP() {
		return portHTTP;
	}

	public String getPortTCP() {
		return portTCP;
	}

	public String getPortWAN() {
		return portWAN;
	}

	public int getProfileHigh() {
		return profileHigh;
	}

	public int getProfileMedium() {
		return profileMedium;
	}

	public int getProfileLow() {
		return profileLow;
	}

	public int getStatus() {
		return status;
	}
	

	/**
	 * Checks mgIndex against the bounds of AccountInfo's media gateway list and returns null when
	 * it is out of range. The list itself is read without a null check, so
	 * AccountInfo.setMediagatewayInfo must have run before this is called.
	 */
	public String getMGAddress() {
		if ((mgIndex >= 0) && (mgIndex < AccountInfo.getMediagatewayList().size())) {
			return AccountInfo.getMediagatewayList().get(mgIndex).getMGAddress();
		} else
			return null;
	}
	
	/**
	 * Returns 0 rather than null for an out-of-range index, under the same precondition on the
	 * gateway list; getMGRtspPort works the same way.
	 */
	public int getMGHttpPort() {
		if ((mgIndex >= 0) && (mgIndex < AccountInfo.getMediagatewayList().size())) {
			return AccountInfo.getMediagatewayList().get(mgIndex).getHttpPort();
		} else
			return 0;
		
	}
	
	public int getMGRtspPort() {
		if ((mgIndex >= 0) && (mgIndex < AccountInfo.getMediagatewayList().size())) {
			return AccountInfo.getMediagatewayList().get(mgIndex).getMGRtspPort();
		} else
			return 0;
	}

	public void setUID(String UID) {
		this.UID = UID;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setDeviceType(int type) {
		deviceType = type;
	}
	
	public int getDeviceType() {
		return deviceType;
	}
	
	/**
	 * Only DVR and NVR report false. Every other type, including the default COMPONENT_TYPE_NONE,
	 * reports true.
	 */
	public boolean  iSuportProfileInfoDeviceType() {
		if(deviceType == COMPONENT_TYPE_DVR) return false;
		if(deviceType == COMPONENT_TYPE_NVR) return false;
		return true;
	}
	
	public void setDeviceName(String name) {
		deviceName = name;
	}
	
	public String getDeviceName() {
		return deviceName;
	}
	
	public void setDeviceUID(String uid) {
		deviceUID = uid;
	}
	
	public String getDeviceUID() {
		return deviceUID;
	}
	
	/**
	 * The test is inverted: the camera counts as active while CAP_DEACTIVATE is clear. A
	 * capability of 0x5 gives false here, while isLiveCap gives true.
	 */
	public boolean getActivate() {
		return ((capability & CameraInfo.CAP_DEACTIVATE) == 0) ? true: false;
	}
	
	public boolean isLiveCap() {
		return ((capability & CameraInfo.CAP_LIVE) != 0) ? true: false;
	}
	
	public boolean isSearchCap() {
		return ((capability & CameraInfo.CAP_PLAYBACK) != 0) ? true: false;
	}
	
	// Check MultiProfile
	public boolean isMultiProfileCap() {
		return ((capability & CameraInfo.CAP_VIDEO_MULTI_PROFILE) != 0 )? true: false; // 0x2000000 = CAP_VIDEO_MULTI_PROFILE
	}
	
	public boolean isTranscodeProfileCap() {
		return ((capability & CameraInfo.CAP_VIDEO_TRANSCODE_PROFILE) != 0 )? true: false; // 0x4000000 = CAP_VIDEO_TRANSCODE_PROFILE
	}
	
	public boolean isPTZCap() {
		return ((capability & CameraInfo.CAP_PTZ_CONTROL) != 0 )? true: false; // 0x0000000000000080L = CAP_PTZ_CONTROL
	}

	public boolean isMultiPasswordCap() {
		return ((capability & CameraInfo.CAP_MULTI_PASSWORD) != 0 )? true: false; // 0x0100000000000000L = CAP_MULTI_PASSWORD
	}
	
	// Check Overlap
	public boolean isOverlapCap() {
		return ((capability & CameraInfo.CAP_SEARCH_OVERLAP_TRACK) != 0 )? true: false; // 0x1000L = CAP_SEARCH_OVERLAP_TRACK
	}
	
	public int getChannelNum() {
		return channelNum;
	}
	
	public int getProfileNum() {
		return profileNum;
	}

	public int getCodecAudio() {
		return codec;
	}

	/**
	 * Walks the CommonProperties.CodecList values in declaration order and returns the name of the
	 * first entry whose bit overlaps the given mask, or an empty string if none does. It reads the
	 * argument, not the stored codec field.
	 */
	public String getAudioCodecName(int codec) {
		String retName = "";
		CommonProperties.CodecList[] codecArray = CommonProperties.CodecList.values();
		CommonProperties.CodecList codecInfo;
		for (int i = 0; i < codecArray.length; i++) {
			codecInfo = codecArray[i];
			if ((codecInfo.getBit() & codec) > 0) {
				retName = codecInfo.getName();
				break;
			}
		}
		return retName;
	}
	
	public void setDstInfo(DstInfo _dst) {	
		mDstInfo = _dst;
	}

	public DstInfo getDstInfo() {
		return mDstInfo;
	}
	
	 /**
	  * Maps each of the low four mask bits to a playback speed of the same value. Mask 10 (binary
	  * 1010) gives [2, 8], mask 0 gives an empty list, and higher bits are ignored.
	  */
	 public void setSpeed(int mask) {
		 ArrayList<Integer> speed = new ArrayList<Integer>();
		 int arrSpeed[] = { 1, 2, 4, 8 };
		 for (int i = 0; i < arrSpeed.length; i++) {
			 if ((mask & arrSpeed[i]) != 0)
				 speed.add(Integer.valueOf(arrSpeed[i]));
		 }
		 
		 this.speed = speed;
	 }
	 
	 public ArrayList<Integer> getSpeed() {
		 return speed;
	 }
	 
	public boolean isMultiPassword() { 
		return isMultiPassword; 
	}
	
	public void setmMultiPasswordIndex(int mMultiPasswordIndex) {
		this.mMultiPasswordIndex = mMultiPasswordIndex;
	}
	
	public int getmMultiPasswordIndex() {
		return this.mMultiPasswordIndex;
	}
	
	/**
	 * Marks the entry as multi-password even when the array is null. getMultiPassword then reads
	 * the array's length, so the array must be non-null.
	 */
	public void setMultiPassword(String [] mMultiPassword) {
		isMultiPassword = true;
		this.mMultiPassword = mMultiPassword;
	}
	
	
	public void setClearMultiPassword() {
		isMultiPassword = false;
		this.mMultiPassword = null;
	}
	
	/**
	 * Returns null when no passwords are set. Otherwise it returns an array of the stored length
	 * in which only the first mMultiPasswordIndex entries are filled, each with ciphertext or with
	 * "" for null, empty or failed input; later entries stay null. mMultiPasswordIndex must not
	 * exceed the array length, because the catch block's own write would then throw.
	 */
	public String [] getMultiPassword() { 
		String [] result = null;
		
		if(isMultiPassword == false) {
			result = null;
		} else {
			result = new String[mMultiPassword.length];
			for (int i = 0; i < mMultiPasswordIndex; i++) {
				try {
					if(!"".equals(mMultiPassword[i]) && mMultiPassword[i] != null) {
						// A new IV for each password; it travels in front of the ciphertext.
						new SecureRandom().nextBytes(IV);
						result[i] = AESEnctypt(mMultiPassword[i], AESKey, IV);
					} else 
						result[i] = "";
				} catch(Exception e) {
					result[i] = "";
				}
			}
		}
		
		return result; 
	}
	
	/**
	 * Digit table for appendHex, indexed by a nibble value from 0 to 15.
	 */
	private static final String HEX = "0123456789ABCDEF";
	// Returns IV + ciphertext as hex bytes separated by '-'
	private static String AESEnctypt(String mPassword, byte [] AESKey, byte [] IV) throws Exception
	{
		Cipher cipher;
		try {
			// CBC with PKCS7 padding pads the UTF-8 bytes up to the next multiple of 16 and always
			// adds at least one byte. A 5-byte password becomes 16 bytes of ciphertext, and a
			// 16-byte one becomes 32.
			cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
	
		
		SecretKeySpec secretKeySpec = new SecretKeySpec(AESKey, "AES");
		IvParameterSpec ivParameterSpec = new IvParameterSpec(IV);
	
		cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
	
		byte [] encrypt = cipher.doFinal(mPassword.getBytes("UTF-8"));
		byte [] result = new byte[IV.length+encrypt.length];
		
		System.arraycopy(IV, 0, result, 0, IV.length);
		System.arraycopy(encrypt, 0, result, IV.length, encrypt.length);
		
		StringBuffer resultTostring = new StringBuffer();
		// The first byte gets no dash and each later byte gets one in front, so n bytes yield 3n −
		// 1 characters. A 5-byte password gives 16 IV bytes plus 16 ciphertext bytes, 32 in all,
		// which makes 95 characters.
		appendHex(resultTostring, result[0]);
		
		for (int i = 1; i < result.length; i++) {
			resultTostring.append("-");
			appendHex(resultTostring, result[i]);
		}
		
		return resultTostring.toString();
		} finally {
			cipher = null;
		}
	}
	
	private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
		byte[] encrypted = null;
		Cipher cipher = null;
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
	
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
	
			encrypted = cipher.doFinal(clear);
		} finally {
			cipher = null;
		}
		
		return encrypted;
	}

	private static String toHex(byte[] buf) throws Exception {
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2 * buf.length);
		
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		
		return result.toString();
	}

	/**
	 * The mask after the shift drops the sign extension of negative bytes. Byte 0xAF (−81) shifts
	 * to 0xFFFFFFFA and masks to 10, printing "A", then its low nibble 15 prints "F".
	 */
	private static void appendHex(StringBuffer sb, byte b) {
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}
}
