/*
 * Decodes one discovery reply in its constructor and exposes the decoded values through
 * IPInstallerData getters. Instances are created only inside this package, by IPInstaller's
 * receive loop.
 */
package com.samsung.techwin.ssm.ipinstaller;

class ServerData implements IPInstallerData {
	
	private int unitType;
	private String macAddress;
	private String ipAddress;
	private String gatewayAddress;
	private String subnetMask;
	private int port;
	private String parentUuID;
	private String uuid;
	private int reserve1;
	private int reserve2;
	
	/**
	 * The fields are contiguous: ints at 0, 70, 106 and 110, each 4 bytes, little-endian; text at
	 * 4 (18 bytes), 22, 38, 54, 74 and 90 (16 bytes each), cut at the first zero byte. The layout
	 * ends exactly at byte 114, so a shorter array throws ArrayIndexOutOfBoundsException.
	 */
	ServerData(byte[] bytes) {
		
		unitType		= IPInstaller.byteToInt(bytes, 0, 4);
		macAddress		= IPInstaller.byteToString(bytes, 4, 18);
		ipAddress		= IPInstaller.byteToString(bytes, 22, 16);
		gatewayAddress	= IPInstaller.byteToString(bytes, 38, 16);
		subnetMask		= IPInstaller.byteToString(bytes, 54, 16);
		port			= IPInstaller.byteToInt(bytes, 70, 4);
		parentUuID		= IPInstaller.byteToString(bytes, 74, 16);
		uuid			= IPInstaller.byteToString(bytes, 90, 16);
		reserve1		= IPInstaller.byteToInt(bytes, 106, 4);
		reserve2		= IPInstaller.byteToInt(bytes, 110, 4);
	}

	@Override
	public int getUnitType() { 
		return unitType; 
	} 

	@Override
	public String getMacAddress() { 
		return macAddress; 
	} 

	@Override
	public String getIPAddress() { 
		return ipAddress; 
	} 

	@Override
	public String getGatewayAddress() { 
		return gatewayAddress; 
	} 

	@Override
	public String getSubnetMask() { 
		return subnetMask; 
	} 

	@Override
	public int getPort() { 
		return port; 
	}

	@Override
	public String getParentUuID() { 
		return parentUuID; 
	} 

	@Override
	public String getUuID() { 
		return uuid; 
	} 

	@Override
	public int getReserve1() { 
		return reserve1; 
	} 

	@Override
	public int getReserve2(){ 
		return reserve2; 
	}
}
