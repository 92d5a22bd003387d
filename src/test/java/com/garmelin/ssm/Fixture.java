package com.garmelin.ssm;

import com.garmelin.ssm.common.AccountInfo;
import com.garmelin.ssm.common.Properties;
import com.garmelin.ssm.db.DbManager;
import com.garmelin.ssm.live.LiveListActivity;
import com.garmelin.ssm.login.ServerInfo;
import com.garmelin.ssm.util.PreferenceEditor;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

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

    /**
     * What a new process would give: Robolectric keeps the app's statics from the previous test,
     * so the flags, the account and the database facade (reopened on this test's new files) are reset.
     */
    public static void newProcess() throws Exception {
        Properties.AppFinish = false;
        Properties.StartIntro = false;
        AccountInfo.AccountInfoClear();
        AccountInfo.setLoginSuccess(false);
        Field provider = DbManager.class.getDeclaredField("mDbProvider");
        provider.setAccessible(true);
        DbManager.unitialize();
        provider.set(null, null);
        DbManager.initialize(RuntimeEnvironment.getApplication());
    }

    /** A new process after an earlier run (no first-run notice), with the management stand-in up. */
    public static ManagementServer startServer() throws Exception {
        newProcess();
        PreferenceEditor.setValueBoolean("optimized_os_check", true);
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
        return logIn(id, password);
    }

    /** As loggedIn, on the stand-in already started. */
    public static LiveListActivity logIn(String id, String password) {
        saveServer("Main office", id, password, true);
        Host.launch();
        return Host.waitFor(LiveListActivity.class, 20000);
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
