/*
 * Tests the two keep-alive paths a login starts: SessionUpdateService, which is built here from
 * the service intent the login recorded, and the repeating SessionUpdateAlarm. Time for the
 * service is advanced on the paused main looper, and the alarm is fired directly through
 * Robolectric's alarm manager. Each path tolerates a run of failed PutSession calls and then logs
 * out; confirmAutoLogout checks the disconnect notice, confirms it and expects a single
 * LoginActivity with no login info left. A destroyed service must send nothing more.
 */
package com.samsung.techwin.ssm.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.garmelin.ssm.Fixture;
import com.garmelin.ssm.R;
import com.garmelin.ssm.common.AccountInfo;
import com.garmelin.ssm.live.LiveListActivity;
import com.garmelin.ssm.login.LoginActivity;
import com.garmelin.ssm.login.LogoutActivity;
import com.samsung.techwin.ssm.control.CommonProperties.RequestList;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.Host;
import standin.ManagementServer.Request;

/** Keep-alive: the service's PutSession every 20 s and the repeating alarm's, and their logout. */
@RunWith(RobolectricTestRunner.class)
public class SessionUpdateServiceTest {

    @After
    public void tearDown() {
        Fixture.stop();
    }

    /** Confirms the disconnect notice of the automatic logout and returns to the login form. */
    private static void confirmAutoLogout() {
        Host.waitFor(LogoutActivity.class, 5000);
        Host.settle(500);
        AlertDialog notice = Fixture.dialog();
        String text = Fixture.string(R.string.Disconnect_To_Server);
        // The notice shows both strings as one text joined by a newline; if it is missing, the
        // assertion message prints every text on screen.
        assertTrue(Host.texts().toString(), Host.texts().contains(text + "\n"
                + Fixture.string(R.string.Check_SSM_Network)));
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(LoginActivity.class, 5000);
        // Only LoginActivity remains in the task, so the logout removed every other activity.
        assertEquals(1, Host.activities().size());
        assertNull(AccountInfo.getLoginInfo());
    }

    /** Creates the keep-alive service the login started and runs its first round. */
    private static Request startService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SessionUpdateService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services by itself; building one from the recorded
        // intent and calling create runs onCreate, which must put the service in the foreground
        // with a notification.
        SessionUpdateService service = Robolectric.buildService(SessionUpdateService.class, started).create().get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Advancing the paused main looper by 10 ms runs the service's first round, and the settle
        // lets its request complete before the last request is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Host.settle(500);
        // The newest request the Fixture server logged is the one the first round sent.
        return Fixture.server.requests().get(Fixture.server.requests().size() - 1);
    }

    @Test
    public void serviceKeepsSessionThenLogsOutWhenItIsLost() throws Exception {
        Fixture.loggedIn("admin", "admin1234");
        Request put = startService();
        assertEquals("PUT /V1/Session", put.toString());
        assertEquals(AccountInfo.getLoginInfo().getSessionId(), put.session);

        // The server ends the session: the sixth failure in a row makes the next round log out.
        NetworkController.sendRequestDelete(RequestList.DeleteSession, AccountInfo.getServerInfo());
        for (int i = 0; i < 6; i++) {
            // Each 20 s step runs one round, and the live list must still be on top after each of
            // these six failures.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            Host.settle(300);
            assertTrue(Host.top() instanceof LiveListActivity);
        }
        // This round is the one that logs out, so the logout screen must come up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        confirmAutoLogout();

        // Logged in again, the new service keeps the new session.
        Host.top().findViewById(R.id.login_button).performClick();
        Host.waitFor(LiveListActivity.class, 20000);
        assertEquals("PUT /V1/Session", startService().toString());
        assertTrue(Host.top() instanceof LiveListActivity);
    }

    @Test
    public void stoppedServiceSendsNoMoreUpdates() throws Exception {
        Fixture.loggedIn("admin", "admin1234");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<SessionUpdateService> service = Robolectric.buildService(SessionUpdateService.class, started).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Host.settle(500);
        // The count is taken after the first round, so any later request would show as a
        // difference.
        int sent = Fixture.server.requests().size();
        service.destroy();
        // The 60 s advanced here span three rounds' worth of time, and none of them may send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Host.settle(500);
        assertEquals(sent, Fixture.server.requests().size());
    }

    @Test
    public void alarmLogsOutAfterFiveFailures() throws Exception {
        Fixture.loggedIn("admin", "admin1234");
        // Fixture.alarms returns Robolectric's alarm manager shadow, where the login's repeating
        // alarm is registered; fireAlarm delivers it at once instead of waiting for its interval.
        ShadowAlarmManager alarms = Fixture.alarms();

        // Fixture.stop is called while the app stays open, so every request the alarm sends from
        // here on fails.
        Fixture.stop();
        for (int i = 0; i < 5; i++) {
            alarms.fireAlarm(Fixture.alarm(SessionUpdateAlarm.class));
            Host.settle(300);
            assertTrue(Host.top() instanceof LiveListActivity);
        }
        alarms.fireAlarm(Fixture.alarm(SessionUpdateAlarm.class));
        confirmAutoLogout();
        // The logout cancels the alarm as well, so none is left registered for SessionUpdateAlarm.
        assertNull(Fixture.alarm(SessionUpdateAlarm.class));
    }
}
