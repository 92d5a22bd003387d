/*
 * Drives the setup screen from a logged-in app through Host. Each test first has openSetup bring
 * SetupActivity to the top, then taps one row of its list and checks what follows, and tearDown
 * stops the Fixture after every test. The About row must show four texts in a fixed order and
 * close on a touch. The Help row must hand a view intent to an app outside this package.
 */
package com.garmelin.ssm.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;

import com.garmelin.ssm.Fixture;
import com.garmelin.ssm.R;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    private SetupActivity setup;

    @Before
    public void openSetup() throws Exception {
        // Clicking the setup entry on the screen that Fixture.loggedIn returns starts
        // SetupActivity, and waitFor keeps stepping the looper until that activity is on top,
        // failing after 5 s.
        Fixture.loggedIn("admin", "admin1234").findViewById(R.id.rlSetupView).performClick();
        setup = Host.waitFor(SetupActivity.class, 5000);
    }

    @After
    public void tearDown() throws Exception {
        Fixture.stop();
    }

    /** Taps the setup entry of the given row: 0 logout, 1 help, 2 about. */
    private void tap(int row) {
        ((ListView) setup.findViewById(android.R.id.list)).performItemClick(null, row, row);
        // The settle lets Host run its steps so that whatever the click started is either built
        // onto the stack or recorded as an outside intent before the test looks for it.
        Host.settle(300);
    }

    @Test
    public void aboutShowsVersionTheStringsBuildDateAndCopyright() {
        tap(2);
        AboutActivity about = Host.waitFor(AboutActivity.class, 2000);
        // The strings hold the month counting from 1.
        String date = DateFormat.getDateInstance().format(new GregorianCalendar(
                Integer.parseInt(about.getString(R.string.Build_year)),
                Integer.parseInt(about.getString(R.string.Build_month)) - 1,
                Integer.parseInt(about.getString(R.string.Build_day))).getTime());
        // Host.texts walks the visible TextViews in tree order, so this list must match the
        // on-screen order of the views; a showing dialog would put its texts first.
        assertEquals(Arrays.asList(about.getString(R.string.About),
                about.getString(R.string.Version) + " : " + about.getString(R.string.Version_num),
                about.getString(R.string.Created_Date) + " : " + date,
                about.getString(R.string.Copyright) + " : " + about.getString(R.string.Techwin)), Host.texts());
        // The test expects one down touch to close About, and waiting for SetupActivity on top
        // proves that Host finished About and resumed the setup screen.
        about.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Host.waitFor(SetupActivity.class, 2000);
    }

    @Test
    public void helpOpensTheHelpPageInABrowser() {
        tap(1);
        // The help page is not an activity of this package, so Host.start records its intent in
        // external instead of building it, and the last entry is the one this tap started.
        Intent help = Host.external.get(Host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://www.vendor-help.example/mobile/SSM_mobile_Android_Help.html", help.getDataString());
    }
}
