/*
 * Screen for choosing the snooze interval from seven rows, with the bell image switched on for the
 * selected row. onCreate reads the saved index from default shared preferences, inflates one
 * clickable row plus a divider per label, and gives each row a listener that updates snooze_index
 * and redraws every bell. The Save and Back buttons share onClick, and both return to AlarmConf
 * with the same ALARM_ID and SCENE_ID 3. Only Save writes the chosen index and the changed flag,
 * so leaving through Back discards the selection.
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
 * スヌーズ時間設定画面
 *
 */
public class SnoozeTime extends Activity implements android.view.View.OnClickListener
{

	private final String TAG = "SnoozeTime";

	private SharedPreferences mSp;

	private ImageView[] bell;

	private TableRow rows;
	/**
	 * Position of the selected row in snooze_row, for example 2 for the ten-minute row and 0 for
	 * OFF; this index is stored as-is under KEY_EDIT_SNOOZE_TIME.
	 */
	private int snooze_index;
	private int bell_id;
	private int alarm_id;
	/**
	 * The array order defines the stored index, so reordering or inserting labels changes the
	 * meaning of values already saved in preferences.
	 */
	private String[] snooze_row = new String[] {
			"　OFF  ",
			"　毎５分",
			"毎１０分",
			"毎１５分",
			"毎２０分",
			"毎２５分",
			"毎３０分",
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hide Title Bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Set Layout
		setContentView(R.layout.snooze_time);

		Log.d(TAG, "@@@@@ SnoozeTime @@@@@");
// バックライト 常時点灯
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Intent intent = getIntent();
		// Passed back unchanged to AlarmConf; it falls back to 1 when the caller gives no
		// ALARM_ID.
		alarm_id = intent.getIntExtra("ALARM_ID", 1);

		// ヘッダーの構成
		new Header(this, (ViewGroup)findViewById(R.id.Headers), R.string.title_snooze_time, 1);
		new Footer(this, (ViewGroup)findViewById(R.id.Footers), R.string.title_snooze_time);

		// Volume の制御
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//	設定変数の読込
		mSp = PreferenceManager.getDefaultSharedPreferences(this);
		// The saved index picks which bell starts on; a value outside 0..6 leaves every bell off
		// until a row is tapped.
		snooze_index = mSp.getInt("KEY_EDIT_SNOOZE_TIME", 0);
		bell = new ImageView[snooze_row.length];

		// FONT
		Typeface typeface = Typeface.createFromAsset(getAssets(), (String)getText(R.string.font_text));
		//FONT END

		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TableLayout mTable = (TableLayout)findViewById(R.id.SnoozeTable);
		for (int i= 0; i< snooze_row.length; i++) {
			// スヌーズ時間の行を表示
			rows = (TableRow)inflater.inflate(R.layout.snooze_table_row, null);
			bell[i] = (ImageView)rows.findViewById(R.id.Bell);
			if (i == snooze_index) {
				bell_id = getResources().getIdentifier("button_snooze_on", "drawable", getPackageName());
			} else {
				bell_id = getResources().getIdentifier("button_snooze_off", "drawable", getPackageName());
			}
			bell[i].setImageResource(bell_id);
			TextView word = (TextView)rows.findViewById(R.id.SnoozeTime);
			word.setText(snooze_row[i]);
			word.setTypeface(typeface);
			mTable.addView(rows);
			 // The row id is set to its index so the shared click code can recover the index with
			 // v.getId().
			 rows.setId(i);
			 rows.setOnClickListener(new android.view.View.OnClickListener () {
		    	  public void onClick(View v) {
		    		  snooze_index = v.getId();
		    	      // Every bell is redrawn, so exactly one row shows the on image after a tap;
		    	      // for example, tapping row 3 turns bell 3 on and bells 0–2 and 4–6 off.
		    	      for (int i = 0; i < snooze_row.length; i++) {
		  				if (i == v.getId()) {
		  					bell_id = getResources().getIdentifier("button_snooze_on", "drawable", getPackageName());
		  				} else {
		  					bell_id = getResources().getIdentifier("button_snooze_off", "drawable", getPackageName());
		  				}
		  				bell[i].setImageResource(bell_id);
		    	      }
		    	  }
		    	  });
			// A divider is added after every row, including the last one.
			ImageView divider = (ImageView)inflater.inflate(R.layout.snooze_row_line, null);
			mTable.addView(divider);
		}

		// 保存ボタン
		ImageView btn_save = (ImageView)findViewById(R.id.ButtonSave);
		btn_save.setOnClickListener(this);
		// もどる
		ImageView btn_back = (ImageView)findViewById(R.id.ButtonBack);
		btn_back.setOnClickListener(this);

		// 端末ビューの識別　(SnoozeTime)
			Tracker t = ((AnalyticsSampleApp)this.getApplication())
					.getTracker(TrackerName.APP_TRACKER);
			t.setScreenName("SnoozeTime");
			t.send(new HitBuilders.AppViewBuilder().build());

	}
	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {

		Log.d(TAG, "onClick (View:" + v + ")");

        // The return intent is built before the switch because both buttons send the same extras;
        // SCENE_ID 3 tells AlarmConf it was called from the snooze screen.
        Intent intent1 = new Intent();
		intent1.setClassName(this.getPackageName(),this.getPackageName() + ".AlarmConf" );
		intent1.putExtra("ALARM_ID", alarm_id);
		intent1.putExtra("SCENE_ID", 3);	// 呼び出し画面=スヌーズ設定

        // クリックされたボタンでの処理を分岐します
        switch (v.getId()) {
        // 保存
        case R.id.ButtonSave:
//			アラーム設定変更のセーブ
    		mSp.edit().putBoolean("KEY_EDIT_FLAG", true).commit();	//変更ありフラグ:あり

    		//	スヌーズ時間変更
    		mSp.edit().putInt("KEY_EDIT_SNOOZE_TIME", snooze_index).commit();
 			// The two preference writes above commit separately, so the changed flag is already
 			// saved before the index is.
 			startActivity(intent1);
			finish();
            break;

        // 未保存
        case R.id.ButtonBack:
        	// Back leaves preferences untouched, so a tapped but unsaved row is lost.
        	startActivity(intent1);
			finish();
           break;

        // Any other view that routes here does nothing.
        default:
            break;
        }
	}

}
