/*
 * Robolectric tests of the alarm going off. fire() sends the scheduled PendingIntent as the system
 * would and runs MyAlarmService on the intent it starts, which leads to the ringing screen
 * AlarmView; ring() instead seeds saved settings and opens AlarmView directly. The tests check
 * that a weekday alarm is set again for next week, the voice order, volume and vibration while
 * ringing, the snooze alarm, and what stop and setup do.
 */
package jp.co.normetix.rezero.emilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class AlarmRingTest extends AppTest {

	private AudioManager audio;

	private AlarmView ring(int snooze_time) {
		audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Volume 3 is the level the ringing screen must restore once it stops.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		sp.edit().putBoolean("KEY_SAVE_ALARM_ONOFF", true).putInt("KEY_SAVE_VOICE_INDEX_0", 7)
				.putInt("KEY_SAVE_VOICE_INDEX_1", 8).putInt("KEY_SAVE_VOLUME", 5)
				.putInt("KEY_SAVE_SNOOZE_TIME", snooze_time).putBoolean("KEY_SAVE_VIBRATION_ONOFF", true).commit();
		return open(AlarmView.class);
	}

	private String voiceOf(AlarmView ring) {
		// Reads the private player by field name, so renaming mVoice breaks this helper.
		MediaPlayer voice = ReflectionHelpers.getField(ring, "mVoice");
		// The playing clip's resource name, e.g. voice_00_07, or "silent" once it has stopped.
		return voice.isPlaying() ? app.getResources().getResourceEntryName(shadowOf(voice).getSourceResId()) : "silent";
	}

	private void assertSnoozeIn(int minutes) {
		assertEquals(1, alarms().size());
		long ahead = alarms().get(0).getTriggerAtMs() - System.currentTimeMillis();
		// Accepts a trigger up to 2 s short of the full span, for time passed since it was
		// scheduled.
		assertTrue(ahead > (minutes * 60 - 2) * 1000L && ahead <= minutes * 60 * 1000L);
	}

	/** The alarm's PendingIntent sent as the system sends it, and the service it starts. */
	private void fire() throws Exception {
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send(app, 0, null);
		Intent service = shadowOf(app).getNextStartedService();
		// The started intent is replayed into a new service instance, and startCommand runs its
		// onStartCommand.
		Robolectric.buildService(MyAlarmService.class, service).create().startCommand(0, 1);
		// Delivers the broadcast queued by the service so the ringing screen is started.
		idle();
	}

	@Test
	public void weekdayAlarmRingsThroughTheServiceAndIsSetAgainForNextWeek() throws Exception {
		Calendar now = Calendar.getInstance();
		// Today's weekday as DAY_OF_WEEK - 1 (Sunday is 0) at the current hour and minute.
		sp.edit().putBoolean("KEY_SAVE_ALARM_ONOFF", true).putBoolean("KEY_SAVE_DAY_0" + (now.get(Calendar.DAY_OF_WEEK) - 1), true)
				.putInt("KEY_SAVE_ALARM_TIME_HH", now.get(Calendar.HOUR_OF_DAY)).putInt("KEY_SAVE_ALARM_TIME_MM", now.get(Calendar.MINUTE)).commit();
		new AlarmNotify(app, false);
		fire();
		Intent ring = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmView.class.getName(), ring.getComponent().getClassName());
		assertTrue(sp.getBoolean("KEY_VOICE_PLAY", false));
		assertEquals(1, alarms().size());
		long ahead = alarms().get(0).getTriggerAtMs() - System.currentTimeMillis();
		// After ringing, the same weekday alarm is set again about seven days ahead.
		assertTrue(ahead > (7 * 24 * 60 - 2) * 60 * 1000L && ahead <= 7 * 24 * 60 * 60 * 1000L);

		// With the day cleared, firing still rings but nothing is set again.
		sp.edit().putBoolean("KEY_SAVE_DAY_0" + (now.get(Calendar.DAY_OF_WEEK) - 1), false).commit();
		new AlarmNotify(app, false);
		fire();
		assertEquals(AlarmView.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, alarms().size());
	}

	@Test
	public void ringingPlaysTheVoicesInTurnAtTheSavedVolumeAndSetsTheSnooze() {
		AlarmView ring = ring(2);
		assertEquals("voice_00_07", voiceOf(ring));
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 5 / 10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(app.getResources().getResourceEntryName(image(ring, R.id.ImageArea)).matches("alarm_0[1-3]"));
		// Ringing switches the saved alarm off and raises the snooze flag instead.
		assertFalse(sp.getBoolean("KEY_SAVE_ALARM_ONOFF", true));
		assertTrue(sp.getBoolean("KEY_FLAG_SNOOZE", false));
		// Snooze code 2 gives ten minutes, as on the settings screen.
		assertSnoozeIn(10);

		// The first voice ends at 100 ms; the next starts 1.5 s later without holding the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		assertEquals("silent", voiceOf(ring));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("voice_00_08", voiceOf(ring));
		// The vibrator has been asked for 500 ms.
		assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void stopSilencesRestoresTheVolumeAndOffersTheSnooze() {
		AlarmView ring = ring(2);
		// The setup button stays hidden while ringing.
		assertEquals(View.INVISIBLE, ring.findViewById(R.id.ButtonSetup2).getVisibility());
		click(ring, R.id.ButtonStop);
		assertEquals("silent", voiceOf(ring));
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(View.VISIBLE, ring.findViewById(R.id.ButtonSetup2).getVisibility());
		assertEquals(View.VISIBLE, ring.findViewById(R.id.ButtonGlobal).getVisibility());
		// Stop cancels the pending snooze; answering yes in the offered dialog sets it again, ten
		// minutes ahead.
		assertEquals(0, alarms().size());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertSnoozeIn(10);
		assertTrue(sp.getBoolean("KEY_FLAG_SNOOZE", false));

		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		// Back after stop sets the stream to 3 again, the level saved at start, though it was
		// raised to 9 meanwhile.
		ring.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void setupButtonAfterStopOpensTheSettings() {
		AlarmView ring = ring(0);
		click(ring, R.id.ButtonStop);
		click(ring, R.id.ButtonSetup2);
		// Setup after stop opens the settings with SCENE_ID 0 and closes the ringing screen.
		assertEquals(0, follow(AlarmConf.class).getIntent().getIntExtra("SCENE_ID", -1));
		assertTrue(ring.isFinishing());
	}
}
