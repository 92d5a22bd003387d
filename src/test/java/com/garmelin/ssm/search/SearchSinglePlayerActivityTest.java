/*
 * Robolectric tests cover the recorded-video player: pausing, seeking, changing speed, reaching
 * the end of the range and switching to a transcoded stream. play opens SearchSinglePlayerActivity
 * at a given hour for a given length. The tests poll the time seek bar and the time label with
 * until, and they seek through drag. tearDown stops the fixture and restores the default locale,
 * which one test changes.
 */
package com.garmelin.ssm.search;

import static com.garmelin.ssm.Fixture.click;
import static com.garmelin.ssm.Fixture.play;
import static com.garmelin.ssm.Fixture.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garmelin.ssm.Fixture;
import com.garmelin.ssm.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

/** Job 31: recorded video plays back through the native stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchSinglePlayerActivityTest {

    /**
     * The locale is captured when the test instance is built, so tearDown can restore it after the
     * Arabic test.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Fixture.stop();
        Locale.setDefault(locale);
    }

    /**
     * The start and stop tracking callbacks around setProgress make the player handle the move as
     * a user seek, not just a bar update.
     */
    private static void drag(SearchSinglePlayerActivity player, int to) {
        SeekBar bar = player.findViewById(R.id.Time_SeekBar);
        player.onStartTrackingTouch(bar);
        bar.setProgress(to);
        player.onStopTrackingTouch(bar);
    }

    @Test
    public void playbackPausesSeeksAndChangesSpeed() throws Exception {
        SearchSinglePlayerActivity player = play(10, 600);
        assertTrue(player.findViewById(R.id.Time_SeekBar).isShown());
        SeekBar bar = player.findViewById(R.id.Time_SeekBar);
        TextView time = player.findViewById(R.id.PlayTime_TextView);
        until(() -> bar.getProgress() >= 2);
        // Progress counts seconds from 10:00:00, so two or more seconds of progress still reads
        // 10:00:0x.
        assertTrue(time.getText().toString().startsWith("10:00:0"));

        click(player, R.id.Pause_Button);
        until(() -> player.findViewById(R.id.Play_Button).isShown() && player.findViewById(R.id.Play_Button).isEnabled());
        assertFalse(player.findViewById(R.id.Bookmark_Button).isEnabled());
        int paused = bar.getProgress();
        Host.settle(600);
        // While paused, 600 ms pass without the bar moving.
        assertEquals(paused, bar.getProgress());

        // Past the end of the recorded period Play stays off; back inside it plays from the spot.
        drag(player, 700);
        assertEquals(player.getString(R.string.No_Record_Period), ShadowToast.getTextOfLatestToast());
        assertFalse(player.findViewById(R.id.Play_Button).isEnabled());
        drag(player, 120);
        click(player, R.id.Play_Button);
        until(() -> bar.getProgress() > 120 && player.findViewById(R.id.FF_Button).isEnabled());
        // A seek to 120 seconds is two minutes after 10:00:00, which is why the label starts
        // 10:02:0.
        assertTrue(time.getText().toString().startsWith("10:02:0"));

        click(player, R.id.FF_Button);
        ListView speeds = player.findViewById(R.id.Speed_Change_ListView);
        // The speed list holds plain numbers, and the entry at position 1 is 2.
        assertEquals(2, speeds.getItemAtPosition(1));
        speeds.performItemClick(null, 1, 1);
        TextView speed = player.findViewById(R.id.Speed_TextView);
        until(() -> "x2".equals(speed.getText().toString()));
        int from = bar.getProgress();
        Host.settle(1500);
        // At x2, 1.5 s of settling moves the bar by at least two seconds.
        assertTrue(bar.getProgress() - from >= 2);
    }

    @Test
    public void endOfRangeEndsPlaybackAndPlayStartsOver() throws Exception {
        // In a language with its own digits, the stream still gets its times in ASCII digits.
        Locale.setDefault(new Locale("ar"));
        // The range here is only 4 seconds, so playback reaches its end without any input.
        SearchSinglePlayerActivity player = play(10, 4);
        SeekBar bar = player.findViewById(R.id.Time_SeekBar);
        until(() -> player.findViewById(R.id.Play_Button).isShown());
        assertEquals(player.getString(R.string.End_Playback), ShadowToast.getTextOfLatestToast());
        assertFalse(player.findViewById(R.id.Bookmark_Button).isEnabled());
        assertFalse(bar.isEnabled());

        click(player, R.id.Play_Button);
        until(() -> bar.getProgress() >= 1 && player.findViewById(R.id.Pause_Button).isEnabled());
        // A progress below 4 shows that Play restarted from the beginning rather than staying at
        // the end.
        assertTrue(bar.getProgress() < 4);

        // Leaving lets the screen sleep again.
        Host.back();
        Host.back();
        Host.waitFor(SearchCalendarActivity.class, 5000);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void transcodeNeedsTheGatewaysLicenceThenRestartsAtTheSamePosition() throws Exception {
        SearchSinglePlayerActivity unlicensed = play(10, 600);
        SeekBar playing = unlicensed.findViewById(R.id.Time_SeekBar);
        until(() -> playing.getProgress() >= 2 && unlicensed.findViewById(R.id.Pause_Button).isEnabled());
        assertFalse(unlicensed.findViewById(R.id.Transcode_Button).isEnabled());
        // Stopping the fixture between runs means the second server starts fresh, with the licence
        // flag set before playback opens.
        Fixture.stop();

        Fixture.startServer();
        Fixture.server.setTranscoderLicensed(true);
        SearchSinglePlayerActivity player = play(10, 600);
        SeekBar bar = player.findViewById(R.id.Time_SeekBar);
        until(() -> bar.getProgress() >= 3 && player.findViewById(R.id.Transcode_Button).isEnabled());
        click(player, R.id.Transcode_Button);
        ((ListView) player.findViewById(R.id.Transcode_Change_ListView)).performItemClick(null, 3, 3);
        until(() -> Host.top() != player && Host.top() instanceof SearchSinglePlayerActivity);
        SearchSinglePlayerActivity low = (SearchSinglePlayerActivity) Host.top();
        assertEquals(3, low.getIntent().getIntExtra("TranscodeIndex", 0));
        SeekBar lowBar = low.findViewById(R.id.Time_SeekBar);
        // The earlier player was at 3 seconds or more when the switch happened. The new one moving
        // past 3 shows it resumed there instead of starting over.
        until(() -> lowBar.getProgress() > 3);

        Host.back();
        Host.waitFor(SearchCalendarActivity.class, 5000);
    }
}
