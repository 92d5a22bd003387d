package com.garmelin.ssm.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garmelin.ssm.Fixture;
import com.garmelin.ssm.R;
import com.garmelin.ssm.common.CameraInfo;
import com.garmelin.ssm.common.ContentListInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import standin.Host;

/**
 * Drives the live screens as a user does: the shown list's rows, arrows and taps, the back key, a
 * row of the site tree played, the player's cameras, touches on the player.
 */
public final class Live {

    private Live() {
    }

    /** Logs in and plays the last row of the site tree's path, opening the rows before it with their arrow. */
    public static LivePlayerActivity play(String user, String password, String... path) throws Exception {
        // The Site tab is chosen first, because the live screen may open on another tab when
        // favourites exist.
        Fixture.loggedIn(user, password).findViewById(R.id.Site_Tab_Button).performClick();
        return playPath(path);
    }

    /** Plays the last row of the path from the shown list, opening the rows before it with their arrow. */
    public static LivePlayerActivity playPath(String... path) {
        // Every row of the path but the last is opened, and the last one is played.
        for (int i = 0; i < path.length - 1; i++) {
            open(path[i]);
        }
        tap(path[path.length - 1]);
        return Host.waitFor(LivePlayerActivity.class, 20000);
    }

    public static ListView list() {
        return (ListView) Host.top().findViewById(R.id.DeviceListView);
    }

    /** The names (or memos) of the shown list's rows. */
    public static List<String> rows() {
        ListView list = list();
        // With no DeviceListView on top, or no adapter yet, the result is an empty list rather
        // than an exception.
        ListAdapter adapter = list == null ? null : list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // The favourite tab's rows are FavoriteData, read by their memo; every other tab's
            // rows are ContentListInfo, read by item1.
            names.add(item instanceof FavoriteData ? ((FavoriteData) item).comment : ((ContentListInfo) item).getItem1());
        }
        return names;
    }

    /** The position of the row, once the shown list holds it. */
    private static int position(String name) {
        // Lists load asynchronously, so this waits for the row; with duplicate names, the first
        // one is used.
        Fixture.until(() -> rows().contains(name));
        return rows().indexOf(name);
    }

    public static View row(String name) {
        return Fixture.row(list(), position(name));
    }

    /** Taps a row's right arrow and waits for the level. */
    public static void open(String name) {
        row(name).findViewById(R.id.btn).performClick();
        idle();
    }

    /** Taps a row and waits until nothing loads. */
    public static Activity tap(String name) {
        int position = position(name);
        // No view is passed, and the id given is the position.
        list().performItemClick(null, position, position);
        return idle();
    }

    /** Runs the app until no progress dialog shows. */
    public static Activity idle() {
        Host.settle(100);
        // Only the latest dialog is checked: loading is taken as over once it is not a showing
        // ProgressDialog.
        Fixture.poll(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return !(dialog instanceof ProgressDialog && dialog.isShowing());
        });
        return Host.top();
    }

    /** The back key as the device sends it (the live list takes it in onKeyDown). */
    public static void backKey() {
        Activity top = Host.top();
        // A down and an up are both dispatched, as a real key press sends.
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The names of the cameras the player was given. */
    @SuppressWarnings("unchecked")
    public static List<String> cameras(Activity player) {
        List<String> names = new ArrayList<>();
        for (CameraInfo camera : (ArrayList<CameraInfo>) player.getIntent().getSerializableExtra("CameraList")) {
            names.add(camera.getName());
        }
        return names;
    }

    /** Waits until the player's stream of the camera plays frames from the native stand-in. */
    public static boolean playing(Activity player, String cameraUid) {
        LiveGLStreamView view = (LiveGLStreamView) player.findViewById(R.id.LiveGLStreamView);
        return Fixture.poll(() -> view.isPlaying(cameraUid));
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The down time and event time are equal, and the meta state is 0.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A tap, confirmed once the double-tap time has passed. */
    public static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        // The 400 ms wait passes the double-tap timeout, so a gesture detector confirms the single
        // tap.
        idleFor(400);
    }

    public static void doubleTap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        // The second tap comes 100 ms later, inside the double-tap window.
        idleFor(100);
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        idleFor(400);
    }

    public static void longPress(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        // The press is held for 800 ms, longer than the long-press timeout.
        idleFor(800);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * A drag as a finger makes it, from and to points of the view: through the window, in moves of
     * about 20 px with a frame after each, so a view that follows the finger is laid out between them.
     */
    public static void swipe(View v, float x0, float y0, float x1, float y1) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // There is one step per 20 px of the longer axis, and at least one, so steps is never
        // zero; for example, a drag from 300 to 20 gives 280 / 20 = 14 steps.
        int steps = (int) Math.max(1, Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 20);
        long down = SystemClock.uptimeMillis();
        // i = 0 is the DOWN, 1..steps are MOVEs, and steps + 1 is the UP, at the end point because
        // f is clamped to 1.
        for (int i = 0; i <= steps + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, steps) / (float) steps;
            // The event goes through the root view in window coordinates, so any parent can
            // intercept it as it would a finger's.
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    at[0] + x0 + (x1 - x0) * f, at[1] + y0 + (y1 - y0) * f, 0));
            // The 16 ms wait is about one frame at 60 Hz.
            idleFor(16);
        }
    }

    /** Holds a button down for the given time (the app repeats its command meanwhile). */
    public static void hold(View button, long millis) {
        touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        // The app runs while the button is held, so its repeat timer fires.
        Host.settle(millis);
        touch(button, MotionEvent.ACTION_UP, 5, 5);
    }

    /** How many requests the stand-in received whose path and query contain part. */
    public static int sent(String part) {
        int n = 0;
        for (Object r : Fixture.server.requests()) {
            // Each request counts once, however often part occurs in it.
            n += r.toString().contains(part) ? 1 : 0;
        }
        return n;
    }

    /** The rows of an info or preset panel, each as its three texts joined, a ticked one marked *. */
    public static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ContentListInfo c = (ContentListInfo) list.getAdapter().getItem(i);
            // The three texts are joined with no separator; "*|" ends a ticked row and "|" any
            // other.
            b.append(c.getItem1()).append(c.getItem2()).append(c.getItem3()).append(c.isFlag() ? "*|" : "|");
        }
        return b.toString();
    }

    /**
     * Backs out of the player (menu, single view, grid), waits for its streams to close and for the
     * list to reload (so that no reload of this test's ends in the next one).
     */
    public static void leave() {
        // Each back leaves one layer of the player (menu, single view, grid) until the list is on
        // top.
        Fixture.until(() -> {
            if (Host.top() instanceof LivePlayerActivity) {
                Host.back();
            }
            return Host.top() instanceof LiveListActivity;
        });
        idle();
    }
}
