package com.garmelin.ssm.live;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.garmelin.ssm.Fixture;
import com.garmelin.ssm.R;
import com.garmelin.ssm.common.ContentListInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.Host;

/** Drives the live screens as a user does: plays a row of the site tree, touches the player. */
final class Live {

    private Live() {
    }

    /** Logs in and plays the last row of the path, opening the rows before it with their arrow. */
    static LivePlayerActivity play(String user, String password, String... path) throws Exception {
        LiveListActivity live = Fixture.loggedIn(user, password);
        live.findViewById(R.id.Site_Tab_Button).performClick();
        return play(live, path);
    }

    static LivePlayerActivity play(LiveListActivity live, String... path) {
        ListView list = live.findViewById(R.id.DeviceListView);
        for (int i = 0; i < path.length; i++) {
            int pos = row(list, path[i]);
            View row = list.getAdapter().getView(pos, null, list);
            if (i < path.length - 1) {
                row.findViewById(R.id.btn).performClick();
            } else {
                list.performItemClick(row, pos, pos);
            }
        }
        return Host.waitFor(LivePlayerActivity.class, 10000);
    }

    private static int row(ListView list, String name) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (int pos = 0; list.getAdapter() != null && pos < list.getAdapter().getCount(); pos++) {
                if (name.equals(((ContentListInfo) list.getAdapter().getItem(pos)).getItem1())) {
                    return pos;
                }
            }
            Host.settle(100);
        }
        throw new AssertionError("no row " + name);
    }

    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Host.settle(100);
        }
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A tap, confirmed once the double-tap time has passed. */
    static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        idle(400);
    }

    static void doubleTap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        idle(100);
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        idle(400);
    }

    static void longPress(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        idle(800);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    static void swipe(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        touch(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    /** Holds a button down for the given time (the app repeats its command meanwhile). */
    static void hold(View button, long millis) {
        touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        Host.settle(millis);
        touch(button, MotionEvent.ACTION_UP, 5, 5);
    }

    /** How many requests the stand-in received whose path and query contain part. */
    static int sent(String part) {
        int n = 0;
        for (Object r : Fixture.server.requests()) {
            n += r.toString().contains(part) ? 1 : 0;
        }
        return n;
    }

    static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The rows of an info or preset panel, each as its three texts joined, a ticked one marked *. */
    static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ContentListInfo c = (ContentListInfo) list.getAdapter().getItem(i);
            b.append(c.getItem1()).append(c.getItem2()).append(c.getItem3()).append(c.isFlag() ? "*|" : "|");
        }
        return b.toString();
    }

    /** Backs out of the player (menu, single view, grid) and waits for its streams to close. */
    static void leave() {
        until(() -> {
            if (Host.top() instanceof LivePlayerActivity) {
                Host.back();
            }
            return Host.top() instanceof LiveListActivity;
        });
    }
}
