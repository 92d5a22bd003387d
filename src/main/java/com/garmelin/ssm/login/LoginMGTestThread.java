/*
 * Checks one media gateway on a background thread: it fetches the gateway's details from the
 * server, stores them in the shared media gateway list at the given index, then probes the gateway
 * first at its WAN address and, if that fails, at its HTTP address. The probe outcome sets the
 * list entry's WAN and alive flags. Exactly one message goes back to the handler, carrying the
 * final error code and the index, whether the info request or the probes decided it. getMapParser
 * turns each network reply into an ErrorCode.
 */
package com.garmelin.ssm.login;

import android.os.Handler;
import android.os.Message;

import com.garmelin.ssm.common.AccountInfo;
import com.garmelin.ssm.common.LogWrapper;
import com.garmelin.ssm.common.MediaGatewayInfo;
import com.samsung.techwin.ssm.control.CommonProperties.ErrorCode;
import com.samsung.techwin.ssm.control.CommonProperties.RequestList;
import com.samsung.techwin.ssm.control.NetworkController;
import com.samsung.techwin.ssm.util.Utils;

import java.util.HashMap;

public class LoginMGTestThread extends Thread {

	private final String TAG = getClass().getName();
	/**
	 * Both the position in AccountInfo's media gateway list that gets updated and the arg1 of the
	 * reply, so the receiver can tell which gateway answered.
	 */
	private int index;
	private MediaGatewayInfo info;
	private Handler resHandler;
	private final int MSGTYPE_TOAST = 10001;
	private final int MSGTYPE_MGRESULT = 10003;
	ServerInfo serverInfo = null;
	public LoginMGTestThread(Handler resHan,MediaGatewayInfo info,int index){
		resHandler = resHan;
		this.info= info;
		this.index = index;
		// The server is read once here, at construction, and the same one is used by all requests
		// in run.
		serverInfo = AccountInfo.getServerInfo();

	}

	/**
	 * Replies use what 10003, arg1 the gateway index and obj the ErrorCode.
	 */
	private void sendResponse(ErrorCode errorCode){
		Message msg = new Message();
		msg.what = MSGTYPE_MGRESULT;
		msg.obj = errorCode;
		msg.arg1 = index;
		resHandler.sendMessage(msg);
	}
	
