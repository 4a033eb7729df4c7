/*
 * Robolectric tests of the alarm settings screen AlarmConf: how saved KEY_SAVE_* values are shown,
 * how buttons and the volume bar edit the KEY_EDIT_* working copy, how the voice and time
 * sub-screens bring their choice back, how Save turns the copy into scheduled alarms and a toast,
 * and how leaving with edits asks first and then discards them. Each test begins from the default
 * preferences of AppTest and steps through the screens with its open, click, follow and answer
 * helpers.
 */
package jp.co.normetix.rezero.emilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TableLayout;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

public class AlarmConfTest extends AppTest {

	/**
	 * Each day must be a single digit, because the key prefix already holds the leading 0 of
	 * KEY_SAVE_DAY_0<d>.
	 */
	private void saveAlarm(boolean on, int... days) {
		sp.edit().putBoolean("KEY_SAVE_ALARM_ONOFF", on).commit();
		for (int day : days) {
			sp.edit().putBoolean("KEY_SAVE_DAY_0" + day, true).commit();
		}
	}

	@Test
	public void showsTheSavedSettings() {
		saveAlarm(true, 1, 3);
		sp.edit().putInt("KEY_SAVE_ALARM_TIME_HH", 6).putInt("KEY_SAVE_ALARM_TIME_MM", 30)
				.putInt("KEY_SAVE_VOICE_INDEX_0", 7).putInt("KEY_SAVE_VOICE_INDEX_1", 8)
				.putInt("KEY_SAVE_SNOOZE_TIME", 2).putInt("KEY_SAVE_VOLUME", 4).commit();
		AlarmConf conf = open(AlarmConf.class, "SCENE_ID", 0);
		// Hour 6 and minute 30 are each padded to two digits around " : ".
		assertEquals("06 : 30", text(conf, R.id.TextAlarmTime));
		// Days 1 and 3 appear as their kanji, each followed by a space.
		assertEquals("一 三 ", text(conf, R.id.TextAlarmDay));
		assertEquals(voiceNames()[7], text(conf, R.id.TextVoice01));
		assertEquals(voiceNames()[8], text(conf, R.id.TextVoice02));
		assertEquals(View.INVISIBLE, conf.findViewById(R.id.TextVoice03).getVisibility());
		// Snooze code 2 is shown as every ten minutes, the same text AlarmTimeSnoozeTest gets
		// after tapping the third snooze row.
		assertEquals("每１０分", text(conf, R.id.TextSnooze));
		assertEquals(4, ((SeekBar) conf.findViewById(R.id.VolumeSeekBar)).getProgress());
		assertEquals(R.drawable.button_on_off, image(conf, R.id.ButtonAlarmOnOff));
		assertEquals(R.drawable.button_off_off, image(conf, R.id.ButtonVibrationOnOff));
	}

	@Test
	public void unsetVoiceSlotOneHidesSlotTwoAndSlotZeroFallsBackToTheFirstAlarmVoice() {
		// Only slot 2 holds a value: with slot 1 unset both later slots are hidden, and slot 0
		// shows the first voice after voice_top.
		sp.edit().putInt("KEY_SAVE_VOICE_INDEX_2", 9).commit();
		AlarmConf conf = open(AlarmConf.class, "SCENE_ID", 0);
		assertEquals(voiceNames()[app.getResources().getInteger(R.integer.voice_top) + 1], text(conf, R.id.TextVoice01));
		assertEquals(View.INVISIBLE, conf.findViewById(R.id.TextVoice02).getVisibility());
		assertEquals(View.INVISIBLE, conf.findViewById(R.id.TextVoice03).getVisibility());
	}

