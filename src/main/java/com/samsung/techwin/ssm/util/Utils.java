package com.samsung.techwin.ssm.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import com.garmelin.ssm.R;
import com.samsung.techwin.ssm.control.CommonProperties;
import com.samsung.techwin.ssm.control.SessionFinishAlarm;
import com.samsung.techwin.ssm.control.SessionUpdateAlarm;
import com.samsung.techwin.ssm.control.SessionUpdateService;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Static helpers for logging, the session alarms and service, the keep-alive notification, process
 * state and the local address.
 */
public class Utils {
	private static final String TAG = "Utils";

	/** Period of the keep-alive alarm; AlarmManager repeats no more often than once a minute. */
	private static final long SESSION_UPDATE_PERIOD = 60 * 1000L;
	/** How long a login lasts before SessionFinishAlarm ends the session and the app. */
	private static final long SESSION_FINISH_DELAY = 24 * 60 * 60 * 1000L;
	private static final String CHANNEL_ID = "session";

	public static void dLog(String tag, String msg) {
		// A null message is logged as the text "null" instead of making Log.d throw.
		Log.d(tag, String.valueOf(msg));
	}

	/**
	 * true starts the session keep-alive, SessionUpdateService and the repeating
	 * SessionUpdateAlarm, unless it already runs; false stops both.
	 */
	public static void SetSessionUpdate(Context context, boolean start) {
		// The application context keeps the intents from holding an activity. The lookup and the
		// creation below must match, and the same context guarantees that.
		Context app = context.getApplicationContext();
		AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(app, SessionUpdateAlarm.class);
		Intent serviceIntent = new Intent(app, SessionUpdateService.class);
		// With FLAG_NO_CREATE, a PendingIntent comes back only if one exists. Start creates it and
		// stop cancels it, so it marks whether the keep-alive runs.
		PendingIntent running = PendingIntent.getBroadcast(app, 0, alarmIntent,
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);

		if (start) {
			if (running == null) {
				PendingIntent alarm = PendingIntent.getBroadcast(app, 0, alarmIntent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				// The first alarm fires one period from now, not at once. Elapsed time ignores
				// wall-clock changes, and since API 19 repeating alarms may be batched and arrive
				// later.
				alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + SESSION_UPDATE_PERIOD, SESSION_UPDATE_PERIOD, alarm);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// From Android O the service must be started as a foreground service, and it
					// must call startForeground soon after.
					app.startForegroundService(serviceIntent);
				} else {
					app.startService(serviceIntent);
				}
				dLog(TAG, "SetSessionUpdate() started");
			}
		} else {
			if (running != null) {
				alarmManager.cancel(running);
				// Without this cancel, FLAG_NO_CREATE would still find the PendingIntent and the
				// next start would be skipped.
				running.cancel();
			}
			// Stops the service even when no alarm was found.
			app.stopService(serviceIntent);
			dLog(TAG, "SetSessionUpdate() stopped");
		}
	}

	/**
	 * true arms the one-shot SessionFinishAlarm SESSION_FINISH_DELAY from now; false cancels it.
	 */
	public static void SetSessionFinish(Context context, boolean start) {
		Context app = context.getApplicationContext();
		AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(app, SessionFinishAlarm.class);

		if (start) {
			// Starting again replaces the earlier alarm for the same PendingIntent, so each call
			// moves the end to a full day from now.
			PendingIntent alarm = PendingIntent.getBroadcast(app, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + SESSION_FINISH_DELAY, alarm);
		} else {
			PendingIntent alarm = PendingIntent.getBroadcast(app, 0, intent,
					PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
			if (alarm != null) {
				alarmManager.cancel(alarm);
				alarm.cancel();
			}
		}
	}

	/**
	 * Whether a task of this app has packageName/className as its base (bottom) activity.
	 * getRunningTasks still lists the caller's own tasks.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isOnBaseClass(Context context, String packageName, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName wanted = new ComponentName(packageName, className);
		for (ActivityManager.RunningTaskInfo task : am.getRunningTasks(Integer.MAX_VALUE)) {
			if (wanted.equals(task.baseActivity)) {
				return true;
			}
		}
		return false;
	}

	/** Whether no activity of this app is in the foreground. */
	public static boolean isApplicationInBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Only this process is checked, and only IMPORTANCE_FOREGROUND counts as
				// foreground. A missing entry or list means background.
				if (process.pid == Process.myPid()) {
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}

	/**
	 * Builds the notification of the session keep-alive. A tap brings back the app's task, whose
	 * base is CommonProperties.baseClassName, as it stands.
	 *
	 * @param pendingIntentFlags PendingIntent flags of the content intent
	 * @param ongoing non-zero: the user cannot dismiss it
	 * @param autoCancel non-zero: a tap removes it
	 */
	public static Notification setNotification(Context context, String title, String body, int pendingIntentFlags,
			int ongoing, int autoCancel) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Creating the same channel id again keeps the user's settings for it.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}

		// The launcher intent brings the running task to the front instead of stacking a second
		// login screen on it.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null) {
			// NEW_TASK is needed to start an activity from outside an activity.
			intent = new Intent().setClassName(context, CommonProperties.baseClassName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// The caller's flags, such as FLAG_UPDATE_CURRENT, are combined with the immutability that
		// newer Android versions require.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
				pendingIntentFlags | PendingIntent.FLAG_IMMUTABLE);

		return builder.setSmallIcon(R.drawable.icon)
				.setContentTitle(title)
				.setContentText(body)
				.setContentIntent(contentIntent)
				.setOngoing(ongoing != 0)
				.setAutoCancel(autoCancel != 0)
				.build();
	}

	/** IPv4 address of the first interface that is up and not loopback, or "". */
	public static String getLocalIp(Context context) {
		try {
			// A device with no interfaces gives null here; the exception it causes is caught and
			// "" is returned.
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!networkInterface.isUp() || networkInterface.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					// Returns the first IPv4 address in the order the system lists interfaces, not
					// a chosen network.
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			dLog(TAG, "getLocalIp() " + e);
		}
		return "";
	}
}
