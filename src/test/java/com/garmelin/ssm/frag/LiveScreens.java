package com.garmelin.ssm.frag;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garmelin.ssm.R;
import com.garmelin.ssm.common.CameraInfo;
import com.garmelin.ssm.common.ContentListInfo;
import com.garmelin.ssm.live.FavoriteData;
import com.garmelin.ssm.live.LiveGLStreamView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import standin.Host;

/** What the live-list tests share: the shown list's rows, arrows and taps, the back key, the player's cameras. */
final class LiveScreens {

    private LiveScreens() {
    }

    static ListView list() {
        return (ListView) Host.top().findViewById(R.id.DeviceListView);
    }

    /** The names (or memos) of the shown list's rows. */
    static List<String> rows() {
        ListAdapter adapter = list().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            names.add(item instanceof FavoriteData ? ((FavoriteData) item).comment : ((ContentListInfo) item).getItem1());
        }
        return names;
    }

    static View row(String name) {
        return list().getAdapter().getView(rows().indexOf(name), null, list());
    }

    /** Taps a row's right arrow and waits for the level. */
    static void open(String name) {
        row(name).findViewById(R.id.btn).performClick();
        idle();
    }

    /** Taps a row and waits until nothing loads. */
    static Activity tap(String name) {
        int position = rows().indexOf(name);
        assertTrue(name + " in " + rows(), position >= 0);
        list().performItemClick(null, position, position);
        return idle();
    }

    /** Runs the app until no progress dialog shows. */
    static Activity idle() {
        long end = System.currentTimeMillis() + 20000;
        Activity top;
        do {
            top = Host.settle(100);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (!(dialog instanceof ProgressDialog && dialog.isShowing())) {
                break;
            }
        } while (System.currentTimeMillis() < end);
        return top;
    }

    /** The back key as the device sends it (the live list takes it in onKeyDown). */
    static void backKey() {
        Activity top = Host.top();
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The names of the cameras the player was given. */
    @SuppressWarnings("unchecked")
    static List<String> cameras(Activity player) {
        List<String> names = new ArrayList<>();
        for (CameraInfo camera : (ArrayList<CameraInfo>) player.getIntent().getSerializableExtra("CameraList")) {
            names.add(camera.getName());
        }
        return names;
    }

    /** Waits until the player's stream of the camera plays frames from the native stand-in. */
    static boolean playing(Activity player, String cameraUid) {
        LiveGLStreamView view = (LiveGLStreamView) player.findViewById(R.id.LiveGLStreamView);
        long end = System.currentTimeMillis() + 10000;
        while (!view.isPlaying(cameraUid) && System.currentTimeMillis() < end) {
            Host.settle(100);
        }
        return view.isPlaying(cameraUid);
    }
}