	@Test
	public void switchesAndVolumeBarEditTheWorkingCopy() {
		AlarmConf conf = open(AlarmConf.class, "SCENE_ID", 0);
		// Each on/off button writes the edited value straight into KEY_EDIT_ALARM_ONOFF; Button01
		// flips it back to false.
		click(conf, R.id.ButtonAlarmOnOff);
		assertTrue(sp.getBoolean("KEY_EDIT_ALARM_ONOFF", false));
		assertEquals(R.drawable.button_on_off, image(conf, R.id.ButtonAlarmOnOff));
		click(conf, R.id.Button01);
		assertFalse(sp.getBoolean("KEY_EDIT_ALARM_ONOFF", true));
		click(conf, R.id.ButtonVibrationOnOff);
		assertTrue(sp.getBoolean("KEY_EDIT_VIBRATION_ONOFF", false));
		assertEquals(R.drawable.button_on_off, image(conf, R.id.ButtonVibrationOnOff));
		((SeekBar) conf.findViewById(R.id.VolumeSeekBar)).setProgress(6);
		assertEquals(6, sp.getInt("KEY_EDIT_VOLUME", 0));
		// Nothing reaches the saved keys until Save.
		assertFalse(sp.getBoolean("KEY_SAVE_ALARM_ONOFF", false));
	}

	@Test
	public void voiceRowOpensVoiceSelectWhoseChoiceComesBackToTheSettings() {
		// Button04 opens the voice picker for slot 1.
		click(open(AlarmConf.class, "SCENE_ID", 0), R.id.Button04);
		VoiceSelect select = follow(VoiceSelect.class);
		assertEquals(1, select.getIntent().getIntExtra("VOICE_ID", -1));
		TableLayout table = select.findViewById(R.id.VoiceTable);
		// rows and dividers alternate; slot 1 begins with the unset row, then voices 6, 7, 8 ...
		table.getChildAt(6).performClick();
		click(select, R.id.ButtonSave);
		assertEquals(8, sp.getInt("KEY_EDIT_VOICE_INDEX_1", 0));
		AlarmConf conf = follow(AlarmConf.class);
		assertEquals(voiceNames()[8], text(conf, R.id.TextVoice02));
		assertEquals(View.VISIBLE, conf.findViewById(R.id.TextVoice02).getVisibility());
	}

