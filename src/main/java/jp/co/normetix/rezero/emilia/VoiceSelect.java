/*
 * Screen for picking the alarm voice of one voice slot (VOICE_ID 0..2) of alarm ALARM_ID. It reads
 * the slot's working value from KEY_EDIT_VOICE_INDEX_<slot>, builds one table row per selectable
 * voice from the '/'-separated voice names of stage 0, and marks the chosen row with a bell image.
 * Row taps change only the in-memory voice_index. Save writes KEY_EDIT_FLAG and the slot value,
 * then returns to the settings screen with SCENE_ID 2; Back returns the same way without writing.
 */
package jp.co.normetix.rezero.emilia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.co.normetix.rezero.emilia.AnalyticsSampleApp.TrackerName;

/**
 * 音声選択画面 (VOICE_ID のスロット 0..2)
 *
 */
public class VoiceSelect extends Activity implements android.view.View.OnClickListener
{

	private final String TAG = "VoiceSelect";

	private SharedPreferences mSp;

	/**
	 * One bell image per table row, index-aligned with voice_row; bellView redraws all of them.
	 */
	private ImageView[] bell;
	/**
	 * The voice index of each row: the alarm voices after voice_top, and for slots 1 and 2 first
	 * index 0, which leaves the slot unset.
	 */
	private int[] voice_row;

	/**
	 * Highlighted voice index: the stored working value at first, then whichever row was tapped
	 * last.
	 */
	private int voice_index;
	private int alarm_id;
	private int voice_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hide Title Bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Set Layout
		setContentView(R.layout.voice_select);

		Log.d(TAG, "@@@@@ VoiceSelect @@@@@");

		Intent intent = getIntent();
		// With no extras the screen edits slot 0 of alarm 1.
		alarm_id = intent.getIntExtra("ALARM_ID", 1);
		voice_id = intent.getIntExtra("VOICE_ID", 0);

		// ヘッダーの構成
		new Header(this, (ViewGroup)findViewById(R.id.Headers), R.string.title_voice_select, voice_id);
		new Footer(this, (ViewGroup)findViewById(R.id.Footers), R.string.title_voice_select);

		// Volume の制御
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//	設定変数の読込
		mSp = PreferenceManager.getDefaultSharedPreferences(this);
		// One key per slot, e.g. KEY_EDIT_VOICE_INDEX_1 for slot 1; a missing key reads as 0, the
		// unset entry.
		voice_index = mSp.getInt("KEY_EDIT_VOICE_INDEX_" + voice_id, 0);

		//	音声の行
		String[] voice_word = Util.getStageWordKanji(this, 0).split("/");
		int voice_top = getResources().getInteger(R.integer.voice_top);
		// Slot 0 always holds a voice; slots 1 and 2 start with the unset row.
		int first = (voice_id == 0) ? voice_top + 1 : voice_top;
		// Worked example with voice_top 5 and 12 names: slot 0 gets first 6 and six rows {6..11};
		// slot 1 gets first 5 and seven rows {0, 6..11}, since position 5 is not above voice_top
		// and so maps to the unset entry 0.
		voice_row = new int[voice_word.length - first];
		for (int i = 0; i < voice_row.length; i++) {
			voice_row[i] = (first + i > voice_top) ? first + i : 0;
		}
		bell = new ImageView[voice_row.length];

		// FONT
		Typeface typeface = Typeface.createFromAsset(getAssets(), (String)getText(R.string.font_text));

		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TableLayout mTable = (TableLayout)findViewById(R.id.VoiceTable);
		for (int i = 0; i < voice_row.length; i++) {
			// 音声の行を表示
			TableRow rows = (TableRow)inflater.inflate(R.layout.snooze_table_row, null);
			bell[i] = (ImageView)rows.findViewById(R.id.Bell);
			TextView word = (TextView)rows.findViewById(R.id.SnoozeTime);
			// voice_row values index voice_word directly, so the unset row of slots 1 and 2 shows
			// name entry 0.
			word.setText(voice_word[voice_row[i]]);
			word.setTypeface(typeface);
			mTable.addView(rows);
			// The row's view id is its position, read back by the click handler.
			rows.setId(i);
			rows.setOnClickListener(new android.view.View.OnClickListener () {
				public void onClick(View v) {
					// The choice stays in memory only; Save persists it, Back drops it.
					voice_index = voice_row[v.getId()];
					bellView();
				}
			});
			ImageView divider = (ImageView)inflater.inflate(R.layout.snooze_row_line, null);
			mTable.addView(divider);
		}
		// Initial draw so the stored choice is marked before any tap; if the stored index matches
		// no row, every bell stays off.
		bellView();

		// 保存ボタン
		ImageView btn_save = (ImageView)findViewById(R.id.ButtonSave);
		btn_save.setOnClickListener(this);
		// もどる
		ImageView btn_back = (ImageView)findViewById(R.id.ButtonBack);
		btn_back.setOnClickListener(this);

		// 端末ビューの識別　(VoiceSelect)
		Tracker t = ((AnalyticsSampleApp)this.getApplication())
				.getTracker(TrackerName.APP_TRACKER);
		// The cast requires the application class to be AnalyticsSampleApp; the screen view is
		// sent on the shared app tracker.
		t.setScreenName("VoiceSelect");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	// 選択中の行に印
	private void bellView() {
		for (int i = 0; i < voice_row.length; i++) {
			// Compares voice indexes, not positions, so only the row whose index equals
			// voice_index lights up.
			String bell_name = (voice_row[i] == voice_index) ? "button_snooze_on" : "button_snooze_off";
			bell[i].setImageResource(getResources().getIdentifier(bell_name, "drawable", getPackageName()));
		}
	}

	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {

		Log.d(TAG, "onClick (View:" + v + ")");

		Intent intent1 = new Intent();
		intent1.setClassName(this.getPackageName(),this.getPackageName() + ".AlarmConf" );
		intent1.putExtra("ALARM_ID", alarm_id);
		intent1.putExtra("SCENE_ID", 2);	// 呼び出し画面=音声選択

		switch (v.getId()) {
		// 保存
		case R.id.ButtonSave:
			// Two separate commits: the edited flag first, then the slot's index under its
			// per-slot key.
			mSp.edit().putBoolean("KEY_EDIT_FLAG", true).commit();	//変更ありフラグ:あり
			mSp.edit().putInt("KEY_EDIT_VOICE_INDEX_" + voice_id, voice_index).commit();
			startActivity(intent1);
			// finish drops this screen, so the settings screen started just above replaces it
			// rather than sitting on top of it.
			finish();
			break;

		// 未保存
		case R.id.ButtonBack:
			startActivity(intent1);
			finish();
			break;

		default:
			break;
		}
	}

}
