/*
 * Sets up app-wide state once per process: a static initializer picks a native-library flag from
 * the device model, loads the native stream library and stores a random seed string, and onCreate
 * then fixes the locale and initializes the database and preference helpers with the application
 * context. The remaining static members are shared by other classes: distinct message codes, a
 * mutable app-mode switch, a cached status-bar height, an orientation rule for activities and a
 * build-date string read from string resources.
 */
package com.garmelin.ssm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.Log;

import com.garmelin.ssm.db.DbManager;
import com.garmelin.ssm.util.PreferenceEditor;
import com.garmelin.ssm.util.Tools;
import com.samsung.techwin.ipolis.stream.CNBUtil;
import com.samsung.techwin.ipolis.stream.MediaStream;
import com.samsung.techwin.ssm.util.Utils;

import java.util.Arrays;
import java.util.Locale;

public class TheApp extends Application {

    private static final String TAG = "TheApp";

    public static final int SHOW_CONTROL_MSG = 1;
    public static final int CAPTURE_MSG = 3;
    public static final int SHOW_TOAST_MSG = 11;
    /**
     * Every message code declared here has a distinct value.
     */
    public static final int MJPEG_2040POVER = 12;
    public static final int SHOW_TRANSCODE_MSG = 486;
    public static final int UPDATE_TIMESTAMP_MSG = 111;

    public static final int MEGA_PIXEL_CHECK = 17;
    public static final int CLOSE_CHANNEL = 19;
    public static final int NO_LIVE_PERMISSION = 20;

    public static final int STREAM_EVENT = 222;

    public static final int NETWORKRECEIVER_MSG = 24;

    public static final int CHANGE_RECOMMAND_PROFILE = 555;
    public static final int NO_AVAILABLE_SESSION = 333;

    public static final int CHANGE_DISPLAY_TIME = 777;
    public static final int SHOW_DISPLAY_NAME_AND_TIME = 888;

    public static final int MODE_JG1052_KIM = 900504;
    public static final int MODE_NORMAL = 0;
    
    /**
     * Public and non-final, so any class can switch the mode at runtime; it starts as MODE_NORMAL.
     */
    public static int CHANGE_APP_MODE = MODE_NORMAL;

    public static Locale currentLocale;

    /**
     * Empty until the static initializer replaces it with the string from CNBUtil.
     */
    public static String randomSeed = "";

    /**
     * Remains 0 until some caller stores a measured value through setStatusBarHeight.
     */
    private static int status_bar_height = 0;


    static {
        // Runs once, when the class is loaded, before onCreate; only the three listed device
        // models get the flag set to true.
        boolean isNeon = false;
        if(Build.MODEL.equals("SHW-M100S") || Build.MODEL.equals("SHW-M130K") || Build.MODEL.equals("SHW-M110S")) 
            isNeon = true;

        // The flag is passed to MediaStream before the native library call is made.
        MediaStream.setNeon(isNeon);
        MediaStream.callNativeLibrary(); 

        randomSeed = new CNBUtil().getTemporaryRandomString();

        Utils.dLog(TAG, "[loadSo] modelName : "+Build.MODEL+", isNeon : "+isNeon );
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Utils.dLog(TAG, "############ onCreate()");
        // Runs before the database and preference setup, so the default locale may already be
        // replaced when those helpers start.
        chooseLocale();

        Utils.dLog(TAG, "onCreate() Build Date : " + getBuildDate(this));
        Utils.dLog(TAG, "onCreate() Device Model : " + Build.MODEL);
        Utils.dLog(TAG,"onCreate() Device SDK : " + Build.VERSION.SDK_INT);

        // The application context is passed rather than this, so the helpers hold a context that
        // lives as long as the process.
        DbManager.initialize(getApplicationContext());
        PreferenceEditor.init(getApplicationContext());
    }

    public static void chooseLocale() {
        currentLocale = Locale.getDefault();
        Utils.dLog(TAG, "############ chooseLocale() Current Locale : " + currentLocale.toString());


        // Exact matches only, on Locale.toString() (language_COUNTRY): "fr_CA" is not listed, so a
        // device set to it falls back to English even though "fr_FR" is supported.
        String[] supportLocales = {"zh_CN", "hr_HR", "cs_CZ", "da_DK", "nl_NL",
                "en_GB", "en_US", "fi_FI", "fr_FR", "de_DE",
                "el_GR", "hu_HU", "it_IT", "ja_JP", "ko_KR",
                "nb_NO", "pl_PL", "pt_PT", "ro_RO", "ru_RU",
                "sr_RS", "es_ES", "sv_SE", "tr_TR"};

        String currentLocaleString = currentLocale.toString();
        if (!Arrays.asList(supportLocales).contains(currentLocaleString)) {
            currentLocale = Locale.ENGLISH;
        	// Also changes the process-wide default, so later Locale.getDefault() calls return
        	// English too.
        	Locale.setDefault(currentLocale);
		}

        Utils.dLog(TAG, "chooseLocale() Choosed Locale: " + currentLocale.toString());
    }

    public static void setStatusBarHeight(int height) {
        status_bar_height = height;
    }

    public static int getStatusBarHeight() {
        return status_bar_height;
    }

    public static void setRequestedOrientation(Activity activity) {
        Utils.dLog(TAG, "############ setRequestedOrientation()");

        // A null activity is ignored. Extra-large mdpi screens may rotate freely; every other
        // screen is locked to portrait.
        if (activity != null) {
        	boolean isXlargeMdpi = Tools.isXlargeMdpi(activity);
        	if (isXlargeMdpi)
        		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        	else
        		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
    }

    public static String getBuildDate(Context context) {
        int Y, M, D;
        Y = M = D = 0;

        try {
            Y = Integer.parseInt(context.getText(R.string.Build_year).toString());
            M = Integer.parseInt(context.getText(R.string.Build_month).toString());
            D = Integer.parseInt(context.getText(R.string.Build_day).toString());
            // The month is passed one lower than the resource value, so 5 becomes 4. The
            // subtraction comes after all three parses, so if any parse throws, the month stays as
            // parsed or 0 without it, and unparsed fields stay 0.
            M-=1;
        } catch (Exception e) {
            Utils.dLog(TAG, "[getBuildDate] Date Parsing Exception : " + Log.getStackTraceString(e));
        }

        return Tools.makeDateTime(Y, M, D);
    }
}