	@Test
	public void saveSchedulesEachWeekdayOrOnceAndOffCancels() {
		sp.edit().putInt("KEY_EDIT_ALARM_TIME_HH", 7).putInt("KEY_EDIT_ALARM_TIME_MM", 15)
				.putBoolean("KEY_EDIT_DAY_01", true).putBoolean("KEY_EDIT_DAY_05", true).commit();
		// SCENE_ID 1, the value AlarmTime's Save passes, keeps the KEY_EDIT_* time and days
		// written above; the SCENE_ID 0 tests show the saved values instead.
		AlarmConf conf = open(AlarmConf.class, "SCENE_ID", 1);
		click(conf, R.id.ButtonAlarmOnOff);
		click(conf, R.id.ButtonSave);
		assertTrue(sp.getBoolean("KEY_SAVE_ALARM_ONOFF", false));
		assertTrue(sp.getBoolean("KEY_SAVE_DAY_05", false));
		// Days 01 and 05 give one alarm each, Monday and Friday (index 0 is Sunday), both at 07:15
		// and within a week.
		assertEquals(2, alarms().size());
		int[] weekdays = {Calendar.MONDAY, Calendar.FRIDAY};
		for (ScheduledAlarm alarm : alarms()) {
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.getTriggerAtMs());
			assertTrue(at.get(Calendar.DAY_OF_WEEK) == weekdays[0] || at.get(Calendar.DAY_OF_WEEK) == weekdays[1]);
			assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
			assertEquals(15, at.get(Calendar.MINUTE));
			assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() <= 7L * 24 * 3600 * 1000);
		}
		assertEquals("已保存设定。\n闹铃为「ON」。", ShadowToast.getTextOfLatestToast());
		follow(TopView.class);

		sp.edit().putBoolean("KEY_EDIT_DAY_01", false).putBoolean("KEY_EDIT_DAY_05", false).commit();
		// With no day left, Save sets a single one-time alarm, due within the next 24 hours.
		click(open(AlarmConf.class, "SCENE_ID", 1), R.id.ButtonSave);
		assertEquals(1, alarms().size());
		assertTrue(alarms().get(0).getTriggerAtMs() - System.currentTimeMillis() <= 24L * 3600 * 1000);

		// Cleared so the count below sees only the toast of the switch-off save.
		ShadowToast.reset();
		conf = open(AlarmConf.class, "SCENE_ID", 1);
		click(conf, R.id.ButtonAlarmOnOff);
		click(conf, R.id.ButtonSave);
		assertFalse(sp.getBoolean("KEY_SAVE_ALARM_ONOFF", true));
		// Switching off and saving cancels the pending one-time alarm.
		assertEquals(0, alarms().size());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("已保存设定。\n闹铃为「OFF」。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backWithEditsAsksFirstAndWithoutEditsLeavesAtOnce() {
		AlarmConf conf = open(AlarmConf.class, "SCENE_ID", 0);
		// No edits yet, so Back leaves at once with no dialog.
		click(conf, R.id.ButtonBack);
		follow(TopView.class);

		click(conf, R.id.ButtonAlarmOnOff);
		click(conf, R.id.ButtonBack);
		// Declining keeps the screen open and starts nothing.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(conf.isFinishing());
		click(conf, R.id.ButtonBack);
		answer(DialogInterface.BUTTON_POSITIVE);
		follow(TopView.class);
		assertTrue(conf.isFinishing());
		// Confirming the leave drops the ON edit; the saved value stays off.
		assertFalse(sp.getBoolean("KEY_SAVE_ALARM_ONOFF", false));
	}

	@Test
	public void discardedEditsOfDaysAndOnOffDoNotComeBack() {
		saveAlarm(true, 1);
		// Tuesday picked in AlarmTime, then the settings left without saving
		click(open(AlarmConf.class, "SCENE_ID", 0), R.id.Button02);
		AlarmTime time = follow(AlarmTime.class);
		click(time, R.id.ButtonDay02);
		click(time, R.id.ButtonSave);
		AlarmConf conf = follow(AlarmConf.class);
		click(conf, R.id.ButtonBack);
		answer(DialogInterface.BUTTON_POSITIVE);
		follow(TopView.class);

		conf = open(AlarmConf.class, "SCENE_ID", 0);
		// The discarded Tuesday does not return; only the saved Monday shows.
		assertEquals("一 ", text(conf, R.id.TextAlarmDay));
		click(conf, R.id.Button02);
		assertEquals(R.drawable.button_day_02_off, image(follow(AlarmTime.class), R.id.ButtonDay02));

		// OFF picked, then the settings left without saving
		conf = open(AlarmConf.class, "SCENE_ID", 0);
		click(conf, R.id.ButtonAlarmOnOff);
		click(conf, R.id.ButtonBack);
		answer(DialogInterface.BUTTON_POSITIVE);
		follow(TopView.class);

		// Button07 opens the snooze picker; coming back from it by Back must still show the saved
		// ON, not the discarded OFF.
		click(open(AlarmConf.class, "SCENE_ID", 0), R.id.Button07);
		click(follow(SnoozeTime.class), R.id.ButtonBack);
		conf = follow(AlarmConf.class);
		assertEquals(R.drawable.button_on_off, image(conf, R.id.ButtonAlarmOnOff));
		click(conf, R.id.ButtonSave);
		// Saving now writes back the unchanged saved settings: ON and Monday only.
		assertTrue(sp.getBoolean("KEY_SAVE_ALARM_ONOFF", false));
		assertTrue(sp.getBoolean("KEY_SAVE_DAY_01", false));
		assertFalse(sp.getBoolean("KEY_SAVE_DAY_02", false));
	}
}
