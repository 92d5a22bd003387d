/*
 * Drives the bookmark screens as a user would, on a logged-in session set up by Fixture. The tests
 * cover adding a bookmark from the search player and replaying one from the Bookmark tab. They
 * also check that cameras the account may not see, or whose gateway is down, are refused, and that
 * multi-password cameras ask for their passwords. The rest covers trimming at 100 bookmarks,
 * editing memos and deleting checked rows. Bookmarks are either made through the player or seeded
 * straight into DbManager for the server row the session logged in to. Results are checked both on
 * screen and in the database through saved().
 */
package com.garmelin.ssm.bookmark;

import static com.garmelin.ssm.Fixture.click;
import static com.garmelin.ssm.Fixture.dialog;
import static com.garmelin.ssm.Fixture.ok;
import static com.garmelin.ssm.Fixture.play;
import static com.garmelin.ssm.Fixture.tapRow;
import static com.garmelin.ssm.Fixture.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.garmelin.ssm.Fixture;
import com.garmelin.ssm.R;
import com.garmelin.ssm.common.AccountInfo;
import com.garmelin.ssm.common.CameraInfo;
import com.garmelin.ssm.common.MultiPasswordActivity;
import com.garmelin.ssm.db.DbManager;
import com.garmelin.ssm.search.SearchCalendarActivity;
import com.garmelin.ssm.search.SearchSinglePlayerActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Host;

