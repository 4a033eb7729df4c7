/*
 * Base class shared by the Robolectric tests. Before each test it takes the application and its
 * default preferences and makes every MediaPlayer report a 100 ms clip, so voices can be created
 * and finish on the looper's clock. Its helpers open a screen by intent or follow the intent the
 * app started last, click views or dialog buttons and then run pending main-looper work, and read
 * back texts, drawable resource ids, scheduled alarms and the voice names.
 */
package jp.co.normetix.rezero.emilia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the tests share: the host's part (players that prepare) and steps through the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Application app;
	protected SharedPreferences sp;

	@Before
	public void setUpHost() {
		app = RuntimeEnvironment.getApplication();
		sp = PreferenceManager.getDefaultSharedPreferences(app);
		// Every source becomes a 100 ms clip with no prepare delay; the ringing test's timings
		// rest on that length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/** Opens a screen by its intent; extras are name, int pairs. */
	protected <T extends Activity> T open(Class<T> type, Object... extras) {
		Intent intent = new Intent(app, type);
		// Extras come in pairs; a non-String name or a non-Integer value fails the cast.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
		}
		// setup runs create, start and resume, so the screen is ready for clicks.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the screen that the app started last, which must be of this type. */
	protected <T extends Activity> T follow(Class<T> type) {
		// Takes the next started intent off the queue, so each started screen can be followed only
		// once.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Runs the main-thread work the click posted before the test checks its effects.
		idle();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a button of the dialog shown last. */
	protected void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	protected String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected int image(Activity screen, int id) {
		return image(screen.getWindow().getDecorView(), id);
	}

	protected int image(View parent, int id) {
		// The resource id the drawable was created from, comparable with R.drawable ids.
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	protected List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	protected String[] voiceNames() {
		// The same split as the voice picker, so indexes match those stored under the voice index
		// keys.
		return Util.getStageWordKanji(app, 0).split("/");
	}
}
