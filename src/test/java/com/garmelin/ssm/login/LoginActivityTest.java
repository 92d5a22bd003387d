/*
 * Robolectric tests drive the login flow from launch up to the live list. form saves one server,
 * launches the app and returns the login screen, and login fills in the id and password, clicks
 * the button and waits a second. The tests check the outcome through AccountInfo, the activity
 * stack, the latest toast and the requests the server received, and they read saved rows back
 * through FragServerList and DbManager. tearDown stops the fixture, so each test starts its own
 * server.
 */
package com.garmelin.ssm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.garmelin.ssm.Fixture;
import com.garmelin.ssm.R;
import com.garmelin.ssm.common.AccountInfo;
import com.garmelin.ssm.common.GroupInfo;
import com.garmelin.ssm.db.DbManager;
import com.garmelin.ssm.frag.FragServerList;
import com.garmelin.ssm.live.LiveListActivity;
import com.garmelin.ssm.server.ServerAddActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.DdnsDirectory;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void tearDown() {
        Fixture.stop();
    }

    private static LoginActivity form(String id, String password) throws Exception {
        Fixture.startServer();
        // The last argument is false, so the test needs an explicit login. autoLoginToLastServer
        // passes true and skips this screen.
        Fixture.saveServer("Main office", id, password, false);
        Host.launch();
        return Host.waitFor(LoginActivity.class, 5000);
    }

    private static void login(LoginActivity login, String id, String password) {
        ((EditText) login.findViewById(R.id.login_id_editText)).setText(id);
        ((EditText) login.findViewById(R.id.login_password_editText)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // The fixed one-second settle lets a login request finish before the caller checks the
        // toast and the top activity.
        Host.settle(1000);
    }

    /**
     * The helper asserts three things together: the given message is the latest toast, the login
     * screen is still on top, and AccountInfo has no successful login.
     */
    private static void assertToastStays(LoginActivity login, int message) {
        assertEquals(Fixture.string(message), ShadowToast.getTextOfLatestToast());
        assertEquals(login, Host.top());
        assertFalse(AccountInfo.isLoginSuccess());
    }

    @Test
    public void loginToSavedServerReachesLiveList() throws Exception {
        LoginActivity login = form("admin", "");
        assertTrue(Host.texts().contains("Main office"));
        login(login, "admin", "admin1234");
        Host.waitFor(LiveListActivity.class, 20000);

        assertTrue(AccountInfo.isLoginSuccess());
        assertEquals("user-admin", AccountInfo.getLoginInfo().getUid());
        assertTrue(AccountInfo.getGroupInfo().getPermission(GroupInfo.PERMIT_MOBILE));
        assertEquals(1, AccountInfo.getMediagatewayList().size());
        assertTrue(AccountInfo.getMediagatewayList().get(0).isAliveMediaGateway());
        // The login screen stays at the bottom of the stack under the live list.
        assertEquals(login, Host.activities().get(0));
        // Save ID was on and auto login off: the id is kept, the password is not.
        ServerInfo row = FragServerList.loadServerList(DbManager.getLastLoginServer()).get(0);
        assertEquals("admin", row.getId());
        assertEquals("", row.getPassword());
    }

    @Test
    public void loginErrorsShowTheirMessageAndStay() throws Exception {
        LoginActivity login = form("admin", "");
        login(login, "admin", "");
        assertToastStays(login, R.string.Enter_password);
        login(login, "", "admin1234");
        assertToastStays(login, R.string.Enter_ID);
        login(login, "admin", "wrong");
        assertToastStays(login, R.string.No_Match_Password);
        login(login, "desk", "desk1234");
        assertToastStays(login, R.string.No_Permission);
        // Of the four attempts, only two reach the server. The empty password and the empty id are
        // rejected before any request, while the wrong password and the desk account each send one
        // POST.
        assertEquals("[POST /V1/Session, POST /V1/Session]", Fixture.server.requests().toString());
    }

    @Test
    public void autoLoginToLastServer() throws Exception {
        Fixture.startServer();
        Fixture.saveServer("Old office", "operator", "oper1234", true);
        // The pause keeps the two saves apart in time, so Main office is the later save. The
        // assertions below expect that server to be the one auto login picks.
        Thread.sleep(5);
        Fixture.saveServer("Main office", "admin", "admin1234", true);
        Host.launch();
        Host.waitFor(LiveListActivity.class, 20000);
        assertEquals("Main office", AccountInfo.getServerInfo().getName());
        assertEquals("user-admin", AccountInfo.getLoginInfo().getUid());
    }

    @Test
    public void firstStartAddsDdnsServerAndLogsIn() throws Exception {
        // The DDNS directory is given the running server, and the finally block stops it even when
        // the add flow fails.
        DdnsDirectory ddns = DdnsDirectory.start(Fixture.startServer());
        try {
            Host.launch();
            ServerAddActivity add = Host.waitFor(ServerAddActivity.class, 5000);
            ((Spinner) add.findViewById(R.id.server_data_address_type_spinner)).setSelection(ServerInfo.TYPE_DDNS);
            Host.settle(200);
            ((EditText) add.findViewById(R.id.server_data_ddns_id_editText)).setText("ssm-demo");
            ((EditText) add.findViewById(R.id.server_data_id_editText)).setText("admin");
            ((EditText) add.findViewById(R.id.server_data_password_editText)).setText("admin1234");
            ((CheckBox) add.findViewById(R.id.server_data_auto_login_checkBox)).setChecked(true);
            add.findViewById(R.id.server_data_save_button).performClick();
            Host.waitFor(LiveListActivity.class, 20000);
        } finally {
            ddns.stop();
        }
        ServerInfo info = AccountInfo.getServerInfo();
        assertEquals(ServerInfo.TYPE_DDNS, info.getAddressType());
        assertEquals("ssm-demo", info.getDdnsId());
        assertEquals("Headquarters", info.getName());
        // In memory the server carries the port of the running server. The saved row, checked
        // below, keeps 9999 and an empty host instead.
        assertEquals(Fixture.server.getPort(), info.getSMPort());
        assertTrue(AccountInfo.isLoginSuccess());
        // The row keeps the DDNS id alone: no host, the default port.
        ServerInfo saved = FragServerList.loadServerList(DbManager.getLastLoginServer()).get(0);
        assertEquals("", saved.getHost());
        assertEquals(9999, saved.getSMPort());
    }
}
