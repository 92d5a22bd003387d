/*
 * Checks the launch path from a fresh process state: the intro screen, its optimized-OS notice,
 * and the hand-off to login and the add-server form. It also checks how the device locale is
 * mapped. Fixture.newProcess runs before each test, so statics left by earlier tests cannot skip
 * the intro or the notice.
 */
package com.garmelin.ssm.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.garmelin.ssm.Fixture;
import com.garmelin.ssm.R;
import com.garmelin.ssm.login.LoginActivity;
import com.garmelin.ssm.server.ServerAddActivity;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /**
     * ProgressDialog is an AlertDialog subclass and is excluded, so a loading spinner never counts
     * as the notice. A dismissed dialog gives null too.
     */
    private static AlertDialog notice() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && !(dialog instanceof android.app.ProgressDialog) && dialog.isShowing()
                ? (AlertDialog) dialog : null;
    }

    @Before
    public void setUp() throws Exception {
        Fixture.newProcess();
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void launcherIntentShowsIntroThenLogin() {
        // The fr-rFR qualifier must leave France as the default locale.
        assertEquals(Locale.FRANCE, Locale.getDefault());
        assertTrue(Host.launch() instanceof IntroActivity);
        notice().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // With no saved server, the login screen opens the add form in its first-run form.
        assertTrue(Host.waitFor(ServerAddActivity.class, 5000).getIntent().getBooleanExtra("Login", false));
        // The back stack must hold LoginActivity underneath the add form, and nothing else.
        assertEquals(LoginActivity.class, Host.activities().get(0).getClass());
        assertEquals(2, Host.activities().size());
    }

    @Test
    @Config(qualifiers = "en-rAU")
    public void unsupportedLocaleBecomesEnglish() {
        // Under en-rAU the default locale must end up as plain English.
        assertEquals(Locale.ENGLISH, Locale.getDefault());
    }

    @Test
    public void optimizedOsNoticeShowsOnlyOnFirstRun() {
        Host.launch();
        String text = Fixture.string(R.string.Optimized_Android_OS);
        assertTrue(Host.texts().contains(text));
        // Cancelling the notice, rather than confirming it, is enough for it not to return.
        notice().cancel();
        Host.waitFor(ServerAddActivity.class, 5000);

        // A second launch in the same test shows no notice at all.
        Host.launch();
        assertNull(notice());
        assertFalse(Host.texts().contains(text));
        Host.waitFor(ServerAddActivity.class, 5000);
    }
}
