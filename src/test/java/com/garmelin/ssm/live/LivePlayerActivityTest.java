/*
 * Tests the live player screen. It covers grid paging and single view, split changes, pan, tilt,
 * zoom and preset commands, profile choice and how it is kept, digital zoom, frame capture and
 * audio. Each test plays a site, device or camera through Live.play or Live.playPath. open() then
 * stores the player, its stream view and its touch cover in fields that touch() and panel() use,
 * and waits for a stream. Camera commands are checked by counting the fixture server's requests
 * with Live.sent, and each test ends with Live.leave so the streams close and the list reloads.
 */
package com.garmelin.ssm.live;

import static com.garmelin.ssm.Fixture.until;
import static com.garmelin.ssm.live.Live.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.garmelin.ssm.Fixture;
import com.garmelin.ssm.R;
import com.garmelin.ssm.db.DbManager;
import com.garmelin.ssm.opengl.DigitalZoomControl;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerActivityTest {

    /**
     * The tree path played by the PTZ, preset and profile tests: the last entry is tapped and the
     * ones before it are opened.
     */
    private static final String[] YARD = {"Headquarters", "West Wing", "Yard Camera"};

    /**
     * Set by open() and read by touch() and panel(), so a test must call open() before using
     * either.
     */
    private LivePlayerActivity player;
    private LiveGLStreamView video;
    private View cover;

    @After
    public void tearDown() {
        Fixture.stop();
    }

    /**
     * Called again after a split change, because the new grid is a different activity.
     */
    private void open(LivePlayerActivity p, String uid) {
        player = p;
        video = p.findViewById(R.id.LiveGLStreamView);
        cover = p.findViewById(R.id.LiveGLStreamCover);
        until(() -> video.isPlaying(uid));
    }

    /**
     * Clicks a menu button and returns the list it fills: the preset list for the preset button,
     * and the info list for any other button.
     */
    private ListView panel(int button) {
        player.findViewById(button).performClick();
        return player.findViewById(button == R.id.Preset_Portrait_Button ? R.id.PresetList_ListView : R.id.InfoListView);
    }

    /** A touch on the cover with a finger at each x, y pair. */
    private void touch(int action, float... xy) {
        // Each x, y pair becomes one pointer, with ids 0, 1 and so on in order. For example, four
        // values give two fingers.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // Down time and event time are 0 and both precisions are 1; every remaining argument is 0.
        // The event goes to the cover, which takes the player's touches.
        cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void gridPagesOpensOneCameraAndGoesToCamera() throws Exception {
        open(Live.play("admin", "admin1234", "Headquarters"), "cam-stairs");
        // The first page of the four split names four cameras; Garage, the fifth, is not playing.
        assertEquals(Arrays.asList("Lobby", "Front Door", "Hallway", "Stairs"), Host.texts());
        assertFalse(video.isPlaying("cam-garage"));

        // A drag of less than half the view leaves the page; a longer one turns it.
        Live.swipe(cover, 300, 100, 180, 100);
        // The short drag gets time to settle back before the start index is read.
        Host.settle(600);
        assertEquals(0, video.getStartIndex());
        Live.swipe(cover, 300, 100, 20, 100);
        // The page has turned once the yard camera plays and Lobby, from the first page, has
        // stopped.
        until(() -> video.isPlaying("cam-yard") && !video.isPlaying("cam-lobby"));
        assertEquals(Arrays.asList("Garage", "Yard PTZ"), Host.texts());

        // A double tap on the top-left cell of the second page shows that cell alone: camera index
        // 4, Garage.
        Live.doubleTap(cover, 60, 60);
        assertEquals(4, video.getCurCamIndex());
        Live.tap(cover, 60, 60);
        // A single tap shows the bar with the position, 5 of 6.
        assertTrue(Host.texts().contains("5/6"));
        Live.tap(cover, 60, 60);
        // The second tap hides the bar; the long press leaves the single view, and getStandAlong
        // returns -1.
        Live.longPress(cover, 60, 60);
        assertEquals(-1, video.getStandAlong());

        Live.tap(cover, 10, 10);
        ListView cameras = panel(R.id.GotoCamera_Button);
        // Garage and Yard PTZ, the cameras of the shown page, are ticked.
        assertEquals("Lobby|Front Door|Hallway|Stairs|Garage*|Yard PTZ*|", Live.rows(cameras));
        // Choosing Lobby jumps back to the first page.
        Fixture.tap(cameras, 0);
        until(() -> video.isPlaying("cam-lobby") && !video.isPlaying("cam-yard"));
        assertEquals(0, video.getStartIndex());
        Live.leave();
    }

    @Test
    public void splitChangeReopensTheGrid() throws Exception {
        open(Live.play("admin", "admin1234", "Headquarters"), "cam-lobby");
        // Tapping the cover shows the menu with the split buttons.
        Live.tap(cover, 10, 10);
        assertFalse(player.findViewById(R.id.division_16_Button).isEnabled());
        // Choosing the 9 split starts a new player activity. The first player stays below it.
        player.findViewById(R.id.division_9_Button).performClick();
        LivePlayerActivity first = player;
        until(() -> Host.top() != first && Host.top() instanceof LivePlayerActivity);
        open((LivePlayerActivity) Host.top(), "cam-yard");
        assertTrue(player.findViewById(R.id.division_9_Button).isSelected());
        // All six cameras fit on one page of nine, so cameras from both former pages now play
        // together.
        for (String uid : new String[] {"cam-lobby", "cam-door", "cam-hall", "cam-stairs", "cam-garage"}) {
            assertTrue(uid, video.isPlaying(uid));
        }
        // The list and both players are all still open.
        assertEquals(3, Host.activities().size());
        Live.leave();
    }

    @Test
    public void ptzButtonsAndSwipesSendCgiRequests() throws Exception {
        // The yard camera's default (medium) profile is its quad view: a quarter is picked first.
        open(Live.play("admin", "admin1234", YARD), "cam-yard");
        // The profile request is sent first; the quarter tap waits for it and for a short settle.
        until(() -> sent("msubmenu=profile&componentuuid=netcam-west") == 1);
        Host.settle(300);
        // A tap at 300, 200 picks a quarter of the quad view and shows its focus frame.
        Live.tap(cover, 300, 200);
        assertTrue(player.findViewById(R.id.focus3).isShown());

        // A 1400 ms hold sends two zoom requests. The 1200 ms settle afterwards shows that no more
        // follow the release.
        Live.hold(player.findViewById(R.id.ZoomIn_Button), 1400);
        String zoom = "msubmenu=zoom&subviewidx=4&uuid=cam-yard&zoom=in&zoom2=stop";
        until(() -> sent(zoom) == 2);
        Host.settle(1200);
        assertEquals(2, sent(zoom));
        // A hold that the system cancels stops as well.
        View zoomIn = player.findViewById(R.id.ZoomIn_Button);
        zoomIn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Host.settle(1400);
        zoomIn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        // The cancelled hold sends the same two requests, four in all.
        until(() -> sent(zoom) == 4);
        Host.settle(1200);
        assertEquals(4, sent(zoom));

        // Flipped, the arrows and the picked quarter are mirrored: the same camera quarter moves right.
        player.findViewById(R.id.Flip_Button).performClick();
        // After the flip, the focus frame for the same quarter is focus0.
        assertTrue(player.findViewById(R.id.focus0).isShown());
        Live.hold(player.findViewById(R.id.PanLeft_Button), 200);
        // PanLeft sends move=right while flipped.
        until(() -> sent("msubmenu=pantilt&subviewidx=4&uuid=cam-yard&move=right&") == 1);
        // A downward drag on the cover sends a pan down.
        Live.swipe(cover, 150, 50, 160, 200);
        until(() -> sent("msubmenu=pantilt&subviewidx=4&uuid=cam-yard&move=down&") == 1);
        Live.leave();
    }

    @Test
    public void presetListAndMove() throws Exception {
        open(Live.play("admin", "admin1234", YARD), "cam-yard");
        until(() -> sent("msubmenu=profile") == 1);
        Host.settle(300);
        Live.tap(cover, 50, 50);
        ListView presets = panel(R.id.Preset_Portrait_Button);
        // The presets come from the camera, so the test waits until the list holds three rows.
        until(() -> presets.getAdapter() != null && presets.getAdapter().getCount() == 3);
        // Each row's three texts run together, such as " 01 Gate"; a ticked row would end in *.
        assertEquals(" 01 Gate| 02 Parking| 03 Fence|", Live.rows(presets));
        Fixture.tap(presets, 1);
        // Choosing the second row, index 1, sends preset 2, and the panel closes.
        until(() -> sent("msubmenu=preset&subviewidx=1&uuid=cam-yard&preset=2") == 1);
        assertFalse(presets.isShown());
        Live.leave();
    }

    @Test
    public void profileChangeReopensTheStreamAndIsRemembered() throws Exception {
        open(Live.play("admin", "admin1234", YARD), "cam-yard");
        // The yard camera starts on profile uid 2, Medium, which is ticked in the list.
        assertEquals(2, video.getProfileUid());
        until(() -> sent("msubmenu=profile") == 1);
        Live.tap(cover, 50, 50);
        ListView profiles = panel(R.id.MultiProfile_Button);
        assertEquals("High( 2048x153630 fps)|Medium( 1280x96015 fps)*|Low( 640x4807 fps)|", Live.rows(profiles));
        // Choosing High, row 0, reopens the stream with profile uid 1 and sends a second profile
        // request.
        Fixture.tap(profiles, 0);
        until(() -> video.getProfileUid() == 1 && video.isPlaying("cam-yard") && sent("msubmenu=profile") == 2);
        Host.settle(300);

        // The high profile is no quad view: a tap shows the menu and commands name no quarter.
        Live.tap(cover, 50, 50);
        Live.hold(player.findViewById(R.id.PanLeft_Button), 200);
        until(() -> sent("msubmenu=pantilt&uuid=cam-yard&move=left&") == 1);
        // The info panel now reports the High profile's 2048x1536 at 30 fps.
        assertEquals("Model : Yard Camera|Resolution : 2048x1536|Video : H.264|Audio : |Frame rate : 30|",
                Live.rows(panel(R.id.CameraInfo_Button)));
        Live.leave();

        // Played again from the list, the camera comes back on profile 1.
        open(Live.playPath("Yard Camera"), "cam-yard");
        assertEquals(1, video.getProfileUid());
        Live.leave();
    }

    @Test
    public void profileIsRememberedAfterAnUpgradeFromAVersionWithoutProfiles() throws Exception {
        // A new process and an uninitialized DbManager let the test open and change the database
        // file directly.
        Fixture.newProcess();
        DbManager.unitialize();
        SQLiteDatabase older = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("ssm.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // With the multiprofile table dropped and the version set back, the file has an older
        // schema, which the app meets on its next open.
        older.execSQL("DROP TABLE multiprofile");
        older.setVersion(201309043);
        older.close();

        open(Live.play("admin", "admin1234", YARD), "cam-yard");
        Live.tap(cover, 50, 50);
        Fixture.tap(panel(R.id.MultiProfile_Button), 0);
        until(() -> video.getProfileUid() == 1 && video.isPlaying("cam-yard"));
        Live.leave();
        open(Live.playPath("Yard Camera"), "cam-yard");
        // The choice survives a replay, so profiles are stored again after the upgrade.
        assertEquals(1, video.getProfileUid());
        Live.leave();
    }

    @Test
    public void digitalZoomOnCameraWithoutPtz() throws Exception {
        // The Lobby camera has no PTZ, so zoom is digital and no zoom request is sent.
        open(Live.play("admin", "admin1234", "Headquarters", "East Wing", "East NVR", "Lobby"), "cam-lobby");
        Live.tap(cover, 50, 50);
        // A 1100 ms hold raises the digital zoom to 2 or more.
        Live.hold(player.findViewById(R.id.ZoomIn_Button), 1100);
        float zoom = DigitalZoomControl.getInstance().getZoomValue();
        assertTrue(String.valueOf(zoom), zoom >= 2f);
        assertEquals(0, sent("msubmenu=zoom"));

        // A pinch, one finger lifted and put down again: the new pinch starts from its own spread.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // ACTION_POINTER_DOWN with pointer index 1 in the bits above 8 adds a second finger 40 px
        // from the first.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 100, 100, 140, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 100, 140, 100);
        // Spreading the fingers to 100 px apart zooms in further.
        touch(MotionEvent.ACTION_MOVE, 100, 100, 200, 100);
        float pinched = DigitalZoomControl.getInstance().getZoomValue();
        assertTrue(pinched > zoom);
        touch(MotionEvent.ACTION_POINTER_UP | 1 << 8, 100, 100, 200, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 100);
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 100, 100, 140, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 100, 140, 100);
        // Exact equality: the move at the new spread changes nothing.
        assertEquals(pinched, DigitalZoomControl.getInstance().getZoomValue(), 0f);
        touch(MotionEvent.ACTION_UP, 100, 100);
        Live.leave();
        // Leaving the player resets the shared zoom to 1.
        assertEquals(1f, DigitalZoomControl.getInstance().getZoomValue(), 0f);
    }

    @Test
    public void captureSavesTheLastFrameOnceStorageIsMounted() throws Exception {
        open(Live.play("admin", "admin1234", "Lab"), "cam-bench");
        Live.tap(cover, 50, 50);
        player.findViewById(R.id.Flip_Button).performClick();
        player.findViewById(R.id.Capture_Button).performClick();
        // Before external storage is mounted, the capture fails with a toast.
        until(() -> player.getString(R.string.Capture_Fail).equals(ShadowToast.getTextOfLatestToast()));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        player.findViewById(R.id.Capture_Button).performClick();
        until(() -> player.getString(R.string.Capture_Success).equals(ShadowToast.getTextOfLatestToast()));
        File dir = new File(Environment.getExternalStorageDirectory(), "SSM");
        String[] files = dir.list();
        // Exactly one file is saved. Its name joins three names with a date, a time and
        // milliseconds.
        assertEquals(1, files.length);
        assertTrue(files[0], files[0].matches("Main office-Lab-Test Bench-\\d{8}-\\d{6}\\.\\d{3}\\.png"));
        byte[] png = Files.readAllBytes(new File(dir, files[0]).toPath());
        assertEquals(320, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth()); // the last frame
        Live.leave();
    }

    @Test
    public void audioPlaysInSingleViewOnly() throws Exception {
        // An array, so the listener lambda can add to the count.
        int[] written = {0};
        // Counts the bytes written to any AudioTrack.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written[0] += data.length);
        open(Live.play("admin", "admin1234", "Headquarters"), "cam-lobby");
        Host.settle(500);
        // In the grid, no audio is written even after 500 ms.
        assertEquals(0, written[0]);
        // A double tap shows the first camera alone, and audio starts.
        Live.doubleTap(cover, 10, 10);
        until(() -> written[0] > 0);
        Live.leave();
    }
}
