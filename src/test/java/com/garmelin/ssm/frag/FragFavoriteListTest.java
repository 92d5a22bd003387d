/*
 * Tests the favourites of the live screens. A favourite saves the cameras a player shows, with a
 * memo. The tests cover adding one and refreshing its picture, the 100-entry limit, playing a
 * favourite, reordering, renaming, deleting, and opening the full picture. The helpers read and
 * write the favourites table directly through DbManager, scoped by the current server's row id.
 * That lets a test seed rows before the list loads and check what the app stored afterwards. seed
 * stores what the player stores, saved and updateTimes read the rows back in list order, and
 * picture gives the path of the full-size image.
 */
package com.garmelin.ssm.frag;

import static com.garmelin.ssm.Fixture.ok;
import static com.garmelin.ssm.live.Live.cameras;
import static com.garmelin.ssm.live.Live.list;
import static com.garmelin.ssm.live.Live.playing;
import static com.garmelin.ssm.live.Live.row;
import static com.garmelin.ssm.live.Live.rows;
import static com.garmelin.ssm.live.Live.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmelin.ssm.Fixture;
import com.garmelin.ssm.R;
import com.garmelin.ssm.common.AccountInfo;
import com.garmelin.ssm.db.DbManager;
import com.garmelin.ssm.live.LiveGLStreamView;
import com.garmelin.ssm.live.Live;
import com.garmelin.ssm.live.LiveListActivity;
import com.garmelin.ssm.live.LivePlayerActivity;
import com.garmelin.ssm.live.ThumbnailActivity;
import com.garmelin.ssm.util.Tools;
import com.mobeta.android.dslv.DragSortListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class FragFavoriteListTest {

    @After
    public void tearDown() {
        Fixture.stop();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Lossless PNG, so the quality argument 100 has no effect on the bytes.
     */
    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * The full picture lives in the app-private "favorite" directory, in a folder named by the
     * server's row id, in a file named by the favourite's row id. getDir creates the directory if
     * it is absent.
     */
    private static File picture(int rowId) {
        return new File(app().getDir("favorite", Context.MODE_PRIVATE), server() + File.separator + rowId);
    }

    /**
     * Every favourite query and file path in these tests is scoped by this id.
     */
    private static int server() {
        return AccountInfo.getServerInfo().getRowId();
    }

    /** Saves a favourite as the player does: a 120x90 thumbnail row and, with a picture, its file. */
    private static int seed(String memo, boolean withPicture, String... uids) {
        // The frame is a blank 320x240 bitmap. The row's thumbnail is that frame scaled to 120x90,
        // both 4:3, and the picture file keeps the full size that thumbnailShowsTheFullPicture
        // expects.
        Bitmap preview = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // The uid array is serialized into the camera_uid blob and the current time becomes the
        // update time. The returned row id is narrowed to int for file names and for the callers.
        int rowId = (int) DbManager.insertFavoriteItem(server(), png(Bitmap.createScaledBitmap(preview, 120, 90, true)),
                Tools.objectToByteArray(uids), memo, System.currentTimeMillis());
        if (withPicture) {
            Tools.writeThumbnailFile(app(), server(), rowId, png(preview));
        }
        return rowId;
    }

    /** The saved favourites, in list order: memo and camera uids. */
    private static List<String> saved() {
        List<String> list = new ArrayList<>();
        Cursor c = DbManager.selectFavoriteList(server());
        while (c.moveToNext()) {
            // Each row becomes its memo followed by the uid array's toString, for example
            // "Entrance[cam-lobby, cam-door]", the form every assertion compares against.
            list.add(c.getString(c.getColumnIndex("comment")) + Arrays.toString(
                    (String[]) Tools.byteArrayToObject(c.getBlob(c.getColumnIndex("camera_uid")))));
        }
        c.close();
        return list;
    }

    /** The favourites' update times, in list order. */
    private static List<Long> updateTimes() {
        List<Long> list = new ArrayList<>();
        Cursor c = DbManager.selectFavoriteList(server());
        while (c.moveToNext()) {
            list.add(c.getLong(c.getColumnIndex("update_time")));
        }
        c.close();
        return list;
    }

    /** Logs in, plays the six cameras of Headquarters in the four split and waits for the first page. */
    private static LivePlayerActivity playHeadquarters() throws Exception {
        // The whole site plays in the four split. The first page shows Lobby, Front Door, Hallway
        // and Stairs, so once cam-stairs plays, the page is up.
        LivePlayerActivity player = Live.play("admin", "admin1234", "Headquarters");
        assertTrue(playing(player, "cam-stairs"));
        return player;
    }

    /** Swipes the grid to the other page, as a finger does, and waits for its camera. */
    private static void turnPage(LivePlayerActivity player, boolean forward, String uid) {
        View cover = player.findViewById(R.id.LiveGLStreamCover);
        // Forward drags from x 300 to 20 and backward from 20 to 300, a 280 px drag at y 100.
        // Either way the drag is long enough to turn the page.
        Live.swipe(cover, forward ? 300 : 20, 100, forward ? 20 : 300, 100);
        assertTrue(playing(player, uid));
    }

    private static void favoriteTab(Activity live) {
        // Waits before the click so a late load of the previous tab cannot fill the list, and
        // waits after it so rows() reads the favourites.
        Live.idle();
        live.findViewById(R.id.Favorite_Tab_Button).performClick();
        Live.idle();
    }

    private static LivePlayerActivity playLobby() {
        Live.idle();
        // Opens the tree down to the East NVR with each row's arrow, then taps Lobby so that one
        // camera plays alone.
        LivePlayerActivity player = Live.playPath("Headquarters", "East Wing", "East NVR", "Lobby");
        assertTrue(playing(player, "cam-lobby"));
        return player;
    }

    @Test
    public void playerAddsFavouriteThenRefreshesItsPicture() throws Exception {
        Fixture.loggedIn("admin", "admin1234");
        LivePlayerActivity player = playLobby();
        player.findViewById(R.id.Favorite_Button).performClick();
        assertTrue(Host.texts().contains(player.getString(R.string.Add_Favorite_List)));
        // Confirming the add dialog without a memo is refused with a toast asking for one. The
        // next ok enters a memo and saves the favourite.
        ok();
        assertEquals(player.getString(R.string.Enter_Favorite_Memo), ShadowToast.getTextOfLatestToast());
        ok("Lobby door");
        assertEquals(player.getString(R.string.Added_Favorite_List), ShadowToast.getTextOfLatestToast());

        assertEquals(Arrays.asList("Lobby door[cam-lobby]"), saved());
        // Reads the one row directly for the row id, update time and thumbnail, which saved() does
        // not return.
        Cursor c = DbManager.selectFavoriteList(server());
        c.moveToFirst();
        int rowId = c.getInt(c.getColumnIndex("rowid"));
        long time = c.getLong(c.getColumnIndex("update_time"));
        byte[] thumbnail = c.getBlob(c.getColumnIndex("thumbnail"));
        c.close();
        // The thumbnail is stored 90 px high, the same 120x90 size that seed stores.
        assertEquals(90, BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length).getHeight());
        // The picture is the view's last frame at the screen width, 4:3.
        Bitmap picture = BitmapFactory.decodeFile(picture(rowId).getPath());
        assertEquals(picture.getWidth() * 3 / 4, picture.getHeight());
        // The stream view now holds one favourite entry for the cameras it shows.
        assertEquals(1, ((LiveGLStreamView) player.findViewById(R.id.LiveGLStreamView)).getFavoriteChannel().size());

        // The same cameras again: the favourite's picture is refreshed, no second one is added.
        Thread.sleep(5);
        player.findViewById(R.id.Favorite_Button).performClick();
        assertTrue(Host.texts().contains(player.getString(R.string.Favorite_Image_Change)));
        ok();
        c = DbManager.selectFavoriteList(server());
        c.moveToFirst();
        // A strict greater-than needs the clock to have moved since the first save, hence the
        // short sleep before the second press.
        assertTrue(c.getLong(c.getColumnIndex("update_time")) > time);
        c.close();
        // Still one row with the same memo and cameras: the refresh touched only the picture and
        // the time.
        assertEquals(Arrays.asList("Lobby door[cam-lobby]"), saved());
    }

    @Test
    public void shortLastPageSavedAsFavouritePlaysItsOwnCameras() throws Exception {
        LivePlayerActivity player = playHeadquarters();
        // The second page holds only the fifth and sixth cameras, so the favourite saves just
        // those two.
        turnPage(player, true, "cam-yard");
        player.findViewById(R.id.Favorite_Button).performClick();
        ok("Back");
        assertEquals(Arrays.asList("Back[cam-garage, cam-yard]"), saved());
        // Leaves the player and lets the list reload before switching to the Favorite tab.
        Live.leave();

        favoriteTab(Host.top());
        tap("Back");
        Activity played = Host.waitFor(LivePlayerActivity.class, 20000);
        // Played from the list, the favourite opens with its own two cameras, not the site's six.
        assertEquals(Arrays.asList("Garage", "Yard PTZ"), cameras(played));
        assertTrue(playing(played, "cam-yard"));
    }

    @Test
    public void twoFavouritesRefreshedInOnePlayerEachGetTheirOwnPicture() throws Exception {
        LivePlayerActivity player = playHeadquarters();
        player.findViewById(R.id.Favorite_Button).performClick();
        ok("Front");
        turnPage(player, true, "cam-yard");
        player.findViewById(R.id.Favorite_Button).performClick();
        ok("Back");
        // The update times of Front and Back, in list order, before any refresh.
        List<Long> saved = updateTimes();

        Thread.sleep(5);
        // The player is still on the second page, so this press refreshes Back.
        player.findViewById(R.id.Favorite_Button).performClick();
        ok();
        turnPage(player, false, "cam-lobby");
        player.findViewById(R.id.Favorite_Button).performClick();
        assertTrue(Host.texts().contains(player.getString(R.string.Favorite_Image_Change)));
        ok();
        List<Long> refreshed = updateTimes();
        // Both times must rise. If one page's press had refreshed the other page's favourite, one
        // of the times would not change.
        assertTrue(saved + " " + refreshed, refreshed.get(0) > saved.get(0) && refreshed.get(1) > saved.get(1));
    }

    @Test
    public void fullListDeletesTheOldestBeforeAdding() throws Exception {
        Fixture.loggedIn("admin", "admin1234");
        // Fills the list to 100 favourites, with n0 the oldest, before the player opens.
        for (int i = 0; i < 100; i++) {
            seed("n" + i, false, "cam-door");
        }
        LivePlayerActivity player = playLobby();
        player.findViewById(R.id.Favorite_Button).performClick();
        // The full-list prompt names the limit of 100, and confirming it deletes the oldest
        // favourite before the memo is asked for.
        assertTrue(Host.texts().contains(player.getString(R.string.No_Add_More_Favorite, 100)));
        ok();
        assertEquals(99, saved().size());
        assertFalse(saved().contains("n0[cam-door]"));
        ok("Lobby");
        // The new favourite goes last, at index 99, after the 99 that remain.
        assertEquals("Lobby[cam-lobby]", saved().get(99));
    }

    @Test
    public void favouritePlaysItsCameras() throws Exception {
        LiveListActivity live = Fixture.loggedIn("admin", "admin1234");
        seed("Entrance", false, "cam-lobby", "cam-door");
        seed("Dock first", false, "cam-dock", "cam-lobby");
        favoriteTab(live);
        // Rows show the memos, in the order they were inserted.
        assertEquals(Arrays.asList("Entrance", "Dock first"), rows());

        // A deactivated camera is left out, and the ones after it play.
        tap("Dock first");
        assertEquals(Arrays.asList("Lobby"), cameras(Host.waitFor(LivePlayerActivity.class, 20000)));
        Live.leave();

        tap("Entrance");
        Activity player = Host.waitFor(LivePlayerActivity.class, 20000);
        // A favourite launch carries PlayType 5, with a four-stream grid and the memo as
        // ParentName. The site, device, camera and layout launches in the other tests carry 1, 2,
        // 3 and 4.
        assertEquals(5, player.getIntent().getIntExtra("PlayType", 0));
        assertEquals(4, player.getIntent().getIntExtra("StreamCount", 0));
        assertEquals("Entrance", player.getIntent().getStringExtra("ParentName"));
        assertEquals(Arrays.asList("Lobby", "Front Door"), cameras(player));
        assertTrue(playing(player, "cam-door"));
    }

    @Test
    public void editModeReordersAndEditsMemos() throws Exception {
        LiveListActivity live = Fixture.loggedIn("admin", "admin1234");
        seed("A", false, "cam-lobby");
        seed("B", false, "cam-door");
        seed("C", false, "cam-hall");
        favoriteTab(live);
        // The left button enters edit mode and the header shows the edit title.
        live.findViewById(R.id.btnLeft).performClick();
        assertEquals(live.getString(R.string.Edit_Favorite), ((TextView) live.findViewById(R.id.left_text)).getText());

        // A drop of the first row on the last, as the list hands it on.
        ((DragSortListView) list()).moveItem(0, 2);
        // The drop is checked both in the shown rows and in the stored order, so moving only the
        // view would fail.
        assertEquals(Arrays.asList("B", "C", "A"), rows());
        assertEquals(Arrays.asList("B[cam-door]", "C[cam-hall]", "A[cam-lobby]"), saved());

        // In edit mode, tapping a row asks for a new memo instead of playing. An empty memo is
        // refused with a toast, and the prompt is answered again.
        tap("C");
        ok("");
        assertEquals(live.getString(R.string.Enter_Favorite_Memo), ShadowToast.getTextOfLatestToast());
        ok("Hall");
        // Only the memo changes; the row keeps its place and its camera.
        assertEquals(Arrays.asList("B", "Hall", "A"), rows());
        assertEquals("Hall[cam-hall]", saved().get(1));

        // A second press on the left button leaves edit mode and restores the list title.
        live.findViewById(R.id.btnLeft).performClick();
        assertEquals(live.getString(R.string.Favorite_List), ((TextView) live.findViewById(R.id.left_text)).getText());
    }

    @Test
    public void deleteModeDeletesTheTickedFavourites() throws Exception {
        LiveListActivity live = Fixture.loggedIn("admin", "admin1234");
        // Both favourites get a picture file, so the test can check that the deleted one's file
        // goes too.
        int a = seed("A", true, "cam-lobby");
        int b = seed("B", true, "cam-door");
        favoriteTab(live);
        // The right button enters delete mode, and Delete on the left stays disabled until a row
        // is ticked.
        live.findViewById(R.id.btnRight).performClick();
        assertFalse(live.findViewById(R.id.btnLeft).isEnabled());
        // In delete mode, a tap ticks the row instead of playing it.
        tap("B");
        assertTrue(live.findViewById(R.id.btnLeft).isEnabled());
        live.findViewById(R.id.btnLeft).performClick();
        assertTrue(Host.texts().contains(live.getString(R.string.Select_Delete_Favorite)));
        ok();
        // The list refreshes half a second after the deletion thread; the user waits.
        Host.settle(500);
        // settle covers the deletion itself; advancing the main looper 500 ms more runs the
        // delayed list refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(Arrays.asList("A"), rows());
        assertEquals(Arrays.asList("A[cam-lobby]"), saved());
        // The deleted favourite's file is removed with its row; the kept favourite's file stays.
        assertFalse(picture(b).exists());
        assertTrue(picture(a).exists());
        // With one favourite left, delete mode ticks it at once; Cancel leaves the mode.
        live.findViewById(R.id.btnRight).performClick();
        assertTrue(live.findViewById(R.id.btnLeft).isEnabled());
        live.findViewById(R.id.btnRight).performClick();
        // Back in normal mode, the left button reads Edit again.
        assertEquals(live.getString(R.string.Edit), ((TextView) live.findViewById(R.id.btnLeft)).getText());
    }

    @Test
    public void thumbnailShowsTheFullPicture() throws Exception {
        LiveListActivity live = Fixture.loggedIn("admin", "admin1234");
        seed("Saved", true, "cam-lobby");
        favoriteTab(live);

        // A tap on the row's picture opens the preview instead of playing the favourite.
        row("Saved").findViewById(R.id.ThumnailImage).performClick();
        Activity preview = Host.waitFor(ThumbnailActivity.class, 5000);
        Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.thumbnail)).getDrawable()).getBitmap();
        // The preview shows the full 320x240 file written by seed, not the 120x90 thumbnail from
        // the table.
        assertArrayEquals(new int[] {320, 240}, new int[] {shown.getWidth(), shown.getHeight()});
        // Closing the preview must return to the live list.
        preview.findViewById(R.id.close).performClick();
        Host.waitFor(LiveListActivity.class, 5000);
    }
}