/** Jobs 32 to 35: bookmark a moment in playback, then browse, play, edit and delete bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    /**
     * One hour in milliseconds, the spacing between seeded bookmarks.
     */
    private static final long HOUR = 3600000L;

    /**
     * Runs after every test, failed ones included, so no open player, pending task or server
     * carries over into the next test.
     */
    @After
    public void tearDown() {
        Fixture.stop();
    }

    /**
     * The limit test shows the ordering: index 0 is the newest bookmark and the last index is the
     * oldest.
     */
    private static ArrayList<BookmarkData> saved() {
        return DbManager.selectBookmarkList(AccountInfo.getServerInfo().getRowId());
    }

    /** Saves bookmarks of a camera as the player does, an hour apart from two days ago back. */
    private static void seed(int count, String device, String camera) {
        // A 170 by 130 bitmap compressed to PNG gives the thumbnail bytes that every seeded row
        // stores.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(170, 130, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Dividing by 1000 and multiplying back drops the milliseconds, as on the player's own
        // bookmarks, whose time % 1000 the first test checks is 0. Then 48 hours are taken off,
        // and row i sits i hours earlier still. With count 3 the memos lie 49, 50 and 51 hours
        // back, so memo 1 is the newest.
        long now = System.currentTimeMillis() / 1000 * 1000 - 48 * HOUR;
        for (int i = 1; i <= count; i++) {
            // The 11 matches the Overlap extra that Fixture.play passes to the player.
            DbManager.insertBookmarkItem(AccountInfo.getServerInfo().getRowId(), png.toByteArray(), device, "East NVR",
                    now - i * HOUR, "memo " + i, camera, "Front Door", 11, "");
        }
    }

    /**
     * Taps the Bookmark tab on whatever screen is on top and waits up to 5 seconds for the list.
     */
    private static BookmarkListActivity bookmarkTab() {
        Host.top().findViewById(R.id.rlBookmarkView).performClick();
        return Host.waitFor(BookmarkListActivity.class, 5000);
    }

    @Test
    public void bookmarkAddedDuringPlaybackShowsInTheListAndPlays() throws Exception {
        // Plays Lobby from 10:00 today over a 600-second range.
        SearchSinglePlayerActivity player = play(10, 600);
        // Waits until playback has advanced at least two seek bar steps and the bookmark button is
        // enabled.
        until(() -> ((SeekBar) player.findViewById(R.id.Time_SeekBar)).getProgress() >= 2
                && player.findViewById(R.id.Bookmark_Button).isEnabled());
        click(player, R.id.Bookmark_Button);
        assertTrue(Host.texts().contains(player.getString(R.string.Add_Bookmark_List)));
        ok("Courier");
        assertEquals(player.getString(R.string.Added_Bookmark_List), ShadowToast.getTextOfLatestToast());
        // The newest row is the one just added, and its time must be a whole second.
        BookmarkData mark = saved().get(0);
        assertEquals("cam-lobby", mark.cameraUid);
        assertEquals(0, mark.time % 1000);
        // A second bookmark takes the frame shown then, not the first one's.
        Bitmap first = ReflectionHelpers.getField(player, "mBookmarkBitmap");
        // Play_Button is pressed so that playback moves on before the second capture.
        until(() -> player.findViewById(R.id.Play_Button).isEnabled());
        click(player, R.id.Play_Button);
        until(() -> player.findViewById(R.id.Bookmark_Button).isEnabled());
        click(player, R.id.Bookmark_Button);
        // assertNotSame compares references, so a different Bitmap object must have been captured.
        assertNotSame(first, ReflectionHelpers.getField(player, "mBookmarkBitmap"));
        Fixture.dialog().cancel();

        // Back hides the controls, then closes the player.
        Host.back();
        Host.back();
        // Closing the player returns to the calendar it was opened from.
        Host.waitFor(SearchCalendarActivity.class, 5000);
        bookmarkTab();
        // Rows fill in later, so the test waits for both the memo and the camera name.
        until(() -> Host.texts().contains("Courier") && Host.texts().contains("Lobby"));
        assertTrue(tapRow(R.id.BookmarkListView, "Courier"));
        SearchSinglePlayerActivity replay = Host.waitFor(SearchSinglePlayerActivity.class, 10000);
        // The row opens the player at the bookmark's saved time, on the same camera.
        assertEquals(mark.time, replay.getIntent().getLongExtra("Time", 0));
        assertEquals("cam-lobby", ((CameraInfo) replay.getIntent().getSerializableExtra("CameraInfo")).getUID());
        until(() -> ((SeekBar) replay.findViewById(R.id.Time_SeekBar)).getProgress() >= 1);
    }

    @Test
    public void bookmarkOfACameraTheUserMayNotSeeDoesNotPlay() throws Exception {
        // For the operator account, tapping a bookmark on cam-yard must end in the EmptyCameraList
        // toast, with the list still on top.
        Fixture.loggedIn("operator", "oper1234");
        seed(1, "netcam-west", "cam-yard");
        Activity list = bookmarkTab();
        // tapRow returns false until the row is drawn, so until keeps retrying it.
        until(() -> tapRow(R.id.BookmarkListView, "memo 1"));
        until(() -> list.getString(R.string.EmptyCameraList).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(list, Host.top());
    }

    @Test
    public void bookmarkWhoseGatewayIsDownDoesNotPlay() throws Exception {
        Fixture.loggedIn("admin", "admin1234");
        seed(1, "nvr-east", "cam-door");
        // Marks the session's first media gateway as not alive after login, so the tap must end in
        // the EmptyMediaGateway toast.
        AccountInfo.getMediagatewayList().get(0).setAliveMediaGateway(false);
        Activity list = bookmarkTab();
        until(() -> tapRow(R.id.BookmarkListView, "memo 1"));
        until(() -> list.getString(R.string.EmptyMediaGateway).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(list, Host.top());
    }

    @Test
    public void bookmarkOfAMultiPasswordCameraPlaysAfterThePasswords() throws Exception {
        Fixture.loggedIn("admin", "admin1234");
        seed(1, "nvr-branch", "cam-vault");
        bookmarkTab();
        until(() -> tapRow(R.id.BookmarkListView, "memo 1"));
        // A bookmark on cam-vault leads to the multi-password prompt before any player opens.
        Activity prompt = Host.waitFor(MultiPasswordActivity.class, 5000);
        Spinner which = prompt.findViewById(R.id.Multi_Password_Spinner);
        // Each of the three spinner entries is picked in turn and given vault-1, vault-2 and
        // vault-3. The settle after each selection lets it take effect before the text is typed.
        for (int i = 0; i < 3; i++) {
            which.setSelection(i);
            Host.settle(100);
            ((EditText) prompt.findViewById(R.id.Multi_Password_EditText)).setText("vault-" + (i + 1));
        }
        click(prompt, R.id.Multi_Password_Button);
        SearchSinglePlayerActivity player = Host.waitFor(SearchSinglePlayerActivity.class, 5000);
        // The camera handed to the player still carries the multi-password flag.
        assertTrue(((CameraInfo) player.getIntent().getSerializableExtra("CameraInfo")).isMultiPassword());
        until(() -> ((SeekBar) player.findViewById(R.id.Time_SeekBar)).getProgress() >= 1);
    }

    @Test
    public void atTheLimitTheOldestBookmarkMakesRoom() throws Exception {
        SearchSinglePlayerActivity player = play(10, 600);
        // Seeds 100 bookmarks once the player is open, so the next add hits the limit. The first
        // dialog warns with the count 100. Confirming it leads to the usual add dialog, and
        // confirming that one saves.
        seed(100, "nvr-east", "cam-door");
        until(() -> player.findViewById(R.id.Bookmark_Button).isEnabled());
        click(player, R.id.Bookmark_Button);
        assertTrue(Host.texts().contains(player.getString(R.string.No_Add_More_Bookmark, 100)));
        ok();
        assertTrue(Host.texts().contains(player.getString(R.string.Add_Bookmark_List)));
        ok();
        // Still 100 rows: the new Lobby bookmark is newest. Memo 100, the oldest at 148 hours
        // back, is gone, which leaves memo 99 last.
        ArrayList<BookmarkData> marks = saved();
        assertEquals(100, marks.size());
        assertEquals("cam-lobby", marks.get(0).cameraUid);
        assertEquals("memo 99", marks.get(99).comment);
    }

    @Test
    public void memoIsEditedFromTheRowAndItsButton() throws Exception {
        Fixture.loggedIn("admin", "admin1234");
        seed(1, "nvr-east", "cam-door");
        Activity list = bookmarkTab();
        until(() -> Host.texts().contains("memo 1"));
        // btnLeft switches the list into change mode, shown by the Change_Bookmark_List title.
        click(list, R.id.btnLeft);
        assertTrue(Host.texts().contains(list.getString(R.string.Change_Bookmark_List)));
        // In change mode a row tap opens the memo dialog with an empty field, not the current
        // memo.
        assertTrue(tapRow(R.id.BookmarkListView, "memo 1"));
        EditText memo = dialog().findViewById(R.id.Memo_EditText);
        assertEquals("", memo.getText().toString());
        memo.setText("Night shift");
        ok();
        assertTrue(Host.texts().contains("Night shift"));

        // The row's own Edit button saves the memo too.
        ListView rows = list.findViewById(R.id.BookmarkListView);
        // With a single row, findViewById reaches that row's Edit button.
        click(list, R.id.EditButton);
        ok("Gate");
        assertEquals("Gate", saved().get(0).comment);
        assertTrue(Host.texts().contains("Gate"));
        // Pressing btnLeft again returns to plain browsing, and the row's Edit button then hides.
        click(list, R.id.btnLeft);
        assertTrue(Host.texts().contains(list.getString(R.string.Bookmark_List)));
        until(() -> !rows.getChildAt(0).findViewById(R.id.EditButton).isShown());
    }

    @Test
    public void checkedBookmarksAreDeleted() throws Exception {
        Fixture.loggedIn("admin", "admin1234");
        seed(2, "nvr-east", "cam-door");
        Activity list = bookmarkTab();
        until(() -> Host.texts().contains("memo 2"));
        // btnRight enters delete mode, and the delete button (btnLeft) stays disabled until a row
        // is checked.
        click(list, R.id.btnRight);
        assertTrue(Host.texts().contains(list.getString(R.string.Delete_Bookmark)));
        assertFalse(list.findViewById(R.id.btnLeft).isEnabled());
        // Checking memo 2 and confirming removes only that row.
        assertTrue(tapRow(R.id.BookmarkListView, "memo 2"));
        click(list, R.id.btnLeft);
        assertTrue(Host.texts().contains(list.getString(R.string.Select_Delete_List)));
        ok();
        assertEquals("memo 1", saved().get(0).comment);
        assertEquals(1, saved().size());

        // A single bookmark comes checked.
        click(list, R.id.btnRight);
        // Delete is enabled at once here, and once the list is empty its empty-list message shows.
        click(list, R.id.btnLeft);
        ok();
        assertTrue(saved().isEmpty());
        assertTrue(Host.texts().contains(list.getString(R.string.EmptyBookmarkList)));
    }
}