	/**
	 * Reads arg1 as the reply status: 400, 401 and 405 map the body's "code" to the first
	 * ErrorCode that claims it, 10000 and any other unlisted status give DEVICE_NG, and 200 is
	 * parsed by the request type taken from what.
	 */
	private ErrorCode getMapParser(Message message, int index) {
		ErrorCode retErrorCode = ErrorCode.DEVICE_NG;
		try {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> resMap;
			if (message.arg1 == 400 || message.arg1 == 401 || message.arg1 == 405) {

				resMap = (HashMap<String, Object>) message.obj;
				String errorCode = String.valueOf(resMap.get("code"));
				// If no ErrorCode matches, the DEVICE_NG default stays.
				loop1 : for (ErrorCode err : ErrorCode.values()) {

					if (err.isErrorCode(errorCode)) {
						retErrorCode = err;
						break loop1;
					}
				}
			} else if (message.arg1 == 10000) {
				retErrorCode = ErrorCode.DEVICE_NG;
				
			} 

			else if (message.arg1 == 200) {
				// A 200 reply with no body, or an empty string body, counts as success without
				// touching the list.
				if (message.obj != null && !"".equals(message.obj)) {
					if (message.what == RequestList.GetMediaGatewayInfo
							.getWhat()) {
						resMap = (HashMap<String, Object>) message.obj;

						// Any missing nested map throws and is caught as DEVICE_NG; a missing port
						// value becomes the string "null" through String.valueOf and fails
						// Integer.parseInt the same way, so setMGInfo is not reached with partial
						// data.
						AccountInfo
								.getMediagatewayList()
								.get(index)
								.setMGInfo(
										String.valueOf(resMap
												.get("systemGuid")),
										String.valueOf(resMap
												.get("capability")),
										Boolean.valueOf(String
												.valueOf(((HashMap<String, Object>) resMap
														.get("networkInfo"))
														.get("useDdns"))),
										String.valueOf(((HashMap<String, Object>) resMap
												.get("networkInfo")).get("useSSL")),
										String.valueOf(((HashMap<String, Object>) ((HashMap<String, Object>) resMap
												.get("networkInfo"))
												.get("addressList")).get("tcp")),
										String.valueOf(((HashMap<String, Object>) ((HashMap<String, Object>) resMap
												.get("networkInfo"))
												.get("addressList")).get("http")),
										String.valueOf(((HashMap<String, Object>) ((HashMap<String, Object>) resMap
												.get("networkInfo"))
												.get("addressList")).get("https")),
										String.valueOf(((HashMap<String, Object>) ((HashMap<String, Object>) resMap
												.get("networkInfo"))
												.get("addressList")).get("rtsp")),
										String.valueOf(((HashMap<String, Object>) ((HashMap<String, Object>) resMap
												.get("networkInfo"))
												.get("addressList")).get("wan")),
										String.valueOf(resMap
												.get("transcoderEnable")),
										String.valueOf(resMap
												.get("transcoderLicense")),
										Integer.parseInt(String
												.valueOf(((HashMap<String, Object>) ((HashMap<String, Object>) resMap
														.get("networkInfo"))
														.get("portList"))
														.get("tcpPort"))),
										Integer.parseInt(String
												.valueOf(((HashMap<String, Object>) ((HashMap<String, Object>) resMap
														.get("networkInfo"))
														.get("portList"))
														.get("httpPort"))),
										Integer.parseInt(String
												.valueOf(((HashMap<String, Object>) ((HashMap<String, Object>) resMap
														.get("networkInfo"))
														.get("portList"))
														.get("httpsPort"))),
										Integer.parseInt(String
												.valueOf(((HashMap<String, Object>) ((HashMap<String, Object>) resMap
														.get("networkInfo"))
														.get("portList"))
														.get("rtspPort"))),
										Integer.parseInt(String
												.valueOf(((HashMap<String, Object>) ((HashMap<String, Object>) resMap
														.get("networkInfo"))
														.get("portList"))
														.get("wanPort"))));
					}else 
						if (message.what == RequestList.MGConnectTest
							.getWhat()) {
						if (message.obj != null && message.obj instanceof HashMap) {
							resMap = (HashMap<String, Object>) message.obj;	
							// ResCode 0 means the gateway answered; a missing ResCode parses
							// "null" and throws, which ends as DEVICE_NG rather than
							// MIDIAGATEWAYFAIL.
							if (resMap.size() > 0 && Integer.parseInt(String.valueOf(resMap.get("ResCode"))) == 0) {
								retErrorCode = ErrorCode.SUCCESS;
							}else{
								retErrorCode = ErrorCode.MIDIAGATEWAYFAIL;
							}
						}else{
							retErrorCode = ErrorCode.MIDIAGATEWAYFAIL;
						}
						// Returns here so the probe result is not overwritten by the SUCCESS
						// below.
						return retErrorCode;
					}

					// Any other request type with a 200 body is success.
					retErrorCode = ErrorCode.SUCCESS;
				} else {
					retErrorCode = ErrorCode.SUCCESS;
				}
			} else {
				retErrorCode = ErrorCode.DEVICE_NG;
			}

		} catch (Exception e) {
			// Casts and parses that fail, and a null message, all end here as DEVICE_NG.
			retErrorCode = ErrorCode.DEVICE_NG;
		}
		return retErrorCode;
	}
	public void run(){
		LogWrapper.w(TAG, "Thread start index = " + index);
		Utils.dLog(TAG, "Thread start index = " + index);
		
		Message msg = NetworkController.sendRequestGet(
				RequestList.GetMediaGatewayInfo, serverInfo, info.getUID());
		ErrorCode errorCode = getMapParser(msg, index);
		// A failed info request is reported at once and no probe is tried.
		if( errorCode != ErrorCode.SUCCESS){
			sendResponse(errorCode);
			
		}else{
			LogWrapper.w(TAG, "Thread wan test start index = " + index);
			Utils.dLog(TAG, "Thread wan test start index = " + index);
			// The WAN probe is tried first; only its failure leads to the HTTP probe.
			msg = NetworkController.sendRequestCGIforMGTest(serverInfo, info.getWanAddress(), info.getWanPort());
			errorCode = getMapParser(msg, index);
			if(errorCode == ErrorCode.SUCCESS){
				AccountInfo.getMediagatewayList().get(index).setUseWan(true);
				AccountInfo.getMediagatewayList().get(index).setAliveMediaGateway(true);
			}else{
				LogWrapper.w(TAG, "Thread wan fail http test start index = " + index);
				Utils.dLog(TAG, "Thread wan fail http test start index = " + index);
				msg = NetworkController.sendRequestCGIforMGTest(serverInfo, info.getHttpAddress(), info.getHttpPort());
				errorCode = getMapParser(msg, index);
				if(errorCode == ErrorCode.SUCCESS){
					AccountInfo.getMediagatewayList().get(index).setUseWan(false);
					AccountInfo.getMediagatewayList().get(index).setAliveMediaGateway(true);
				}else{
					// Both probes failed: the gateway is marked not alive, useWan keeps its
					// previous value, and the HTTP probe's error code is what gets reported.
					AccountInfo.getMediagatewayList().get(index).setAliveMediaGateway(false);
				}
			}
			LogWrapper.w(TAG, "Thread end index = " + index);
			Utils.dLog(TAG, "Thread end index = " + index);
			sendResponse(errorCode);
		}
		
	}
}
