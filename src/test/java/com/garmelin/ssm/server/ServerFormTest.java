/*
 * Tests the server add form by itself, built directly by Robolectric with a fixture server running
 * and one server named "Branch" already saved. save() resets the toast, taps Save and polls until
 * a toast shows or the form finishes, then returns the toast text, or null on a silent finish. One
 * test walks the local input checks in the order they fire and proves no request reached the
 * server. Others cover the server's login replies, a duplicate name taken from the site against an
 * edit that keeps its own name, and the check boxes, the help dialog and the auto-add button.
 */
package com.garmelin.ssm.server;

import static com.garmelin.ssm.Fixture.string;
import static com.garmelin.ssm.server.ServerJobsTest.fill;
import static com.garmelin.ssm.server.ServerJobsTest.fillLogin;
import static com.garmelin.ssm.server.ServerJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.garmelin.ssm.Fixture;
import com.garmelin.ssm.R;
import com.garmelin.ssm.db.DbManager;
import com.garmelin.ssm.frag.FragServerList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

/** The add form's checks, before and after its test login, and what else the form offers. */
@RunWith(RobolectricTestRunner.class)
public class ServerFormTest {

    /**
     * Set anew before each test. The edit test replaces it with a form opened on a saved server.
     */
    private ServerAddActivity form;

    @Before
    public void setUp() throws Exception {
        Fixture.startServer();
        Fixture.saveServer("Branch", "admin", "admin1234", false);
        // An intent with no "Data" extra opens the form for adding a new server.
        form = open(new Intent());
    }

    @After
    public void tearDown() {
        Fixture.stop();
    }

    private static ServerAddActivity open(Intent intent) {
        // setup() drives the activity through create, start and resume, so its views are ready to
        // use.
        return Robolectric.buildActivity(ServerAddActivity.class, intent).setup().get();
    }

    /** Taps Save and returns the message shown, once the form's work is done. */
    private String save() {
        // Resetting first keeps an earlier toast from satisfying the poll or being returned as
        // this save's message.
        ShadowToast.reset();
        form.findViewById(R.id.server_data_save_button).performClick();
        Fixture.poll(() -> ShadowToast.getTextOfLatestToast() != null || form.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void inputIsCheckedInOrderBeforeAnyRequest() {
        fill(form, R.id.server_data_name_editText, "Branch");
        // Each step changes only the field the last message named, so every save reports the next
        // check in order.
        assertEquals(string(R.string.Already_Exists_Server_Name), save());
        fill(form, R.id.server_data_name_editText, "");
        assertEquals(string(R.string.Enter_Host_Name), save());
        fill(form, R.id.server_data_host_editText, "server");
        assertEquals(string(R.string.Invalid_Host), save());
        fill(form, R.id.server_data_host_editText, "vms.example.com");
        fill(form, R.id.server_data_port_editText, "");
        assertEquals(string(R.string.Enter_Port), save());
        ((Spinner) form.findViewById(R.id.server_data_address_type_spinner)).setSelection(1);
        Host.settle(50);
        assertEquals(string(R.string.Enter_Ddns_Id), save());
        fill(form, R.id.server_data_ddns_id_editText, "ssm-demo");
        assertEquals(string(R.string.Enter_ID), save());
        fill(form, R.id.server_data_id_editText, "admin");
        assertEquals(string(R.string.Enter_password), save());
        // Every failure so far was caught on the device, with no request made.
        assertTrue(Fixture.server.requests().isEmpty());
        assertFalse(form.isFinishing());
    }

    @Test
    public void serverLoginErrorsAreShownAndNothingIsSaved() {
        fillLogin(form, "nobody", "admin1234");
        assertEquals(string(R.string.No_Match_Id), save());
        fillLogin(form, "admin", "wrong");
        assertEquals(string(R.string.No_Match_Password), save());
        fillLogin(form, "desk", "desk1234");
        assertEquals(string(R.string.No_Permission), save());
        // With the fixture server stopped, the same valid login reports that it cannot connect.
        Fixture.server.stop();
        fillLogin(form, "admin", "admin1234");
        assertEquals(string(R.string.Cannot_Connect_To_Server), save());
        // Only the "Branch" row saved in setUp remains after the four failures.
        assertEquals(1, FragServerList.loadServerList(DbManager.getServerList()).size());
    }

    @Test
    public void nameFromTheSiteIsCheckedAgainButAnEditMayKeepItsOwn() {
        Fixture.saveServer("Headquarters", "admin", "admin1234", false);
        // The name field is left empty. After the login the form fills it from the site as
        // "Headquarters", which clashes with the row just saved.
        fillLogin(form, "admin", "admin1234");
        assertEquals(string(R.string.Already_Exists_Server_Name), save());
        assertEquals("Headquarters", text(form, R.id.server_data_name_editText));
        assertFalse(form.isFinishing());

        // Reopens the form on the first saved server, passed as "Data", which puts it in edit
        // mode.
        form = open(new Intent().putExtra("Data", FragServerList.loadServerList(DbManager.getServerList()).get(0)));
        assertEquals(string(R.string.Edit_Server), text(form, R.id.left_text));
        fill(form, R.id.server_data_password_editText, "admin1234");
        // A null result means the form finished without any toast: its own name did not count as a
        // duplicate.
        assertEquals(null, save());
        assertTrue(form.isFinishing());
        // Editing replaced the row, so the count stays at two.
        assertEquals(2, FragServerList.loadServerList(DbManager.getServerList()).size());
    }

    @Test
    public void checkBoxesHelpAndAutoAddWithoutWifi() {
        CheckBox saveId = (CheckBox) form.findViewById(R.id.server_data_save_id_checkBox);
        CheckBox autoLogin = (CheckBox) form.findViewById(R.id.server_data_auto_login_checkBox);
        // Ticking auto login also ticks save id, and unticking save id clears auto login.
        autoLogin.setChecked(true);
        assertTrue(saveId.isChecked());
        saveId.setChecked(false);
        assertFalse(autoLogin.isChecked());

        form.findViewById(R.id.server_data_help_button).performClick();
        AlertDialog help = Fixture.dialog();
        assertTrue(help.isShowing());
        assertEquals(string(R.string.Help_Server_Data), shadowOf(help).getMessage().toString());

        ConnectivityManager network = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        form.findViewById(R.id.server_data_auto_add_button).performClick();
        // With Robolectric's default network state, auto add reports a different network. With the
        // mobile info cleared, it reports a disconnected one.
        assertEquals(string(R.string.No_Detected_Device_Different_Network), ShadowToast.getTextOfLatestToast());
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        form.findViewById(R.id.server_data_auto_add_button).performClick();
        assertEquals(string(R.string.No_Detected_Device_Disconnected_Network), ShadowToast.getTextOfLatestToast());
        // Neither tap started the scanning screen.
        assertEquals(null, shadowOf(form).getNextStartedActivity());
    }
}
