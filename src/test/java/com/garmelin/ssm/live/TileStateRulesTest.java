/*
 * Robolectric tests check which tiles of the live player start a stream and when its PTZ controls
 * appear. Each test opens a site in LivePlayerActivity through the Live helpers and polls the
 * LiveGLStreamView with until. It then taps, double-taps or swipes the cover view on top of it and
 * checks the current camera index, the latest toast and the PTZ buttons. tearDown stops the
 * fixture after every test, so each test sets up its own server and login.
 */
package com.garmelin.ssm.live;

import static com.garmelin.ssm.Fixture.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.garmelin.ssm.Fixture;
import com.garmelin.ssm.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

/** What decides a tile's state in the live player: capabilities, permissions, the gateway. */
@RunWith(RobolectricTestRunner.class)
public class TileStateRulesTest {

    @After
    public void tearDown() {
        Fixture.stop();
    }

    @Test
    public void cameraWithoutLiveCapabilityIsNotOpened() throws Exception {
        LivePlayerActivity player = Live.play("admin", "admin1234", "Branch Office");
        LiveGLStreamView video = player.findViewById(R.id.LiveGLStreamView);
        until(() -> video.isPlaying("cam-counter") && video.isPlaying("cam-vault"));
        // The pause gives cam-office time to start if it were going to, after the other two
        // cameras on the page have started.
        Host.settle(500);
        assertFalse(video.isPlaying("cam-office"));
        // All three camera labels are still shown, so the camera without the live capability keeps
        // its tile but gets no stream.
        assertEquals(Arrays.asList("Counter", "Vault", "Back Office"), Host.texts());

        // The double tap at (10, 200) selects index 2, the third label in the list above, and
        // shows a permission toast instead of starting the stream.
        Live.doubleTap(player.findViewById(R.id.LiveGLStreamCover), 10, 200);
        assertEquals(2, video.getCurCamIndex());
        until(() -> player.getString(R.string.No_Permission_Live).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(video.isPlaying("cam-office"));
        Live.leave();
    }

    @Test
    public void ptzControlsNeedThePtzCapability() throws Exception {
        LivePlayerActivity player = Live.play("admin", "admin1234", "Headquarters");
        LiveGLStreamView video = player.findViewById(R.id.LiveGLStreamView);
        View cover = player.findViewById(R.id.LiveGLStreamCover);
        until(() -> video.isPlaying("cam-lobby"));
        // The deactivated loading dock is left out of the site's grid; blank tiles fill its last page.
        String uids = "";
        // Each index adds its uid and a comma, and a blank tile adds only a comma. Six cameras and
        // two blanks give eight entries, which fill two pages of four.
        for (int i = 0; i < video.getCameraCount(); i++) {
            uids += video.getCameraUidFromIndex(i) + ",";
        }
        assertEquals("cam-lobby,cam-door,cam-hall,cam-stairs,cam-garage,cam-yard,,,", uids);

        // The double tap at the top-left corner opens the first tile, cam-lobby, on its own, and
        // the single tap then brings up its controls.
        Live.doubleTap(cover, 10, 10);
        until(() -> video.isPlaying("cam-lobby"));
        Live.tap(cover, 10, 10);
        assertFalse(player.findViewById(R.id.PanLeft_Button).isShown());
        assertFalse(player.findViewById(R.id.FocusNear_Button).isEnabled());
        assertFalse(player.findViewById(R.id.Preset_Portrait_Button).isEnabled());
        Host.back();
        Host.back();

        // Swiping from x=300 to x=20 moves to the second page of four, which holds cam-yard and
        // the two blank tiles.
        Live.swipe(cover, 300, 100, 20, 100);
        until(() -> video.isPlaying("cam-yard"));
        Live.doubleTap(cover, 240, 60);
        // The wait also needs exactly one request naming that component, so the check counts one
        // open of the camera, not just a playing tile.
        until(() -> video.isPlaying("cam-yard") && Live.sent("componentuuid=netcam-west") == 1);
        Host.settle(300);
        Live.tap(cover, 300, 10); // a quarter of its quad view
        assertTrue(player.findViewById(R.id.PanLeft_Button).isShown());
        assertTrue(player.findViewById(R.id.FocusNear_Button).isEnabled());
        assertTrue(player.findViewById(R.id.Preset_Portrait_Button).isEnabled());
        Live.leave();
    }

    @Test
    public void noTileOpensWhileTheGatewayIsDown() throws Exception {
        // The gateway is marked down before login, so the site loads while no tile can reach a
        // stream.
        Fixture.startServer().setGatewayUp(false);
        Fixture.logIn("admin", "admin1234").findViewById(R.id.Site_Tab_Button).performClick();

        LivePlayerActivity player = Live.playPath("Headquarters");
        LiveGLStreamView video = player.findViewById(R.id.LiveGLStreamView);
        Host.settle(1500);
        assertEquals(8, video.getCameraCount());
        for (int i = 0; i < 8; i++) {
            // The uid is the failure message, so a failing check names the tile that started
            // playing.
            assertFalse(video.getCameraUidFromIndex(i), video.isPlaying(video.getCameraUidFromIndex(i)));
        }
        Live.leave();
    }
}
