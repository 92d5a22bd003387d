/*
 * Asks a DDNS server for the redirection address of one ID. setRedirection resolves the DDNS host
 * on a daemon thread, connects over TCP, and sends a DIRGETSVRINFO request in EUC-KR. It then
 * reads the reply up to a blank line, taking the status from the first line and the IP, WEB_PORT
 * and STREAM_PORT values from the header lines. It returns ON, NOT_EXIST or SERVER_ERROR. The
 * getters return whatever the last call stored.
 */
package com.samsung.techwin.ssm.control;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 리다이렉션 포트를 제어하는 클래스
 */
public final class Redirection {
	private static final String TAG = "Redirection";

	/**
	 * The host can be overridden with the system property ssm.ddns.host, and a built-in default is
	 * used otherwise.
	 */
	private static final String DDNS_HOST = System.getProperty("ssm.ddns.host", "ddns.vendor.example");
	private static final int DDNS_PORT = 7016;
	/**
	 * Milliseconds, used for the DNS wait, the connect and each socket read.
	 */
	private static final int TIMEOUT = 15000;

	public static final int ON = 0;
	public static final int OFF = 1;
	public static final int NOT_EXIST = 2;
	public static final int SERVER_ERROR = 3;
	public static final int NO_DDNS_HOST = 4;
	
	private Socket mSocket = null;
	private BufferedWriter mBufferedwriter = null;
	private BufferedReader mBufferedreader = null;
	private PrintWriter mPrintwriter = null;
	
	private String mId = "";
	private String mRedirectionHost = "";
	private int mRedirectionWebPort = -1;
	private int mRedirectionStreamPort = -1;
	private int mStatus = SERVER_ERROR;
	
	public Redirection() {		
	}
	
	public Redirection(String ddnsId) {
		mId = ddnsId;
	}
	
	public String getRedirectionHost() {
		return mRedirectionHost;
	}
	
	public int getRedirectionWebPort() {
		return mRedirectionWebPort;
	}
	
	public int getRedirectionStreamPort() {
		return mRedirectionStreamPort;
	}
	/**
	 * DDSN host와 TIMEOUT을 이용해 Socket을 생성하여 소통하여 저장한다.
	 */
	public int setRedirection() {
		// Reset first, so any exception before a status line is parsed returns SERVER_ERROR.
		mStatus = SERVER_ERROR;
		try
		{
			// Resolving on another thread lets future.get bound a slow lookup by TIMEOUT. A
			// TimeoutException from it lands in the generic catch.
			Future<InetAddress> future = LookupService.create().getByName(DDNS_HOST);
			InetAddress ia = future.get(TIMEOUT, TimeUnit.MILLISECONDS);
						
	    	SocketAddress sa = new InetSocketAddress(ia.getHostAddress(), DDNS_PORT);
			mSocket = new Socket();
			mSocket.setSoTimeout(TIMEOUT);
	    	mSocket.connect(sa, TIMEOUT);
			mBufferedwriter  = new BufferedWriter(new OutputStreamWriter(mSocket.getOutputStream(), "EUC-KR"));
    		mBufferedreader = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), "EUC-KR"));
    		mPrintwriter  = new PrintWriter(mBufferedwriter, true);
    		// %n is the platform line separator, so the header ends with an empty line, and
    		// println adds one more separator.
    		String request = String.format("DIRGETSVRINFO BMSP/0.3%nID:%s%n%n", mId);
    		Log.i(TAG, "[setRedirection] Request : " + request.replaceAll("%n", " "));
    		mPrintwriter.println(request);
    		boolean response200 = false;
    		StringBuilder stringBuilder = new StringBuilder();
    		while(true) {
    			String readLine = mBufferedreader.readLine();
    			// A blank line ends the header block, and null means the server closed the stream.
    			if ("".equals(readLine) || readLine == null) {
    				break;
    			}
				stringBuilder.append(readLine).append(" ");
    			if (!response200) {
	    			// Splits into at most three parts, e.g. "BMSP/0.3 200 OK" gives ["BMSP/0.3",
	    			// "200", "OK"], and the status is chosen by the reason text's suffix. A first
	    			// line with fewer than two spaces throws, and the generic catch turns that
	    			// into SERVER_ERROR.
	    			String[] line = readLine.split(" ", 3);
	    			if (line[2].endsWith("OK")) {
	    				response200 = true;
	    				mStatus = ON;
	    			}
	    			else if (line[2].endsWith("No ID Exist")) {
	    				mStatus = NOT_EXIST;
	    				break;
	    			}
	    			else {
	    				mStatus = SERVER_ERROR;
	    				break;
	    			}
    			}
    			// The status line also passes here but matches no key. "STREAM_PORT: 4520" stores
    			// 4520. A non-numeric port throws after mStatus is already ON, so ON is still
    			// returned.
    			if (response200) {
	    			String[] line = readLine.split(": ", 2);
	    			if ("IP".equals(line[0])) {
	    				mRedirectionHost = line[1];
	    			}
	    			else if ("WEB_PORT".equals(line[0])) {
	    				mRedirectionWebPort = Integer.valueOf(line[1]);
	    			}
	    			else if ("STREAM_PORT".equals(line[0])) {
	    				mRedirectionStreamPort = Integer.valueOf(line[1]);
	    			}
    			}
    		}
    		Log.i(TAG, "[setRedirection] Response : " + stringBuilder.toString());
		}
		catch(UnknownHostException uhe)
		{
			Log.e(TAG, "[setRedirection] UnknownHostException");
			Log.e(TAG, Log.getStackTraceString(uhe));
		}
		catch(IOException ioe)
		{
			Log.e(TAG, "[setRedirection] IOException");
			Log.e(TAG, Log.getStackTraceString(ioe));
		}
		catch (Exception e) {
			Log.e(TAG, "[setRedirection] Exception");
			Log.e(TAG, Log.getStackTraceString(e));
		}
		finally {
			// The inner catch absorbs any close failure, including a writer that was never
			// created, so cleanup never changes the returned status.
			try {
				mPrintwriter.close();
				mBufferedreader.close();
				mBufferedwriter.close();
				mSocket.close();
			} catch (Exception e) {
				Log.e(TAG, "[setRedirection] Exception");
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}
		
		return mStatus;
	}
	
	/**
	 * Each create builds its own single-thread executor whose thread is a daemon, so a stuck
	 * lookup does not keep the JVM alive.
	 */
	private static class LookupService {
		private ExecutorService executor =  Executors.newSingleThreadExecutor(new ThreadFactory()
		{
			public Thread newThread(Runnable r)
			{
				Thread t = new Thread(r);
				t.setDaemon(true);
				return t;
			}
		});
		
	    static LookupService create() {
	        return new LookupService();
	    }
		
		/**
		 * Returns at once, and InetAddress.getByName runs on the executor thread.
		 */
		Future<InetAddress> getByName(final String host) {
			FutureTask<InetAddress> future = new FutureTask<InetAddress>(new Callable<InetAddress>()
			{
				public InetAddress call() throws UnknownHostException
				{
					return InetAddress.getByName(host);
				}
			});
			
			executor.execute(future);
			
			return future;
		}
	}
	
}
