/*
 * Holds one server entry's connection and login settings: a display name, an address given either
 * as host and port or as a DDNS id, the login id and password, and the save-id and auto-login
 * flags. The address type decides which address fields apply. The two short setServerInfo
 * overloads set that type along with the fields they fill, while the long overload takes the type
 * from the caller. The class is Serializable, so an entry can be passed or stored as one object.
 */
package com.garmelin.ssm.login;

import java.io.Serializable;

public class ServerInfo implements Serializable
{      
   /**
    * Java serialization compares this id when reading an entry back, so it has to stay the same
    * for stored entries to load.
    */
   private static final long serialVersionUID = 1L;

   public static final int TYPE_IP = 0;
   public static final int TYPE_DDNS = 1;
   
   private int mRowId;
   private String mName;
   private int mAddressType;
   private String mDdnsId;
   private String mHost;
   private int mSMPort;
   private String mId;
   private String mPassword;
   private boolean mSaveId;
   private boolean mAutoLogin;
   private String mMultiPassword;
   private boolean isMultiPassword = false;
   
   public ServerInfo()
   {
   }

   public ServerInfo(int rowId, String name, int addressType, String host, int sMPort, String ddnsId, String id, String password, boolean isSave, boolean isAutoLogin)
   {
      mRowId = rowId;
      mName = name;
      mAddressType = addressType;
      mHost = host;
      mSMPort = sMPort;
      mDdnsId = ddnsId;
      mId = id;
      mPassword = password;
      mSaveId = isSave;
      mAutoLogin = isAutoLogin;
   }
   
   /**
    * Switches the entry to DDNS addressing and leaves host and port as they were.
    */
   public void setServerInfo(String id, String password, String ddnsId)
   {
      mDdnsId = ddnsId;
      mId = id;
      mPassword = password;
      mAddressType = TYPE_DDNS;
   }
   
   /**
    * Switches the entry to direct IP addressing and leaves the DDNS id untouched.
    */
   public void setServerInfo(String id, String password, String host, int port)
   {
      mHost = host;
      mSMPort = port;
      mId = id;
      mPassword = password;
      mAddressType = TYPE_IP;
   }
   
   public void setServerInfo(String name, int addressType, String host, int sMPort, String ddnsId, String id, String password, boolean isSave, boolean isAutoLogin)
   {
      mName = name;
      mAddressType = addressType;
      mHost = host;
      mSMPort = sMPort;
      mDdnsId = ddnsId;
      mId = id;
      mPassword = password;
      mSaveId = isSave;
      mAutoLogin = isAutoLogin;
   }

   /**
    * Stores the address that a DDNS id resolved to but does not change the address type, so the
    * entry still reports TYPE_DDNS.
    */
   public void setUseDDNSToIpPort(String ip, int port)
   {
      mHost = ip;
      mSMPort = port;
   }
   
   public void setRowId(int rowId)
   {
      this.mRowId = rowId;
   }

   public void setId(String id)
   {
      this.mId = id;
   }
   
   public void setPassword(String password)
   {
      this.mPassword = password;
   }

   public void setMultiPassword(String multiPassword) {
	   isMultiPassword = true;
	   this.mMultiPassword = multiPassword;
   }
   
   public void setClearMultiPassword() {
	   isMultiPassword = false;
	   mMultiPassword = "";
   }
   
   public static int getTypeIp()
   {
      return TYPE_IP;
   }
   
   public static int getTypeDdns()
   {
      return TYPE_DDNS;
   }
   
   public int getRowId()
   {
      return mRowId;
   }

   public String getName()
   {
      return mName;
   }

   public int getAddressType()
   {
      return mAddressType;
   }

   public String getDdnsId()
   {
      return mDdnsId;
   }

   public String getHost()
   {
      return mHost;
   }

   public int getSMPort()
   {
      return mSMPort;
   }

   public String getId()
   {
      return mId;
   }

   public String getPassword()
   {
      return mPassword;
   }

   /**
    * While an extra part is set, this returns the password with that part appended: password "abc"
    * and extra "123" give "abc123". Before any extra part is set, or after setClearMultiPassword,
    * it returns the password alone.
    */
   public String getMultiPassword()
   {
	   if (isMultiPassword)
		   return mPassword + mMultiPassword;
	   else 
		   return mPassword;
	   
   }
   
   public boolean isSaveId()
   {
      return mSaveId;
   }

   public boolean isAutoLogin()
   {
      return mAutoLogin;
   }
}
