/*
 * Tests the Layout tab of the live list. It checks which layouts are listed at the top and beneath
 * a parent, and what the player receives when a layout is tapped. layoutTab waits for the site
 * tab's first load before switching, so that rows() reads only layouts. The second test logs in as
 * an operator and checks that the layout's cameras are limited to those the operator may see.
 */
package com.garmelin.ssm.frag;

import static com.garmelin.ssm.live.Live.cameras;
import static com.garmelin.ssm.live.Live.open;
import static com.garmelin.ssm.live.Live.playing;
import static com.garmelin.ssm.live.Live.rows;
import static com.garmelin.ssm.live.Live.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
public class FragLayoutListTest {

    @After
    public void tearDown() {
        Fixture.stop();
    }

    private static void layoutTab(LiveListActivity live) {
        // The site tab, shown first, has finished loading before the tab changes.
        Fixture.until(() -> !rows().isEmpty());
        Live.idle();
        // Idling on both sides of the click lets the layout list load before any test reads it.
        live.findViewById(R.id.Layout_Tab_Button).performClick();
        Live.idle();
    }

    @Test
    public void layoutPlaysItsCamerasInAGrid() throws Exception {
        layoutTab(Fixture.loggedIn("admin", "admin1234"));
        // The child layout "Doors" shows only under its parent.
        assertEquals(Arrays.asList("All cameras", "East overview"), rows());
        open("East overview");
        assertEquals(Arrays.asList("Doors"), rows());
        // The back key returns from the child level to the top layouts.
        Live.backKey();
        assertEquals(Arrays.asList("All cameras", "East overview"), rows());

        tap("All cameras");
        Activity player = Host.waitFor(LivePlayerActivity.class, 20000);
        // A layout launch carries PlayType 4, and nine cameras fill a nine-stream grid.
        assertEquals(4, player.getIntent().getIntExtra("PlayType", 0));
        assertEquals(9, player.getIntent().getIntExtra("StreamCount", 0));
        assertEquals("All cameras", player.getIntent().getStringExtra("ParentName"));
        assertEquals(Arrays.asList("Lobby", "Front Door", "Hallway", "Stairs", "Garage", "Yard PTZ", "Counter", "Vault",
                "Test Bench"), cameras(player));
        // cam-bench is the ninth camera, so it playing shows the whole grid is up.
        assertTrue(playing(player, "cam-bench"));
    }

    @Test
    public void layoutPlaysOnlyPermittedCameras() throws Exception {
        layoutTab(Fixture.loggedIn("operator", "oper1234"));
        tap("East overview");
        Activity player = Host.waitFor(LivePlayerActivity.class, 20000);
        // Only three of the layout's cameras are permitted for the operator.
        assertEquals(Arrays.asList("Lobby", "Front Door", "Hallway"), cameras(player));
        // The three permitted cameras open in a four-stream grid.
        assertEquals(4, player.getIntent().getIntExtra("StreamCount", 0));
    }
}
