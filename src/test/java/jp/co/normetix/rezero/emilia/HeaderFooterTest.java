/*
 * Robolectric tests of the header and footer shared by the screens. The help button opens HelpView
 * for the current screen and its close button returns there; the global button leads from the top
 * screen to the settings and back; the url_line button views a link and the share button sends a
 * saved image with text; the footer shows the date, the weekday and a clock of digit images that
 * ticks only while the screen is open.
 */
package jp.co.normetix.rezero.emilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

public class HeaderFooterTest extends AppTest {

	@Test
	public void helpButtonOpensHelpForTheScreenAndCloseReturnsThere() {
		AlarmConf conf = open(AlarmConf.class);
		click(conf, R.id.ButtonHelp);
		assertTrue(conf.isFinishing());
		HelpView help = follow(HelpView.class);
		// HelpView gets the calling screen's title string id as SCENE_ID; from the top screen it
		// gets 1.
		assertEquals(R.string.title_alarm_conf, help.getIntent().getIntExtra("SCENE_ID", 0));
		click(help, R.id.ButtonClose);
		follow(AlarmConf.class);

		click(open(TopView.class), R.id.ButtonHelp);
		assertEquals(1, follow(HelpView.class).getIntent().getIntExtra("SCENE_ID", 0));
	}

	@Test
	public void globalButtonOpensSettingsFromTopAndTopFromElsewhere() {
		TopView top = open(TopView.class);
		assertEquals(R.drawable.button_setup, image(top, R.id.ButtonGlobal));
		click(top, R.id.ButtonGlobal);
		AlarmConf conf = follow(AlarmConf.class);
		// From the top screen the settings open for alarm 1 with SCENE_ID 0.
		assertEquals(1, conf.getIntent().getIntExtra("ALARM_ID", 0));
		assertEquals(0, conf.getIntent().getIntExtra("SCENE_ID", -1));
		click(conf, R.id.ButtonGlobal);
		follow(TopView.class);
	}

	@Test
	public void lineButtonViewsTheShareText() {
		click(open(TopView.class), R.id.ButtonLine);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The data URI joins url_line, the share text, a space and url_download.
		assertEquals(Uri.parse(app.getString(R.string.url_line) + app.getString(R.string.twitter_text) + " " + app.getString(R.string.url_download)), intent.getData());
	}

	/** The device's media store, which takes the file path from an app that targets API 22. */
	static class MediaStoreOfTheDevice extends ContentProvider {
		/**
		 * Values of the last insert, read by the share test for the saved file's path.
		 */
		ContentValues inserted;
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		/**
		 * Returns id 1 under the given URI, so the caller gets a content URI back.
		 */
		public Uri insert(Uri uri, ContentValues values) { inserted = values; return ContentUris.withAppendedId(uri, 1); }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void shareButtonSavesTheIconAndSendsItWithTheText() {
		MediaStoreOfTheDevice media = new MediaStoreOfTheDevice();
		// Registered under the media store authority so the app's image insert reaches this
		// provider.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
		click(open(TopView.class), R.id.ButtonTwitter);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("image/jpeg", intent.getType());
		assertNotNull(intent.getParcelableExtra(Intent.EXTRA_STREAM));
		// The text joins twitter_text, the first hashtag and the download url, separated by
		// spaces.
		assertEquals(app.getString(R.string.twitter_text) + " " + app.getString(R.string.twitter_hashtag_01) + " " + app.getString(R.string.url_download), intent.getStringExtra(Intent.EXTRA_TEXT));
		File saved = new File(media.inserted.getAsString(MediaStore.Images.ImageColumns.DATA));
		// The icon is saved inside a folder named PATOM and is not empty.
		assertEquals("PATOM", saved.getParentFile().getName());
		assertTrue(saved.length() > 0);
	}

	@Test
	public void footerShowsTodayAndTheClockAsDigitImages() {
		Calendar now = Calendar.getInstance();
		TopView top = open(TopView.class);
		// If the minute changed between reading now and opening, the shown clock may differ, so
		// the screen is reopened.
		if (Calendar.getInstance().get(Calendar.MINUTE) != now.get(Calendar.MINUTE)) {
			// The minute turned while the screen opened: open it again within the new minute.
			top.finish();
			now = Calendar.getInstance();
			top = open(TopView.class);
		}
		// Four-digit year, then month (Calendar's 0-based month plus 1) and day, each padded to
		// two digits.
		assertEquals(String.format("%1$4d.%2$02d.%3$02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)), text(top, R.id.TextDate));
		assertEquals(new String[] {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"}[now.get(Calendar.DAY_OF_WEEK) - 1], text(top, R.id.TextDay));
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int minute = now.get(Calendar.MINUTE);
		// Each image shows one digit: 09:05 gives time_0, time_9, time_0, time_5.
		int[] digits = {hour / 10, hour % 10, minute / 10, minute % 10};
		int[] views = {R.id.ImageHH_01, R.id.ImageHH_02, R.id.ImageMM_01, R.id.ImageMM_02};
		for (int i = 0; i < 4; i++) {
			assertEquals("time_" + digits[i], app.getResources().getResourceEntryName(image(top, views[i])));
		}
		// The clock ticks each second while the screen is open, and stops once it is closed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Something is still queued while the screen is open.
		assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
		top.finish();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Once finished, nothing is left queued.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
