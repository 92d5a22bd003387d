/*
 * Checks how the live player reacts to connectivity broadcasts. A broadcast while a network
 * remains shows nothing. One sent after the Wi-Fi and mobile entries are cleared shows the
 * disconnect message, and confirming it returns to the live list.
 */
package com.garmelin.ssm.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.garmelin.ssm.Fixture;
import com.garmelin.ssm.R;
import com.garmelin.ssm.live.LiveListActivity;
import com.garmelin.ssm.live.LivePlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {

    @After
    public void tearDown() throws Exception {
        // Closes the live player and waits for the app's tasks before the server stops.
        Fixture.stop();
    }

    @Test
    public void lostNetworkClosesTheLivePlayerWithItsMessage() throws Exception {
        LiveListActivity live = Fixture.loggedIn("admin", "admin1234");
        // Lets the site list load before its row is tapped.
        Host.settle(1000);
        // Row 1 of the site list is Branch Office: a tap plays its cameras.
        ((ListView) live.findViewById(R.id.DeviceListView)).performItemClick(null, 1, 1);
        LivePlayerActivity player = Host.waitFor(LivePlayerActivity.class, 5000);
        String message = player.getString(R.string.Network_Disconnected_try_again);

        // A change that leaves a network says nothing.
        player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle(300);
        assertFalse(Host.texts().contains(message));

        ConnectivityManager cm = (ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removes the Wi-Fi and mobile entries from the shadowed ConnectivityManager before the
        // same broadcast is sent again.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle(300);
        assertTrue(Host.texts().contains(message));
        // Confirming the message closes the player back to the live list.
        Fixture.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(LiveListActivity.class, 5000);
    }
}
