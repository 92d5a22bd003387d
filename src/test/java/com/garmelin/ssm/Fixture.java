package com.garmelin.ssm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garmelin.ssm.common.AccountInfo;
import com.garmelin.ssm.common.Properties;
import com.garmelin.ssm.db.DbManager;
import com.garmelin.ssm.live.LiveListActivity;
import com.garmelin.ssm.live.LivePlayerActivity;
import com.garmelin.ssm.login.ServerInfo;
import com.garmelin.ssm.search.SearchCalendarActivity;
import com.garmelin.ssm.search.SearchListActivity;
import com.garmelin.ssm.search.SearchSinglePlayerActivity;
import com.garmelin.ssm.util.PreferenceEditor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;
import standin.ManagementServer;

/**
 * What the job tests share: the management stand-in, a server saved as the add form saves it, a
 * logged-in app reached through the real start (launcher intent, intro, auto login), and a user's
 * waits, taps and dialogs, up to the Search tab's player.
 */
public final class Fixture {

    /**
     * Set by startServer and cleared by stop. search starts a server only while this is null.
     */
    public static ManagementServer server;

    private Fixture() {
    }

    /**
     * What a new process would give: Robolectric keeps the app's statics from the previous test,
     * so the flags, the account and the database facade (reopened on this test's new files) are reset.
     */
    public static void newProcess() throws Exception {
        Properties.AppFinish = false;
        Properties.StartIntro = false;
        AccountInfo.AccountInfoClear();
        AccountInfo.setLoginSuccess(false);
        DbManager.unitialize();
        DbManager.initialize(RuntimeEnvironment.getApplication());
    }

    /** A new process after an earlier run (no first-run notice), with the management stand-in up. */
    public static ManagementServer startServer() throws Exception {
        newProcess();
        // Marks the first-run notice as already seen, so launching goes straight on to login.
        PreferenceEditor.setValueBoolean("optimized_os_check", true);
        // saveServer takes the port from getPort rather than assuming a fixed one.
        server = ManagementServer.start(0);
        return server;
    }

    /** Saves a server row pointing at the stand-in, as ServerAddActivity saves one. */
    public static int saveServer(String name, String id, String password, boolean autoLogin) {
        // As on the add form, the password is stored only for an auto-login row and is empty
        // otherwise.
        int rowId = (int) DbManager.insertServerData(name, ServerInfo.TYPE_IP, "127.0.0.1", server.getPort(), "",
                id, autoLogin ? password : "", true, autoLogin);
        DbManager.updateServerLoginTime(rowId, System.currentTimeMillis());
        return rowId;
    }

    /** Launches the app with a saved auto-login server and runs it until the home screen shows. */
    public static LiveListActivity loggedIn(String id, String password) throws Exception {
        startServer();
        return logIn(id, password);
    }

    /** As loggedIn, on the stand-in already started. */
    public static LiveListActivity logIn(String id, String password) {
        saveServer("Main office", id, password, true);
        Host.launch();
        return Host.waitFor(LiveListActivity.class, 20000);
    }

