/*
 * Static helpers for network type checks, locale-formatted dates, dp and pixel conversion,
 * external storage and media scanning, Java serialization to and from byte arrays, and a
 * per-server thumbnail store under the app's private favorite directory. The I/O and parsing
 * helpers catch exceptions, log them and return null or a default rather than throwing.
 * isXlargeMdpi is the stateful member: it caches its answer in two static flags after the first
 * call.
 */
package com.garmelin.ssm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools
{
	final private static String	TAG					= "Tools";

	/**
	 * Logcat truncates long messages, so longInfo splits text into chunks of this many characters.
	 */
	private static final int MAX_LOG_LENGTH = 4000;
	/**
	 * Cache for isXlargeMdpi; the value is only meaningful once isXlargeMdpiSet is true.
	 */
	private static boolean isXlargeMdpi = false;
	private static boolean isXlargeMdpiSet = false;

    // 3G 연결 상태 체크
    public static boolean is3G(Context ctx) {

        ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo(TYPE_MOBILE) returns null on devices without mobile data, hence the null
        // checks here and in is4G.
        NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        
        // LTE 망 접속 안되게 막기
        if (mobile != null) {
        	// An LTE link never counts as 3G here; is4G covers it.
        	if (mobile.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
        		return false;
        	} else {
        		return mobile.isConnected();
        	}
        } else {
        	return false;
        }
    }

    // Wifi 연결 상태 체크
    public static boolean isWiFi(Context ctx) {

        ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return (wifi == null) ? false : wifi.isConnected();
    }
    
    public static boolean is4G(Context ctx) {
    	ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        
        if (mobile != null) {
        	// Mirror of is3G: only an LTE subtype can return true, so a connected mobile link
        	// satisfies exactly one of is3G and is4G.
        	if (mobile.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
        		return mobile.isConnected();
        	} else {
        		return false;
        	}
        } else {
        	return false;
        }
    }
    
    public static boolean isNetworkAvailable(Context ctx) {
    	// Short-circuits in order, so the mobile checks run only when Wi-Fi is not connected.
    	return isWiFi(ctx) || is3G(ctx) || is4G(ctx);
    }
    
	/** current date/time
	 *
	 * @return String
	 */
	public static String getCurrentDateTime()
	{
		// Uses the default locale and style, so the text differs with device settings.
		DateFormat df = DateFormat.getDateTimeInstance();
		return df.format(new Date());
	}

	public static String getDateTime(long objectDate) {
	
		DateFormat df = DateFormat.getDateTimeInstance();
		// The long is boxed and formatted as milliseconds since the epoch in the default time
		// zone.
		return df.format(objectDate);
	}
	
	public static String makeDateTime(int iYear, int iMonth, int iDay) {
		// GregorianCalendar months are zero-based, so iMonth 0 is January and 11 is December;
		// out-of-range values roll over because the calendar is lenient by default.
		GregorianCalendar calendar = new GregorianCalendar(iYear,iMonth,iDay);
		DateFormat dateFormat = DateFormat.getDateInstance();
		return dateFormat.format(calendar.getTime());
	}

	public static float getDisplayMetricsDensity(Context context){
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		return dm.density;
	}
    	
	public static int getDipToPixel(Context context, int size){
		int sizePixel = size;
		float desity = getDisplayMetricsDensity(context);
		// Adds 0.5 before truncating so the result rounds to nearest: size 10 at density 1.5 gives
		// 10*1.5+0.5 = 15.5, cast to 15. At density 1.0 the size is returned unchanged.
		if(desity != 1.0f)
			sizePixel = (int) (size * desity + 0.5);
		
		return sizePixel;		
	}
	
	public static int getPixelToDip(Context context, int size){
		int sizeDip = size;
		float desity = getDisplayMetricsDensity(context);
		// Skips the division at density 0 as well as 1; for example, 15 px at density 2.0 gives
		// 15/2+0.5 = 8.0, which becomes 8.
		if(desity != 0.0f && desity != 1.0f)
			sizeDip = (int) (size / desity + 0.5);
		
		return sizeDip;		
	}
	
	public static String getSDCardPath(){
		String rootPath = null;

		// Returns null unless storage is mounted and its root is both readable and writable, so
		// callers must handle null.
		if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) &&
		        Environment.getExternalStorageDirectory().canRead() &&
		        Environment.getExternalStorageDirectory().canWrite() )
		{
			rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		
		return rootPath;
	}
	
	@SuppressWarnings("deprecation")
	public static void mediaScanFile(Context context, String filePath) {
		Intent intent = new Intent(); 
		intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.parse("file://"+filePath));
		context.sendBroadcast(intent);
	}
    
    public static boolean isDDNS(String url) {

		return url.startsWith("www.ddns-vendor.example") ||
				url.startsWith("ddns-vendor.example") ||
				url.startsWith("www.ddns-vendor-kr.example") ||
				url.startsWith("ddns-vendor-kr.example");
	}
	
	
	public static void killProcess(Activity activity){
		// The task is moved back and the activity finished before killProcess ends the whole
		// current process, including every other component running in it.
		activity.moveTaskToBack(true);
		activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public static Bitmap loadBitmapOfAsset(Context context, String path)
	{
		Bitmap image = null;
		AssetManager am = context.getResources().getAssets();
		InputStream is;

		try
		{
			is = am.open(path);
			// decodeStream returns null for undecodable data, and a missing asset makes open
			// throw, so in both cases the method returns null.
			image = BitmapFactory.decodeStream(is);
			is.close();
		}
		catch (Exception e)
		{
			Log.e(TAG, Log.getStackTraceString(e));
		}

		return image;
	}

    public static int parseInt( String str, int defValue ) {
        try {
            // A null or non-numeric str throws NumberFormatException and yields defValue; for
            // example, parseInt("12a", -1) returns -1.
            return Integer.parseInt( str );
        } catch(NumberFormatException e) {}
        return defValue;
    }

    public static void longInfo( String TAG, String str ) {
        if ( TextUtils.isEmpty( TAG ) || TextUtils.isEmpty( str ) ) {
            return;
        }

        // Recurses on the remainder, so 9000 characters are logged as 4000, 4000 and 1000; an
        // empty TAG or str logs nothing.
        if ( str.length() > MAX_LOG_LENGTH ) {
            Log.i(TAG, str.substring(0, MAX_LOG_LENGTH));
            longInfo( TAG, str.substring(MAX_LOG_LENGTH) );
        } else {
            Log.i( TAG, str );
        }
    }
    
    public static boolean isNumberAndAlphabet(String str) {
    	// The anchors combined with * make find() succeed only when every character is an ASCII
    	// letter or digit; the empty string also returns true.
    	String passwordPattern = "^[A-Za-z0-9]*$";

		// Compile regular expression
		Pattern pattern = Pattern.compile(passwordPattern);
		
		// Match regex against input
		Matcher matcher = pattern.matcher(str);
		
		return matcher.find();
    }
 
   /** Xlarge mdpi 체크
     * Xlarge mdpi 면
     * @param context
     * @return true
     * Xlarge mdpi 가 아니면
     * @return false
     */
    public static boolean isXlargeMdpi(Context context) {
    	// 한번 사이즈 체크후 다시 하지 않도록 처리한다
    	if (!isXlargeMdpiSet) {
    		int screenSize;
    		int density;
    		Configuration config = context.getResources().getConfiguration();
	    	DisplayMetrics display = context.getResources().getDisplayMetrics();
	    	// Masking screenLayout keeps only the size bits, which can then be compared with
	    	// SCREENLAYOUT_SIZE_XLARGE.
	    	screenSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	    	density = display.densityDpi;
	    	
	    	// Any xlarge screen at mdpi or higher passes.
	    	if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE && density >= DisplayMetrics.DENSITY_MEDIUM) {
	    		Tools.isXlargeMdpi = true;
	    	}
	    	
	    	// Set even when the test fails, so the first context's configuration decides the
	    	// answer for the life of the process.
	    	Tools.isXlargeMdpiSet = true;
    	}
    	
    	return isXlargeMdpi;
    }
    
    public static int getDipFromPixel(Context context, int size){
		int sizePixel = size;
		float desity = getDisplayMetricsDensity(context);
		// Same rounding as getPixelToDip: 30 px at density 2.0 gives 30/2+0.5 = 15.5, cast to 15.
		if(desity != 1.0f)
			sizePixel = (int) (size / desity + 0.5);
		
		return sizePixel;		
	}
    public static byte[] objectToByteArray(Object object) {
    	byte[] bArray = null;
    	try 
		{
    		ByteArrayOutputStream bos = new ByteArrayOutputStream() ;
    		ObjectOutputStream out = new ObjectOutputStream(bos) ;
    		// writeObject throws if the object graph is not Serializable; the exception is logged
    		// and null is returned.
    		out.writeObject(object);
    		out.flush() ;
    		out.close();
    		bArray = bos.toByteArray() ;
		} 
		catch (Exception e) 
		{
			Log.e(TAG, Log.getStackTraceString(e));
		}
    	
		return bArray;
    }
    
    public static Object byteArrayToObject(byte[] byteArray) {
    	ByteArrayInputStream bai;
    	Object object = null;
    	
		try 
		{
			// A null or corrupt array, or a class that cannot be resolved, is logged and yields
			// null, which is also what a serialized null reads back as.
			bai = new ByteArrayInputStream(byteArray);
			ObjectInputStream ois = new ObjectInputStream(bai);
			object = ois.readObject();
		} catch (Exception e) 
		{
			Log.e(TAG, Log.getStackTraceString(e));
		}
    	
    	return object;
    }
    
    public static void writeThumbnailFile( Context context,
			int serverRowId, int historyRowId, byte[] byteArr ) {
    	
  		// Thumbnails live at favorite/serverRowId/historyRowId inside the app's private storage;
  		// getDir creates favorite if it is absent.
  		String filePath = context.getDir("favorite", Context.MODE_PRIVATE).toString();
  		String fileName = String.valueOf(historyRowId);
  		
  		FileOutputStream fos = null;
  		
  		try {
  			File file = new File(filePath + File.separator + serverRowId);
  			
  			// mkdirs returns false when the directory already exists, so a false here is logged
  			// but not fatal.
  			if (!file.mkdirs()) {
  				Log.d(TAG, "[writeThumbnailFile] MKDIR failed: " + file.getPath());
  				Log.d(TAG, "[writeThumbnailFile] maybe it's already there.");
  			}
  			file = new File(filePath + File.separator + serverRowId + File.separator + fileName);
  			if (!file.createNewFile()) {
  				Log.d(TAG, "[writeThumbnailFile] New file creation failed: " + file.getPath());
  				Log.d(TAG, "[writeThumbnailFile] maybe it's already there.");
  			}

  			// FileOutputStream truncates an existing file, so writing the same historyRowId again
  			// replaces the old thumbnail.
  			fos = new FileOutputStream(file);
  			fos.write(byteArr);
  			fos.flush();
  		} catch (IOException e) {
  			e.printStackTrace();
  		} finally {
  			if (fos != null) {
  				try {
  					fos.close();
  				} catch (IOException e) {
  					e.printStackTrace();
  				}  				
  			}
  		}
  	}
    
    public static void deleteThumbnailDirectory(Context context, int serverRowId) {

    	String filePath = context.getDir("favorite", Context.MODE_PRIVATE).toString()
  				+ File.separator + serverRowId ;
    	File file;
    	
    	try {
    		file = new File(filePath);
    		if (file != null) { 
                if (file.exists() && file.isDirectory()) {
                    // Files inside the directory are deleted first because File.delete fails on a
                    // non-empty directory; a nested subdirectory would survive and keep the parent
                    // from being removed.
                    File[] filelist = file.listFiles();
                    if (filelist != null) {
                    	for (File thumb : filelist) {
                            if (!thumb.delete()) {
                                String filename = thumb.getPath();
                                Log.i(TAG, "[deleteThumnailDirectory] file deletion failed: " + filename);
                            }
                        }
                    }
                }	                	
                
                // Runs even when the path does not exist, in which case delete returns false and
                // only a log line results.
                if (!file.delete()) {
                    String filename = file.getPath();
                    Log.i(TAG, "[deleteThumnailDirectory] file/directory deletion failed: " + filename);
                }
            }
    	} catch(Exception e) {
  			e.printStackTrace();
  		}
    }
    public static void deleteThumbnailFile(Context context, int serverRowId, int historyRowId) {

    	String fileName, filePath;
  		filePath = context.getDir("favorite", Context.MODE_PRIVATE).toString()
  				+ File.separator + serverRowId ;
  		fileName = String.valueOf(historyRowId);

  		try {
  			File file = new File(filePath + File.separator + fileName);
  			// Missing thumbnails are skipped silently; only an existing file that cannot be
  			// deleted is logged.
  			if (file.exists()) { 
  				if (!file.delete()) {
                    String filename = file.getPath();
                    Log.i(TAG, "[deleteThumbnailFile] file deletion failed: " + filename);
                }
  			}
  		} catch(Exception e) {
  			e.printStackTrace();
  		}
  	}

	
}
