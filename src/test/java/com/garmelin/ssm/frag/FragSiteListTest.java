/*
 * Tests the Site tab of the live list. It covers playing a whole site, a device and a single
 * camera, and checks that cameras without live video or that are deactivated are handled. Each
 * test logs in and lets loading finish with Live.idle before it reads rows. open goes down a level
 * through a row's arrow; tap plays the row. The player's intent is checked for its play type,
 * stream count, parent name and camera list.
 */
package com.garmelin.ssm.frag;

import static com.garmelin.ssm.live.Live.cameras;
import static com.garmelin.ssm.live.Live.open;
import static com.garmelin.ssm.live.Live.playing;
import static com.garmelin.ssm.live.Live.row;
import static com.garmelin.ssm.live.Live.rows;
import static com.garmelin.ssm.live.Live.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.garmelin.ssm.Fixture;
import com.garmelin.ssm.R;
import com.garmelin.ssm.live.Live;
import com.garmelin.ssm.live.LiveListActivity;
import com.garmelin.ssm.live.LivePlayerActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class FragSiteListTest {

    @After
    public void tearDown() {
        Fixture.stop();
    }

    @Test
    public void sitePlaysItsPermittedCameras() throws Exception {
        // With no favourites the live screen turns to the site tab; Lab holds none of the operator's cameras.
        Fixture.loggedIn("operator", "oper1234");
        Live.idle();
        // The site list is the first screen after login here, and it lists only the operator's two
        // sites.
        assertEquals(Arrays.asList("Headquarters", "Branch Office"), rows());

        tap("Headquarters");
        Activity player = Host.waitFor(LivePlayerActivity.class, 20000);
        // A site launch carries PlayType 1, and the three permitted cameras open in a four-stream
        // grid.
        assertEquals(1, player.getIntent().getIntExtra("PlayType", 0));
        assertEquals(4, player.getIntent().getIntExtra("StreamCount", 0));
        assertEquals("Headquarters", player.getIntent().getStringExtra("ParentName"));
        assertEquals(Arrays.asList("Lobby", "Front Door", "Hallway"), cameras(player));
        // Each permitted camera must actually stream, not just be listed in the intent.
        for (String uid : new String[] {"cam-lobby", "cam-door", "cam-hall"}) {
            assertTrue(uid, playing(player, uid));
        }
    }

    @Test
    public void deviceAndCameraPlay() throws Exception {
        Fixture.loggedIn("admin", "admin1234");
        Live.idle();
        open("Headquarters");
        open("East Wing");
        assertEquals(Arrays.asList("East NVR"), rows());

        tap("East NVR");
        Activity player = Host.waitFor(LivePlayerActivity.class, 20000);
        // A device launch carries PlayType 2 and receives the device's five active cameras.
        assertEquals(2, player.getIntent().getIntExtra("PlayType", 0));
        assertEquals("East NVR", player.getIntent().getStringExtra("ParentName"));
        assertEquals(Arrays.asList("Lobby", "Front Door", "Hallway", "Stairs", "Garage"), cameras(player));
        // Host.back leaves the player. Waiting for the list and idling lets it reload before the
        // next open.
        Host.back();
        Host.waitFor(LiveListActivity.class, 20000);
        Live.idle();

        // The deactivated Loading Dock is left out of the device's cameras.
        open("East NVR");
        assertEquals(Arrays.asList("Lobby", "Front Door", "Hallway", "Stairs", "Garage"), rows());
        tap("Stairs");
        player = Host.waitFor(LivePlayerActivity.class, 20000);
        // A single-camera launch carries PlayType 3 and one stream.
        assertEquals(3, player.getIntent().getIntExtra("PlayType", 0));
        assertEquals(1, player.getIntent().getIntExtra("StreamCount", 0));
        assertEquals(Arrays.asList("Stairs"), cameras(player));
        assertTrue(playing(player, "cam-stairs"));
    }

    @Test
    public void cameraWithoutLiveIsGrayAndDoesNotPlay() throws Exception {
        Fixture.loggedIn("admin", "admin1234");
        Live.idle();
        open("Branch Office");
        open("Branch NVR");
        // Takes each row's text view to compare colours: the camera without live video is drawn in
        // gray_default, and a playable one is not.
        TextView office = (TextView) row("Back Office").findViewById(R.id.text);
        TextView counter = (TextView) row("Counter").findViewById(R.id.text);
        int gray = Host.top().getResources().getColor(R.color.gray_default);
        assertEquals(gray, office.getCurrentTextColor());
        assertTrue(gray != counter.getCurrentTextColor());

        tap("Back Office");
        // Tapping the gray row starts no player, and after 500 ms the list is still on top.
        assertTrue(Host.settle(500) instanceof LiveListActivity);
        // The back key then climbs one level, from the NVR's cameras to the office's devices.
        Live.backKey();
        assertEquals(Arrays.asList("Branch NVR"), rows());
    }
}
