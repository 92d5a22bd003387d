/*
 * Checks the four tabs at the bottom of the main screens, and the back key on a root screen. The
 * app runs under Robolectric against the server that Fixture starts. The tab test clicks tabs in a
 * fixed order. After each click it waits for the screen that goes with that tab and checks that
 * only that tab is selected. The back test uses back() to bring up the quit prompt, declines it
 * once, then accepts it and waits until the process is marked killed.
 */
package com.garmelin.ssm.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;
import android.view.KeyEvent;

import com.garmelin.ssm.Fixture;
import com.garmelin.ssm.R;
import com.garmelin.ssm.bookmark.BookmarkListActivity;
import com.garmelin.ssm.live.LiveListActivity;
import com.garmelin.ssm.search.SearchListActivity;
import com.garmelin.ssm.setup.SetupActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class ParentActivityTest {

    /**
     * TABS and SCREENS are parallel arrays. Each index from 0 to 3 pairs a tab's view id with the
     * activity class that tab should open, so one walk value indexes both.
     */
    private static final int[] TABS = { R.id.rlLiveView, R.id.rlSearchView, R.id.rlBookmarkView, R.id.rlSetupView };
    private static final Class<?>[] SCREENS = { LiveListActivity.class, SearchListActivity.class,
            BookmarkListActivity.class, SetupActivity.class };

    @After
    public void tearDown() throws Exception {
        Fixture.stop();
    }

    /**
     * Sends a back key-down straight to the top activity's onKeyDown. It then lets the app run 300
     * ms so the prompt can appear, and returns the latest dialog for the caller to press a button
     * on.
     */
    private static AlertDialog back() {
        Host.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.settle(300);
        return Fixture.dialog();
    }

    @Test
    public void everyTabOpensItsScreenFromEveryTabScreen() throws Exception {
        Fixture.loggedIn("admin", "admin1234");
        // Live, Search, Bookmark, Setup as 0..3: a walk taking each of the twelve tab switches once.
        int[] walk = { 0, 1, 2, 3, 0, 2, 1, 3, 2, 0, 3, 1, 0 };
        // Starts at 1 because walk[0] is the Live screen that login lands on. Step i clicks from
        // walk[i-1]'s screen to walk[i]'s; for example, i=5 clicks the Bookmark tab (2) on the
        // Live screen (0).
        for (int i = 1; i < walk.length; i++) {
            Host.top().findViewById(TABS[walk[i]]).performClick();
            // asSubclass narrows the Class<?> entry to an Activity class so waitFor accepts it.
            Activity screen = Host.waitFor(SCREENS[walk[i]].asSubclass(Activity.class), 5000);
            for (int t = 0; t < TABS.length; t++) {
                // Every tab on the new screen is checked, so a tab left selected from the previous
                // screen also fails. The message names the screen and the tab index.
                assertEquals(screen + " tab " + t, t == walk[i], screen.findViewById(TABS[t]).isSelected());
            }
        }
    }

    @Test
    public void backAtARootAsksAndYesQuits() throws Exception {
        // Moves to Setup first, so the prompt is tested on a root other than the one shown after
        // login.
        Fixture.loggedIn("admin", "admin1234").findViewById(R.id.rlSetupView).performClick();
        Host.waitFor(SetupActivity.class, 5000);
        AlertDialog ask = back();
        assertTrue(Host.texts().contains(Host.top().getString(R.string.DoFinish)));
        // Declining must leave the app on the Setup screen.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Host.settle(300) instanceof SetupActivity);

        Host.top().findViewById(R.id.rlLiveView).performClick();
        Host.waitFor(LiveListActivity.class, 5000);
        // On the Live root, the positive button confirms quitting.
        back().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The logout in PROCESS mode ends the session, then the login screen ends the app.
        for (int i = 0; i < 50 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
            // Each pass runs the app 100 ms, and there are at most 50 passes, so the wait is about
            // five seconds at most.
            Host.settle(100);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(Host.activities().isEmpty());
        // The session must also have been ended on the server with a DELETE request.
        assertTrue(Fixture.server.requests().toString().contains("DELETE /V1/Session"));
    }
}
