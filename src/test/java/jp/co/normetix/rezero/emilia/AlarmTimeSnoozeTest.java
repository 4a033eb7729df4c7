/*
 * Robolectric tests of the time-and-day picker AlarmTime and the snooze picker SnoozeTime. Both
 * open on the KEY_EDIT_* working values; Save writes the new choice back there and returns to the
 * settings screen, while Back writes nothing and returns as well.
 */
package jp.co.normetix.rezero.emilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;

public class AlarmTimeSnoozeTest extends AppTest {

	@Test
	public void timePickerOpensAtTheEditedTimeAndSaveWritesTimeAndDays() {
		sp.edit().putInt("KEY_EDIT_ALARM_TIME_HH", 6).putInt("KEY_EDIT_ALARM_TIME_MM", 45)
				.putBoolean("KEY_EDIT_DAY_02", true).commit();
		AlarmTime time = open(AlarmTime.class);
		TimePicker picker = time.findViewById(R.id.time_picker);
		assertEquals(6, (int) picker.getCurrentHour());
		assertEquals(45, (int) picker.getCurrentMinute());
		// Day buttons toggle: 04 turns on, and 02, set beforehand, turns off.
		assertEquals(R.drawable.button_day_02_on, image(time, R.id.ButtonDay02));
		click(time, R.id.ButtonDay04);
		assertEquals(R.drawable.button_day_04_on, image(time, R.id.ButtonDay04));
		click(time, R.id.ButtonDay02);
		click(time, R.id.ButtonSave);
		assertTrue(sp.getBoolean("KEY_EDIT_DAY_04", false));
		assertFalse(sp.getBoolean("KEY_EDIT_DAY_02", true));
		assertEquals(6, sp.getInt("KEY_EDIT_ALARM_TIME_HH", 0));
		assertEquals(45, sp.getInt("KEY_EDIT_ALARM_TIME_MM", 0));
		// Save also raises the edited flag.
		assertTrue(sp.getBoolean("KEY_EDIT_FLAG", false));
		// The settings screen is reopened with SCENE_ID 1.
		assertEquals(1, follow(AlarmConf.class).getIntent().getIntExtra("SCENE_ID", 0));
	}

	@Test
	public void alarmTimeBackWritesNothing() {
		AlarmTime time = open(AlarmTime.class);
		((TimePicker) time.findViewById(R.id.time_picker)).setCurrentHour(9);
		click(time, R.id.ButtonDay04);
		click(time, R.id.ButtonBack);
		// contains, not a default value, shows that nothing was written.
		assertFalse(sp.contains("KEY_EDIT_DAY_04"));
		assertFalse(sp.contains("KEY_EDIT_ALARM_TIME_HH"));
		follow(AlarmConf.class);
	}

	@Test
	public void snoozeShowsSevenRowsAndSaveWritesTheTappedOne() {
		sp.edit().putInt("KEY_EDIT_SNOOZE_TIME", 1).commit();
		SnoozeTime snooze = open(SnoozeTime.class);
		TableLayout table = snooze.findViewById(R.id.SnoozeTable);
		// Seven rows, each followed by a divider, give 14 children; row n is child 2n.
		assertEquals(14, table.getChildCount());
		assertEquals("　OFF  ", ((TextView) table.getChildAt(0).findViewById(R.id.SnoozeTime)).getText().toString());
		// Child 12 is the last row, n = 6.
		assertEquals("毎３０分", ((TextView) table.getChildAt(12).findViewById(R.id.SnoozeTime)).getText().toString());
		// Child 4 is row 2, the ten-minute snooze.
		TableRow row = (TableRow) table.getChildAt(4);
		row.performClick();
		assertEquals(R.drawable.button_snooze_on, image(row, R.id.Bell));
		assertEquals(R.drawable.button_snooze_off, image(table.getChildAt(2), R.id.Bell));

		click(snooze, R.id.ButtonBack);
		// Back keeps the earlier code 1 although row 2 was tapped.
		assertEquals(1, sp.getInt("KEY_EDIT_SNOOZE_TIME", 0));
		follow(AlarmConf.class);

		snooze = open(SnoozeTime.class);
		((TableLayout) snooze.findViewById(R.id.SnoozeTable)).getChildAt(4).performClick();
		click(snooze, R.id.ButtonSave);
		assertEquals(2, sp.getInt("KEY_EDIT_SNOOZE_TIME", 0));
		assertEquals("每１０分", text(follow(AlarmConf.class), R.id.TextSnooze));
	}
}
