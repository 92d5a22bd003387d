package com.garmelin.ssm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.garmelin.ssm.common.AccountInfo;
import com.garmelin.ssm.common.Properties;
import com.garmelin.ssm.db.DbManager;
import com.garmelin.ssm.live.LiveListActivity;
import com.garmelin.ssm.login.ServerInfo;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.Host;
import standin.ManagementServer;

/**
 * What the job tests share: the management stand-in, a server saved as the add form saves it, and
 * a logged-in app reached through the real start (launcher intent, intro, auto login).
 */
public final class Fixture {

    public static ManagementServer server;

    private Fixture() {
    }

    /** Starts the management stand-in and clears what a previous test left in the app's statics. */
    public static ManagementServer startServer() throws Exception {
        Properties.AppFinish = false;
        Properties.StartIntro = false;
        AccountInfo.AccountInfoClear();
        server = ManagementServer.start(0);
        return server;
    }

    /** Saves a server row pointing at the stand-in, as ServerAddActivity saves one. */
    public static int saveServer(String name, String id, String password, boolean autoLogin) {
        int rowId = (int) DbManager.insertServerData(name, ServerInfo.TYPE_IP, "127.0.0.1", server.getPort(), "",
                id, autoLogin ? password : "", true, autoLogin);
        DbManager.updateServerLoginTime(rowId, System.currentTimeMillis());
        return rowId;
    }

    /** Launches the app with a saved auto-login server and runs it until the home screen shows. */
    public static LiveListActivity loggedIn(String id, String password) throws Exception {
        startServer();
        saveServer("Main office", id, password, true);
        Host.launch();
        // A new app shows the first-run notice; the user taps OK.
        Dialog notice = ShadowDialog.getLatestDialog();
        if (notice instanceof AlertDialog && notice.isShowing()) {
            ((AlertDialog) notice).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        return Host.waitFor(LiveListActivity.class, 20000);
    }

    /** Stops the stand-in and closes the app's database, as the end of its process would; the next app opens its own. */
    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        DbManager.unitialize();
        ReflectionHelpers.setStaticField(DbManager.class, "mDbProvider", null);
    }
}
