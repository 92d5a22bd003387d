/*
 * Robolectric tests check the three ways a session ends: the user logs out from Setup, the server
 * stops answering, and the session-finish alarm fires. Fixture.loggedIn starts each test with a
 * logged-in admin. The tests fire alarms directly through ShadowAlarmManager, then check the last
 * request, the activity stack, AccountInfo, the scheduled alarms and the killed processes.
 * assertLastRequest reads the server's request log, and tearDown stops the fixture after each
 * test.
 */
package com.garmelin.ssm.login;

import static com.garmelin.ssm.Fixture.alarm;
import static com.garmelin.ssm.Fixture.alarms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Process;
import android.preference.Preference;
import android.widget.ListView;

import com.garmelin.ssm.Fixture;
import com.garmelin.ssm.R;
import com.garmelin.ssm.common.AccountInfo;
import com.garmelin.ssm.common.Properties;
import com.garmelin.ssm.setup.SetupActivity;
import com.samsung.techwin.ssm.control.SessionFinishAlarm;
import com.samsung.techwin.ssm.control.SessionUpdateAlarm;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import standin.Host;
import standin.ManagementServer.Request;

@RunWith(RobolectricTestRunner.class)
public class LogoutActivityTest {

    @After
    public void tearDown() {
        Fixture.stop();
    }

    /** The last request the stand-in received, asserting its method, path and session. */
    static void assertLastRequest(String request, String session) {
        // The last entry of the request log is checked, so the log must be non-empty. An empty log
        // throws instead of failing the assertion.
        Request last = Fixture.server.requests().get(Fixture.server.requests().size() - 1);
        assertEquals(request, last.toString());
        assertEquals(session, last.session);
    }

    @Test
    public void userLogoutFromSetup() throws Exception {
        Fixture.loggedIn("admin", "admin1234").findViewById(R.id.rlSetupView).performClick();
        ListView list = Host.waitFor(SetupActivity.class, 5000).findViewById(android.R.id.list);
        // Item 0 of the Setup list is the logout entry, and its summary shows the logged-in id.
        Preference logout = (Preference) list.getAdapter().getItem(0);
        assertEquals("ID : admin", logout.getSummary());
        String session = AccountInfo.getLoginInfo().getSessionId();

        list.performItemClick(null, 0, 0);
        LogoutActivity logoutScreen = Host.waitFor(LogoutActivity.class, 5000);
        assertTrue(Host.texts().contains(logoutScreen.getString(R.string.Check_Logout)));
        // The positive button of the confirmation dialog carries out the logout.
        Fixture.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginActivity login = Host.waitFor(LoginActivity.class, 5000);

        assertLastRequest("DELETE /V1/Session", session);
        assertEquals(Collections.singletonList(login), Host.activities());
        assertTrue(Host.texts().contains("Main office"));
        assertFalse(AccountInfo.isLoginSuccess());
        assertNull(AccountInfo.getLoginInfo());
        // No alarm stays scheduled once the user has logged out.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void automaticLogoutWhenTheServerStopsAnswering() throws Exception {
        Fixture.loggedIn("admin", "admin1234");
        Fixture.server.stop();
        // With the server stopped, each session-update alarm fails. The loop fires at most six,
        // settling 300 ms after each, and stops early once LogoutActivity is on top.
        for (int i = 0; i < 6 && !(Host.top() instanceof LogoutActivity); i++) {
            alarms().fireAlarm(alarm(SessionUpdateAlarm.class));
            Host.settle(300);
        }
        LogoutActivity logoutScreen = Host.waitFor(LogoutActivity.class, 5000);
        Fixture.until(() -> Host.texts().contains(logoutScreen.getString(R.string.Logout)));
        // Only the notice shows: the spinner of the logout request is gone.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        // Only after this call does the login screen come back and the login info become null.
        Fixture.ok();
        Host.waitFor(LoginActivity.class, 5000);
        assertNull(AccountInfo.getLoginInfo());
    }

    @Test
    public void sessionFinishAlarmEndsTheApp() throws Exception {
        Fixture.loggedIn("admin", "admin1234");
        String session = AccountInfo.getLoginInfo().getSessionId();
        ShadowAlarmManager.ScheduledAlarm finish = alarm(SessionFinishAlarm.class);
        // The finish alarm is scheduled more than an hour after the current elapsed time.
        assertTrue(finish.triggerAtTime > android.os.SystemClock.elapsedRealtime() + 60 * 60 * 1000L);

        // Clearing the killed list first means wasKilled below reflects only this alarm.
        ShadowProcess.clearKilledProcesses();
        alarms().fireAlarm(finish);
        Host.settle(1500);

        assertLastRequest("DELETE /V1/Session", session);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(Host.activities().isEmpty());
        // After the app ends, the AppFinish flag reads false.
        assertFalse(Properties.AppFinish);
    }
}
