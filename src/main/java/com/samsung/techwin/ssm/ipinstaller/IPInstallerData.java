package com.samsung.techwin.ssm.ipinstaller;

/**
 * Read-only view of one discovered device's reply: unit type, network addresses, port, parent and
 * own identifiers, and two reserved integers.
 */
public interface IPInstallerData {
	
	public int getUnitType();
	public String getMacAddress();
	public String getIPAddress();
	public String getGatewayAddress();
	public String getSubnetMask();
	public int getPort();
	public String getParentUuID();
	public String getUuID();
	public int getReserve1();
	public int getReserve2();
}
