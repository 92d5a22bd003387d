/*
 * Finds devices on the local network over UDP. The constructor binds a receive socket on port 9065
 * and opens a send socket with broadcast enabled. search starts a receiver thread first, then a
 * sender thread that waits 500 ms and sends one 114-byte request to port 9055. Each reply is
 * parsed into ServerData on the receiver thread and posted through a Handler, so the registered
 * OnIPInstallerResponse runs on the Looper of the thread that built this object. Receiving stops
 * when the socket times out, an error occurs, or close clears the flag and closes the socket.
 */
package com.samsung.techwin.ssm.ipinstaller;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class IPInstaller {

	/**
	 * Checks the listener when each message is delivered, not when it is sent, so replies that
	 * arrive while no listener is set are dropped.
	 */
	private class ResponseHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			if (mOnIPInstallerResponse == null) {
				return;
			}
			
			if (msg == null) {
				return;
			}
			
			if (msg.obj instanceof IPInstallerData) {
				
				IPInstallerData data = (IPInstallerData) msg.obj;
				mOnIPInstallerResponse.onIPInstallerResponse(data);
				
			} else {
				return;
			}
		}
	}

	private static final String TAG = "IPInstaller";

	private static final int RECEIVE_SIZE = 114;
	private static final int SEND_SIZE = 114;

	private static final int RECEIVE_PORT = 9065;
	private static final int SEND_PORT = 9055;
	
	private static final int REQUEST_TYPE_SM = 0x10;
	
	/**
	 * Created in a field initializer with Android's no-argument Handler constructor, so the
	 * constructing thread must have a Looper.
	 */
	private ResponseHandler mResponseHandler = new ResponseHandler();
	
	private OnIPInstallerResponse mOnIPInstallerResponse;
	
	/**
	 * Passed to setSoTimeout, where 0 means receive blocks with no time limit.
	 */
	private int mTimeout = 0;

	private DatagramSocket mReceiveSocket;
	private DatagramSocket mSendSocket;
	
	private boolean mReceiving = false;
	private boolean mSending = false;

	public IPInstaller() {
		createReceiveSocket();
		createSendSocket();
	}

	public void setOnIPInstallerResponse(OnIPInstallerResponse onResponse) {
		mOnIPInstallerResponse = onResponse;
	}
	
	public void setTimeout(int timeout) {
		mTimeout = timeout;
	}
	
	public void search() {
		
		startReceive();
		startSend();
	}

	private void createReceiveSocket() {
		
		try {
			// If binding fails, for example because the port is in use, the exception is only
			// printed and the field stays null; receive then fails inside its own try block and
			// logs the error.
			mReceiveSocket = new DatagramSocket(RECEIVE_PORT);
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	private void createSendSocket() {
		
		try {
			mSendSocket = new DatagramSocket();
			// Broadcast permission is required to send to the default address 255.255.255.255.
			mSendSocket.setBroadcast(true);
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	private void startReceive() {
		
		if (mReceiving) {
			
			return; 
		}
		
		// The flag is set before the thread starts, so a second quick call finds it set.
		mReceiving = true;
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				receive();
				
				// Cleared after receive returns so that a later search can start a fresh receiver.
				mReceiving = false;
			}
			
		}).start();
	}
	
	private void startSend() {

		if (mSending) {
			
			return;
		}
		
		mSending = true;
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				try {
					
					Thread.sleep(500);				// receive socket이 지속적으로 listen 할 수 있도록 500ms 기다린다.
					
					send();
					
					mSending = false;
					
				} catch (Exception e) {
					
					Log.e(TAG, "[startSend] Exception");
					Log.e(TAG, Log.getStackTraceString(e));
				}
			}
			
		}).start();
	}
	
	public void close() {
		
		if (mReceiveSocket != null) {
			
			// Clearing the flag ends the loop. Closing the socket interrupts a blocked receive
			// with an exception, which receive catches and logs.
			mReceiving = false;
			
			mReceiveSocket.close();
		}
		
		if (mSendSocket != null) {
			
			mSendSocket.close();
		}
	}

	private void send() {

		Log.i(TAG, "[send] Start...");
		
		try {
			
			byte[] sendData = new byte[SEND_SIZE];			// size 114 byte
			// The request is all zero bytes except byte 1, which holds the request type 0x10.
			sendData[1] = REQUEST_TYPE_SM;
			
			// The system property, when set, replaces the default limited-broadcast target.
			InetAddress inetAddress = InetAddress.getByName(System.getProperty("ssm.ipinstaller.address", "255.255.255.255"));
			DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length);
			sendPacket.setAddress(inetAddress);
			sendPacket.setPort(SEND_PORT);
			
			mSendSocket.send(sendPacket);
			mSendSocket.disconnect();
			
		} catch (IOException e) {
			
			Log.e(TAG, "[send] IOException");
			Log.e(TAG, Log.getStackTraceString(e));
			
		} catch(Exception e) {
			
			Log.e(TAG, "[send] Exception");
			Log.e(TAG, Log.getStackTraceString(e));
			
		} finally {
			
			try {
				if (mSendSocket != null) {
					
					mSendSocket.disconnect();
				}
				
			} catch (Exception e) {
				
				Log.e(TAG, "[send] Exception");
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}
		
		Log.i(TAG, "[send] End...");
	}
	
	private void receive() {

		Log.i(TAG, "[receive] Start...");
		
		try {
			
			// The timeout is read once here, so setTimeout must be called before search to affect
			// this run. When it expires, a SocketTimeoutException leaves the loop through the
			// catch block.
			mReceiveSocket.setSoTimeout(mTimeout);
			
			// The same buffer is reused for every packet. This works because ServerData copies
			// values out in its constructor before the next receive. getData returns the whole
			// 114-byte array, so bytes past the end of a shorter packet still hold earlier
			// contents.
			byte[] receiveData = new byte[RECEIVE_SIZE];
			
			while (mReceiving) {
				
				DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
				mReceiveSocket.receive(receivePacket);
				
				byte[] recvByte = receivePacket.getData();
				
				IPInstallerData deviceData = new ServerData(recvByte);
				
				Message msg = mResponseHandler.obtainMessage();
				msg.obj = deviceData;
				mResponseHandler.sendMessage(msg);
			}
			
		} catch (Exception e) {
			
			Log.e(TAG, "[receive] Exception");
			Log.e(TAG, Log.getStackTraceString(e));
			
		} finally {
			
			try {
				if (mReceiveSocket != null) {
					
					mReceiveSocket.disconnect();
				}
				
			} catch (Exception e) {

				Log.e(TAG, "[receive] Exception");
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}

		Log.i(TAG, "[receive] End...");
	}

	/**
	 * Stops at the first zero byte or after length bytes. Each byte is cast straight to char, so
	 * bytes 0x80 and above become U+FF80 to U+FFFF rather than Latin-1 characters. For example,
	 * '1','9','2',0 gives "192".
	 */
	static String byteToString(byte[] bytes, int start, int length) {
		StringBuilder sb = new StringBuilder();
		
		for (int i = start; i < (start + length); i++) {
			if (bytes[i] == 0) {
				break;
			}
			sb.append((char)bytes[i]);
		}
		
		return sb.toString();
	}
	
	/**
	 * Little-endian: the first byte is the lowest. For example, 0x10, 0x27, 0x00, 0x00 gives
	 * 0x2710, which is 10000. Java masks shift distances to five bits, so only lengths up to 4
	 * give a meaningful result.
	 */
	static int byteToInt(byte[] bytes, int start, int length) {
		int result = 0x00;
		int offset = 0;
		
		for (int i = start; i < (start + length); i++) {
			result |= (bytes[i] & 0xFF) << (offset * 0x08);
			offset++;
		}
		
		return result;
	}
}
