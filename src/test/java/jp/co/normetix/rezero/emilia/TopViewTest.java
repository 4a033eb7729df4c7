package jp.co.normetix.rezero.emilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class TopViewTest extends AppTest {

	@Test
	public void firstLaunchOpensHelpAfterOneSecondAndItsCheckboxStoresTheChoice() throws Exception {
		open(TopView.class, "SCENE_ID", 0);
		// Nothing is started at once; the sleep below waits past the delay before follow looks for
		// the started HelpView.
		assertNull(shadowOf(app).getNextStartedActivity());
		Thread.sleep(1500);
		HelpView help = follow(HelpView.class);
		click(help, R.id.Checkbox);
		assertTrue(sp.getBoolean("KEY_HELP_ONOFF", false));
		assertEquals(R.drawable.button_check_on, image(help, R.id.Checkbox));

		// A second launch, now with KEY_HELP_ONOFF stored as true, starts no activity even after
		// the same wait.
		open(TopView.class, "SCENE_ID", 0);
		Thread.sleep(1500);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void savedAlarmShowsItsTimeAsDigitImagesAndItsDays() {
		// Hour 7 and minute 5 are shown zero-padded as 07 and 05, giving digit images settime_0,
		// settime_7 and settime_0, settime_5; KEY_SAVE_DAY_01 and KEY_SAVE_DAY_03 become "Mon Wed
		// ", each name followed by a space.
		sp.edit().putBoolean("KEY_SAVE_ALARM_ONOFF", true).putInt("KEY_SAVE_ALARM_TIME_HH", 7)
				.putInt("KEY_SAVE_ALARM_TIME_MM", 5).putBoolean("KEY_SAVE_DAY_01", true)
				.putBoolean("KEY_SAVE_DAY_03", true).commit();
		TopView top = open(TopView.class, "SCENE_ID", 1);
		assertEquals("Mon Wed ", text(top, R.id.TextAlarmDay));
		assertEquals(View.GONE, top.findViewById(R.id.TextMessage).getVisibility());
		assertEquals(R.drawable.settime_0, image(top, R.id.ImageHH_11));
		assertEquals(R.drawable.settime_7, image(top, R.id.ImageHH_12));
		assertEquals(R.drawable.settime_colon, image(top, R.id.ImageColonTop));
		assertEquals(R.drawable.settime_0, image(top, R.id.ImageMM_11));
		assertEquals(R.drawable.settime_5, image(top, R.id.ImageMM_12));
	}

	@Test
	public void dayTextIsOnceWithoutDaysAndEveryDayWithAllSeven() {
		sp.edit().putBoolean("KEY_SAVE_ALARM_ONOFF", true).commit();
		assertEquals("Once", text(open(TopView.class), R.id.TextAlarmDay));
		// Keys KEY_SAVE_DAY_00 through KEY_SAVE_DAY_06 are set here; with none set the text above
		// was "Once".
		for (int i = 0; i < 7; i++) {
			sp.edit().putBoolean("KEY_SAVE_DAY_0" + i, true).commit();
		}
		assertEquals("Every Day", text(open(TopView.class), R.id.TextAlarmDay));
	}

	@Test
	public void alarmOffShowsThePromptAndSnoozingShowsTheNotice() {
		// No KEY_SAVE_ALARM_ONOFF is set, so the alarm is off and the prompt text is expected.
		assertEquals("请设定闹钟", text(open(TopView.class), R.id.TextMessage));
		sp.edit().putBoolean("KEY_FLAG_SNOOZE", true).putInt("KEY_SAVE_SNOOZE_TIME", 2).commit();
		assertEquals("贪睡功能中", text(open(TopView.class), R.id.TextSnooze));
	}

	@Test
	public void tapOnTheCharacterPlaysATapVoice() {
		TopView top = open(TopView.class);
		click(top, R.id.Chara);
		// The player is taken from TopView's mVoice field by reflection.
		MediaPlayer voice = ReflectionHelpers.getField(top, "mVoice");
		assertTrue(voice.isPlaying());
		int resid = shadowOf(voice).getSourceResId();
		int voice_top = app.getResources().getInteger(R.integer.voice_top);
		String name = app.getResources().getResourceEntryName(resid);
		// The last two characters of the entry name are the voice number, so a name like
		// voice_00_03 gives 3, which must lie from 1 to the voice_top integer.
		int index = Integer.parseInt(name.substring(name.length() - 2));
		assertTrue(name, name.startsWith("voice_00_") && index >= 1 && index <= voice_top);
		// Voice 0 has no resource while voice_top does, checking both ends of that range.
		assertNull(Util.getStageVoice(app, 0, 0));
		assertNotNull(Util.getStageVoice(app, 0, voice_top));
	}

	@Test
	public void everyScreenSendsItsScreenView() {
		open(TopView.class);
		open(AlarmConf.class);
		open(AlarmTime.class);
		open(SnoozeTime.class);
		open(VoiceSelect.class);
		open(HelpView.class);
		open(AlarmView.class);
		StringBuilder hits = new StringBuilder();
		// Each logged hit reads as tracking id, "screenview", then the screen name; joining them
		// with newlines lets the check below match a whole name between a space and a newline.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
			hits.append(item.msg).append('\n');
		}
		for (String screen : new String[] {"TopView", "AlarmConf", "AlarmTime", "SnoozeTime", "VoiceSelect", "HelpView", "AlarmView"}) {
			assertTrue(hits.toString(), hits.toString().contains(" screenview " + screen + "\n"));
		}
		AnalyticsSampleApp application = (AnalyticsSampleApp) app;
		// Both calls must return the very same Tracker object for APP_TRACKER.
		assertTrue(application.getTracker(AnalyticsSampleApp.TrackerName.APP_TRACKER) == application.getTracker(AnalyticsSampleApp.TrackerName.APP_TRACKER));
	}
}