    /**
     * Closes the players a test leaves open, so that no stream outlives it, lets the app's tasks
     * deliver their results, then stops the stand-in. Robolectric empties the main queue between
     * tests: a result delivered in the next one would close a window whose pending layout the
     * emptied queue no longer holds, and Robolectric throws there.
     */
    public static void stop() {
        closePlayers();
        // On Android, AsyncTask's shared pool is a ThreadPoolExecutor. The cast lets the loop read
        // its active count and queue.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        BooleanSupplier idle = () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
        // Idle once does not mean done: settling delivers results on the main thread, and those
        // can start new tasks. The loop ends when the pool is still idle after a settle, or when
        // poll gives up after 20 s. The server is stopped either way.
        while (poll(idle)) {
            Host.settle(100);
            if (idle.getAsBoolean()) {
                break;
            }
        }
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Runs the app until the condition holds (20 s at most) and tells whether it holds. */
    public static boolean poll(BooleanSupplier condition) {
        // The condition is checked before each 50 ms settle. One already true returns at once
        // without running the app. The deadline is checked only after a false result.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Host.settle(50)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
        return true;
    }

    /** Runs the app until the condition holds; fails after 20 s. */
    public static void until(BooleanSupplier condition) {
        if (!poll(condition)) {
            // Naming the top activity and its shown texts tells where the app stopped.
            throw new AssertionError("timed out on " + Host.top() + " " + Host.texts());
        }
    }

    /** A user can only tap what is shown and enabled. */
    public static void click(Activity activity, int id) {
        View button = activity.findViewById(id);
        assertTrue(button.isShown());
        assertTrue(button.isEnabled());
        button.performClick();
    }

    /** The list's row at the position, as its adapter makes it. */
    public static View row(ListView list, int position) {
        // With a null convertView the adapter builds a new row, not the one on screen.
        return list.getAdapter().getView(position, null, list);
    }

    public static void tap(ListView list, int position) {
        // The position is passed both as position and as row id.
        list.performItemClick(row(list, position), position, position);
    }

    /** Taps the shown row of the list that shows the text; false while there is none. */
    public static boolean tapRow(int listId, String text) {
        ListView list = Host.top().findViewById(listId);
        // Only the attached children, the rows laid out on screen, are searched. A missing list,
        // while another screen is on top, counts as no row, so until keeps waiting.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                // The adapter position is the first visible position plus the child index.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, i);
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first over the view tree. Only an exact match of a TextView's whole text counts.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    public static AlertDialog dialog() {
        // Throws ClassCastException if the latest dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Confirms the dialog shown last. */
    public static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work started by the click run before the caller checks.
        Host.settle(300);
    }

    /** Types the memo into the dialog shown last and confirms it. */
    public static void ok(String memo) {
        ((EditText) dialog().findViewById(R.id.Memo_EditText)).setText(memo);
        ok();
    }

    public static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** The scheduled alarm that wakes the given receiver, or null. */
    public static ShadowAlarmManager.ScheduledAlarm alarm(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            // An alarm is matched by the class name in its pending intent's component.
            if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                return a;
            }
        }
        return null;
    }

    /**
     * Logs in (on the stand-in a test started, or a new one), opens the Search tab and taps the
     * rows of the site list with these texts in turn (a site, a device, a camera).
     */
    public static void search(String... rows) throws Exception {
        if (server == null) {
            startServer();
        }
        logIn("admin", "admin1234").findViewById(R.id.rlSearchView).performClick();
        Host.waitFor(SearchListActivity.class, 5000);
        for (String row : rows) {
            // Each tap loads the next level of the list, so every row is waited for.
            until(() -> tapRow(R.id.DeviceListView, row));
        }
    }

    public static SearchCalendarActivity calendar(String... rows) throws Exception {
        search(rows);
        return Host.waitFor(SearchCalendarActivity.class, 10000);
    }

    /** Picks Lobby on the Search tab and opens the player as FragTimeline.openPlayer does: today from hour:00. */
    public static SearchSinglePlayerActivity play(int hour, int seconds) throws Exception {
        Activity calendar = calendar("Headquarters", "East Wing", "East NVR", "Lobby");
        GregorianCalendar start = new GregorianCalendar();
        // The start is today at hour:00:00.000. For example, play(10, 600) gives a StartTime
        // ending T100000 and an EndTime ending T101000.
        start.set(Calendar.HOUR_OF_DAY, hour);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        calendar.startActivity(new Intent(calendar, SearchSinglePlayerActivity.class)
                .putExtra("CameraInfo", calendar.getIntent().getSerializableExtra("CameraInfo"))
                .putExtra("Time", start.getTimeInMillis())
                .putExtra("StartTime", day.format(start.getTime()))
                .putExtra("EndTime", day.format(new Date(start.getTimeInMillis() + seconds * 1000L)))
                .putExtra("Overlap", 11)
                .putExtra("TranscodeIndex", 0));
        SearchSinglePlayerActivity player = Host.waitFor(SearchSinglePlayerActivity.class, 5000);
        // A tap on the picture shows the controls.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down followed by an up at the same point makes a tap.
            player.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, 200, 0));
        }
        return player;
    }

    /** Closes the players a test leaves open, so that no stream outlives it. */
    private static void closePlayers() {
        // Closing one player can reveal another beneath it, so this repeats until neither type is
        // on top.
        while (Host.top() instanceof SearchSinglePlayerActivity || Host.top() instanceof LivePlayerActivity) {
            Host.top().finish();
            Host.settle(200);
        }
    }
}
