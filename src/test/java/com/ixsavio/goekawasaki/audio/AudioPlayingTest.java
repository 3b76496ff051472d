/*
 * Checks AudioPlaying's player screen for the Podcast tab's track and for a directly passed URL,
 * both played through Robolectric's ShadowMediaPlayer. The shadow needs each data source
 * registered with its duration before the screen opens it. The tests press the buttons, then read
 * the time labels, the seek bar and the screen's private mediaPlayer field. Playback time only
 * moves when the main looper's clock is advanced.
 */
package com.ixsavio.goekawasaki.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixsavio.goekawasaki.AppTestBase;
import com.ixsavio.goekawasaki.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayingTest extends AppTestBase {

	private AudioPlaying audio;

	private String text(int id) {
		return ((TextView) audio.findViewById(id)).getText().toString();
	}

	private MediaPlayer player() {
		// Fetched by reflection on every call, so it returns whatever the field holds at that
		// moment.
		return ReflectionHelpers.getField(audio, "mediaPlayer");
	}

	@Test
	public void podcastTabPlaysSkipsPausesAndStops() {
		// The space in the file name arrives percent-encoded, so the source is registered under
		// the encoded URL.
		DataSource track = DataSource.toDataSource("http://127.0.0.1:8765/assets/shared/welcome%20talk.mp3");
		// MediaInfo takes the duration in ms and a preparation delay; 240000 ms is 4 minutes and 0
		// means prepared at once.
		ShadowMediaPlayer.addMediaInfo(track, new ShadowMediaPlayer.MediaInfo(240000, 0));
		audio = openTab(AudioPlaying.class, "Podcast");
		assertEquals("Welcome", text(R.id.txtAudioPlayingTitle));
		audio.findViewById(R.id.btnPlayAudio).performClick();
		assertEquals(audio.getString(R.string.BtnStop), text(R.id.btnPlayAudio));
		assertEquals(track, shadowOf(player()).getDataSource());
		assertTrue(player().isPlaying());
		// 240000 ms prints as minutes and seconds, "04:00".
		assertEquals("04:00", text(R.id.txtAudioTotalDuration));
		assertEquals("00:00", text(R.id.txtAudioCurrentTime));

		// The time labels follow on the next progress refresh, a second later
		audio.findViewById(R.id.btnAudioForward).performClick();
		waitFor(() -> true);
		// Forward skips 15 s from the start.
		assertEquals(15, player().getCurrentPosition() / 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One more second of clock gives 16 s, shown as "00:16".
		assertEquals("00:16", text(R.id.txtAudioCurrentTime));
		assertEquals(66, ((SeekBar) audio.findViewById(R.id.sbAudioPosition)).getProgress());
		audio.findViewById(R.id.btnAudioBack).performClick();
		waitFor(() -> true);
		// Back skips 5 s: 16 s minus 5 is 11 s, and the next second makes the label "00:12".
		assertEquals(11, player().getCurrentPosition() / 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:12", text(R.id.txtAudioCurrentTime));

		audio.findViewById(R.id.btnAudioPause).performClick();
		assertFalse(player().isPlaying());
		// The pause button toggles, so a second press resumes.
		audio.findViewById(R.id.btnAudioPause).performClick();
		assertTrue(player().isPlaying());

		audio.findViewById(R.id.btnPlayAudio).performClick();
		// Pressing play while playing stops, and the label returns to Play.
		assertEquals(audio.getString(R.string.BtnPlay), text(R.id.btnPlayAudio));
		assertFalse(player().isPlaying());
		shadowOf(player()).invokeErrorListener(1, 0);
		// A player error is reported as an alert carrying AudioErrorMessage.
		assertEquals(audio.getString(R.string.AudioErrorMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void otherTypePlaysUrlAndOfflineShowsToast() {
		String url = "http://127.0.0.1:8765/a.mp3";
		// 3725000 ms is 1 h 2 min 5 s, so the duration is shown with hours as "1:02:05".
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3725000, 0));
		startApp();
		// A Type other than the podcast's plays the Url extra directly.
		Intent intent = new Intent(loader, AudioPlaying.class).putExtra("Type", "Video").putExtra("Url", url)
				.putExtra("Title", "Clip").putExtra("ClassName", "Audio").putExtra("Name", "Clip");
		ActivityController<AudioPlaying> screen = Robolectric.buildActivity(AudioPlaying.class, intent).setup();
		audio = screen.get();
		audio.findViewById(R.id.btnPlayAudio).performClick();
		assertEquals(DataSource.toDataSource(url), shadowOf(player()).getDataSource());
		assertEquals("1:02:05", text(R.id.txtAudioTotalDuration));
		// back after a stop while playing, skip and pause leave the released player alone
		shadowOf(player()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// EMULATE makes calls on a player in an invalid state behave as the platform's would, so a
		// touch of the released player would show up.
		screen.pause().stop().restart().start().resume();
		audio.findViewById(R.id.btnAudioForward).performClick();
		audio.findViewById(R.id.btnAudioPause).performClick();
		audio.findViewById(R.id.btnPlayAudio).performClick();

		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		audio.findViewById(R.id.btnPlayAudio).performClick();
		waitFor(() -> true);
		assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());
		// The failed attempt leaves the button on Play.
		assertEquals(audio.getString(R.string.BtnPlay), text(R.id.btnPlayAudio));
	}
}
