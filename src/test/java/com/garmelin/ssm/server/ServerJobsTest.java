/*
 * Runs the server jobs through the launched app, as a user would, from the login screen's server
 * list or the first-run form. It also provides the static helpers, such as launch, click, fill,
 * fillLogin, text, tap and rows, that ServerFormTest imports. A fixture server starts before each
 * test and stops after it. The tests add with a typed name or a site name, edit a row, delete two
 * rows with their bookmarks and favorite folders, choose a server across a recreate, and discover
 * devices on the LAN to fill the form.
 */
package com.garmelin.ssm.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garmelin.ssm.Fixture;
import com.garmelin.ssm.R;
import com.garmelin.ssm.db.DbManager;
import com.garmelin.ssm.frag.FragServerList;
import com.garmelin.ssm.login.LoginActivity;
import com.garmelin.ssm.login.ServerInfo;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.Host;
import standin.IpInstallerDevice;

/** The server jobs as a user runs them: from the login screen's server list, or the first-run form. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    @Before
    public void setUp() throws Exception {
        Fixture.startServer();
    }

    @After
    public void tearDown() {
        Fixture.stop();
    }

    /** Launches the app until the given screen shows. */
    static <T extends Activity> T launch(Class<T> screen) {
        Host.launch();
        // Fails the test if the screen does not show within 5 seconds.
        return Host.waitFor(screen, 5000);
    }

    static ServerListActivity openList(LoginActivity login) {
        login.findViewById(R.id.login_server_text).performClick();
        return Host.waitFor(ServerListActivity.class, 5000);
    }

    static void click(int id) {
        Host.top().findViewById(id).performClick();
        // The 200 ms settle lets the click's work finish before the caller checks the result.
        Host.settle(200);
    }

    static void fill(Activity form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    static void fillLogin(Activity form, String id, String password) {
        // Points the form at the fixture server on loopback and its current port. The name and
        // address type are left as they are.
        fill(form, R.id.server_data_host_editText, "127.0.0.1");
        fill(form, R.id.server_data_port_editText, String.valueOf(Fixture.server.getPort()));
        fill(form, R.id.server_data_id_editText, id);
        fill(form, R.id.server_data_password_editText, password);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    static void tap(ListView list, int position) {
        Fixture.tap(list, position);
        Host.settle(200);
    }

    /** The texts of the rows' given view. */
    static List<String> rows(ListView list, int id) {
        // Waits for a first row, so an empty list fails on the poll's timeout instead of returning
        // an empty list.
        Fixture.poll(() -> list.getAdapter().getCount() > 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(text(Fixture.row(list, i).findViewById(id)));
        }
        return texts;
    }

    static ListView servers() {
        return (ListView) Host.top().findViewById(R.id.ServerList);
    }

    @Test
    public void addWithTypedName() {
        Fixture.saveServer("Branch", "admin", "admin1234", false);
        openList(launch(LoginActivity.class));
        // btnLeft on the server list opens the add form.
        click(R.id.btnLeft);
        ServerAddActivity form = Host.waitFor(ServerAddActivity.class, 5000);
        fill(form, R.id.server_data_name_editText, "Airport");
        fillLogin(form, "admin", "admin1234");
        ((CheckBox) form.findViewById(R.id.server_data_auto_login_checkBox)).setChecked(true);
        click(R.id.server_data_save_button);

        Host.waitFor(ServerListActivity.class, 10000);
        assertEquals(List.of("Airport", "Branch"), rows(servers(), R.id.text));
        // The test login opens a session and closes it again. No other request is made.
        assertEquals("[POST /V1/Session, DELETE /V1/Session]", Fixture.server.requests().toString());
        // The test login's id and password are kept, encrypted.
        Cursor row = DbManager.getLastLoginServer();
        row.moveToFirst();
        // The stored column differs from the typed password, yet loadServerList returns the plain
        // one, so loading reverses the encryption.
        assertNotEquals("admin1234", row.getString(row.getColumnIndex("password")));
        ServerInfo saved = FragServerList.loadServerList(DbManager.getLastLoginServer()).get(0);
        assertEquals("Airport admin admin1234", saved.getName() + " " + saved.getId() + " " + saved.getPassword());
    }

    @Test
    public void addWithEmptyNameOnFirstRun() {
        ServerAddActivity form = launch(ServerAddActivity.class);
        fillLogin(form, "admin", "admin1234");
        click(R.id.server_data_save_button);

        LoginActivity login = Host.waitFor(LoginActivity.class, 10000);
        assertEquals("Headquarters", text(login, R.id.login_server_text));
        // The second request reads the site, and its name, "Headquarters", fills the empty name
        // field.
        assertEquals("GET /V1/Domain/Site", Fixture.server.requests().get(1).toString());
    }

    @Test
    public void editFromTheList() {
        Fixture.saveServer("Branch", "admin", "admin1234", false);
        Fixture.saveServer("Depot", "operator", "", false);
        openList(launch(LoginActivity.class));
        // btnMiddle switches the list to edit mode. Row 1 is "Depot", and its button opens the
        // form on that row.
        click(R.id.btnMiddle);
        Fixture.row(servers(), 1).findViewById(R.id.btn).performClick();
        ServerAddActivity form = Host.waitFor(ServerAddActivity.class, 5000);
        assertEquals("Depot", text(form, R.id.server_data_name_editText));
        assertEquals("operator", text(form, R.id.server_data_id_editText));
        // The form shows the port saved with the row, which matches the fixture server's port.
        assertEquals(String.valueOf(Fixture.server.getPort()), text(form, R.id.server_data_port_editText));
        fill(form, R.id.server_data_name_editText, "Yard");
        fill(form, R.id.server_data_password_editText, "oper1234");
        click(R.id.server_data_save_button);

        Host.waitFor(ServerListActivity.class, 10000);
        assertEquals(List.of("Branch", "Yard"), rows(servers(), R.id.text));
    }

    @Test
    public void deleteTwoOfThree() throws Exception {
        File favorite = RuntimeEnvironment.getApplication().getDir("favorite", Context.MODE_PRIVATE);
        // Keeps the ids saveServer returns. Each id also gets a bookmark and a favorite folder
        // holding a preview file, so the test can check that deleting removes both.
        int[] rows = new int[3];
        for (int i = 0; i < 3; i++) {
            rows[i] = Fixture.saveServer("Server " + i, "admin", "admin1234", false);
            DbManager.insertBookmarkItem(rows[i], new byte[0], "dev", "dev", 1L, "", "cam", "cam", 0, "");
            new File(favorite, String.valueOf(rows[i])).mkdirs();
            new File(favorite, rows[i] + "/preview").createNewFile();
        }
        openList(launch(LoginActivity.class));
        click(R.id.btnRight);
        // Delete stays disabled until a row is ticked.
        assertFalse(Host.top().findViewById(R.id.btnLeft).isEnabled());
        tap(servers(), 0);
        tap(servers(), 2);
        click(R.id.btnLeft);
        Fixture.ok();

        assertEquals(List.of("Server 1"), rows(servers(), R.id.text));
        for (int i = 0; i < 3; i++) {
            // Only "Server 1" keeps its bookmark and its folder. Rows 0 and 2 lose both.
            assertEquals(i == 1 ? 1 : 0, DbManager.selectBookmarkList(rows[i]).size());
            assertEquals(i == 1, new File(favorite, String.valueOf(rows[i])).exists());
        }
    }

    @Test
    public void chooseFromTheList() {
        Fixture.saveServer("Branch", "admin", "admin1234", false);
        Fixture.saveServer("Depot", "operator", "", false);
        LoginActivity login = launch(LoginActivity.class);
        // Of the two saved rows, the login screen shows "Depot", the one saved second.
        assertEquals("Depot", text(login, R.id.login_server_text));
        openList(login);
        // A configuration change keeps the one list.
        Host.top().recreate();
        Host.settle(300);
        // After recreate there is still one fragment, not a second list added on top of the first.
        assertEquals(1, Host.top().getFragmentManager().getFragments().size());
        assertEquals(List.of("Branch", "Depot"), rows(servers(), R.id.text));
        tap(servers(), 0);

        Host.waitFor(LoginActivity.class, 5000);
        assertEquals("Branch", text(login, R.id.login_server_text));
        assertEquals("admin", text(login, R.id.login_id_editText));
    }

    /** A reply as another device on the LAN sends it. */
    private static void reply(String mac, String ip, int port) throws Exception {
        // Lays out 114 little-endian bytes: int 16 at offset 0, the MAC text from offset 4, the IP
        // text from offset 22 and the port int at offset 70, with the rest left zero. The packet
        // goes to loopback port 9065.
        ByteBuffer b = ByteBuffer.allocate(114).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(16).put(mac.getBytes()).position(22).put(ip.getBytes()).position(70);
        b.putInt(port);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(b.array(), 114, InetAddress.getLoopbackAddress(), 9065));
        }
    }

    @Test
    public void discoverAndFillTheForm() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the mobile info and reports Wi-Fi as connected, so auto add goes on to scan.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        IpInstallerDevice device = IpInstallerDevice.start(Fixture.server);
        try {
            ServerAddActivity form = launch(ServerAddActivity.class);
            ((Spinner) form.findViewById(R.id.server_data_address_type_spinner)).setSelection(1);
            click(R.id.server_data_auto_add_button);
            IPInstallerActivity scan = Host.waitFor(IPInstallerActivity.class, 5000);
            ListView list = (ListView) scan.findViewById(R.id.IPInstallerListView);
            String port = String.valueOf(Fixture.server.getPort());
            assertEquals(List.of("127.0.0.1"), rows(list, R.id.ip_installer_ip));

            reply("02:00:00:7A:10:03", "127.0.0.3", 80);
            reply("02:00:00:7A:10:02", "127.0.0.2", 8080);
            reply("02:00:00:7A:10:02", "127.0.0.2", 8080);
            Host.settle(300);
            // The first tap on the IP header sorts ascending and the second sorts descending. A
            // tap on the port header then sorts by port and shows only that column's arrow.
            click(R.id.ip_installer_ip_relativeLayout);
            assertEquals(List.of("127.0.0.1", "127.0.0.2", "127.0.0.3"), rows(list, R.id.ip_installer_ip));
            click(R.id.ip_installer_ip_relativeLayout);
            assertEquals(List.of("127.0.0.3", "127.0.0.2", "127.0.0.1"), rows(list, R.id.ip_installer_ip));
            click(R.id.ip_installer_port_relativeLayout);
            assertEquals(List.of("80", "8080", port), rows(list, R.id.ip_installer_port));
            assertEquals(View.VISIBLE, scan.findViewById(R.id.ip_installer_port_sort).getVisibility());
            assertEquals(View.GONE, scan.findViewById(R.id.ip_installer_ip_sort).getVisibility());

            // A rescan drops the replies that were sent, leaving only the device.
            click(R.id.IPInstaller_ReScan);
            assertEquals(List.of(port), rows(list, R.id.ip_installer_port));
            tap(list, 0);
            Host.waitFor(ServerAddActivity.class, 5000);
            assertEquals("127.0.0.1", text(form, R.id.server_data_host_editText));
            assertEquals(port, text(form, R.id.server_data_port_editText));
            assertEquals(0, ((Spinner) form.findViewById(R.id.server_data_address_type_spinner)).getSelectedItemPosition());
        } finally {
            // Stops the device even when an assertion fails.
            device.stop();
        }
    }
}
