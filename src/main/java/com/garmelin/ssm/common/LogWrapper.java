/*
 * Sets up a java.util.logging Logger once, when the class is first loaded, that writes only to
 * rotating text files in an SSMmobile folder on external storage. Each record is written as a
 * timestamp prefix followed by the message. If the file handler cannot be created, the failure is
 * reported to logcat and the logger and handler fields stay null.
 */
package com.garmelin.ssm.common;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class LogWrapper {
    private static final String TAG = "LogWrapper";
    private static final int LOG_FILE_SIZE_LIMIT = 512 * 1024; // 512k
    private static final int LOG_FILE_MAX_COUNT = 10;
    private static final String LOG_FILE_NAME = "FileLog%g.txt";

    private static final SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss.SSS: ", Locale.getDefault());
    private static final Date date = new Date();
    private static FileHandler fileHandler;
    private static Logger logger;

    static {
        try {
            String basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "SSMmobile";
            File dirPath = new File(basePath);
            if(!dirPath.exists()) {
                dirPath.mkdirs();
            }
            // The %g in the name pattern is replaced by a generation number, so with a 512 KiB
            // limit and 10 files the log rotates through FileLog0.txt to FileLog9.txt. The last
            // argument appends to existing files instead of truncating them.
            fileHandler = new FileHandler(dirPath.getPath() + File.separator + LOG_FILE_NAME, LOG_FILE_SIZE_LIMIT, LOG_FILE_MAX_COUNT, true);
            fileHandler.setFormatter(new Formatter() {
                @Override
                public String format(LogRecord record) {
                    // The same Date and SimpleDateFormat instances are reused for every record
                    // rather than created per call.
                    date.setTime(System.currentTimeMillis());
                    StringBuilder ret = new StringBuilder(80);
                    ret.append(formatter.format(date));
                    ret.append(record.getMessage());
                    return ret.toString();
                }
            });
            logger = Logger.getLogger(LogWrapper.class.getName());
            logger.addHandler(fileHandler);
            logger.setLevel(Level.ALL);
            // Disabling parent handlers keeps records away from the root logger's handlers, so
            // they reach only the file.
            logger.setUseParentHandlers(false);
            Log.d(TAG, "init success");
        } catch (IOException e) {
            Log.d(TAG, "init failure");
        }
    }

    public static void w(String tag, String msg) {
    }

}
