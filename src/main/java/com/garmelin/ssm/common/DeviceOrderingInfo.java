/*
 * Holds a site id, component id and ordering number fixed at construction, plus an index and a
 * name that can be changed. The name is not set by the constructor, so it stays null until setName
 * is called.
 */
package com.garmelin.ssm.common;

public class DeviceOrderingInfo{
	
	private String SiteID;
	private String ComponentID;
	private String OrderingNum;
	private int mgIndex;
	
	private String name;
	
	public DeviceOrderingInfo(String SiteID, String ComponentID,
			String orderingNum,int index) {
		this.SiteID = SiteID;
		this.ComponentID = ComponentID;
		this.OrderingNum = orderingNum;
		this.mgIndex = index;
		
	}
	
	public String getSiteID() {
		return SiteID;
	}
	public String getComponentID() {
		return ComponentID;
	}
	
	
	public String getOrderingNum() {
		return OrderingNum;
	}
	
	public void setMgIndex(int i)
	{
		mgIndex = i;
	}
	
	public int getMgIndex()
	{
		return mgIndex;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
}
