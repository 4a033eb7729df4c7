/*
 * Lets the user edit an alarm's time and weekdays. onCreate loads the hour, minute and seven day
 * flags from the default SharedPreferences and shows them in the TimePicker and day buttons. The
 * flags live in day_flag, which day-button taps toggle and redraw. Save writes the picker and
 * day_flag back under the same keys before opening AlarmConf, while Back opens AlarmConf without
 * writing. Both pass the received ALARM_ID with SCENE_ID 1 and finish this screen.
 */
package jp.co.normetix.rezero.emilia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AlarmTime extends Activity implements OnClickListener{
	private final String TAG = "AlarmConf";
	private int alarm_id;
	/**
	 * Index 0 to 6 ties each flag to view ButtonDay00–06, drawable button_day_00–06 and preference
	 * key KEY_EDIT_DAY_00–06; the array is the only copy of edits until saveData runs.
	 */
	private boolean[] day_flag = new boolean[7];
	private SharedPreferences  mSp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarm_time);
		Log.d(TAG, "@@@@@ AlarmTime @@@@@");
	    // Activityの呼び出し元でIntentに登録したIDを取得する(失敗時は、1を設定)
	    alarm_id = getIntent().getIntExtra("ALARM_ID", 1);

	    // ヘッダー設定
	    new Header(
	    		this,
	    		(ViewGroup) findViewById(R.id.Headers),
	    		R.string.title_alarm_time, 1);

	    // フッター設定
	    new Footer(
	    		this,
	    		(ViewGroup) findViewById(R.id.Footers),
	    		R.string.title_alarm_time);

	    // VolumeControlStreamの指定（ボリュームキーをメディア音量に指定する）
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);

	    // 設定の取得
	    mSp = PreferenceManager.getDefaultSharedPreferences(this);

	    // 時間の取得
	    int alarm_time_hh  = mSp.getInt("KEY_EDIT_ALARM_TIME_HH",0);
	    // Both default to 0, so with nothing stored the picker opens at 00:00.
	    int alarm_time_mm  = mSp.getInt("KEY_EDIT_ALARM_TIME_MM",0);

	    Log.d(TAG, "alarm_time_hh("+alarm_time_hh+")");
	    Log.d(TAG, "alarm_time_mm("+alarm_time_mm+")");
	    TimePicker tp = (TimePicker)findViewById(R.id.time_picker);
	    tp.setCurrentHour(alarm_time_hh);
	    tp.setCurrentMinute(alarm_time_mm);

	    // 曜日の取得
	    String key;
	    for(int day = 0 ; day < 7 ; day++){
  			// The two-digit pad gives keys like KEY_EDIT_DAY_03 for day 3, matching the keys
  			// saveData writes.
  			key = "KEY_EDIT_DAY_"+String.format("%1$02d",day);
  			day_flag[day] = mSp.getBoolean(key, false);
			// Besides drawing the on or off image, dayOnOffView sets this activity as the button's
			// click listener, so the day buttons respond to taps only after this loop.
			dayOnOffView(day);
	    }

	    // ボタンにリスナーを登録
	    ImageView btn_save = (ImageView)findViewById(R.id.ButtonSave);
	    btn_save.setOnClickListener(this);
	    ImageView btn_back = (ImageView)findViewById(R.id.ButtonBack);
	    btn_back.setOnClickListener(this);

	    // ユーザ情報(Google Analytics)
	    Tracker mTracker = ((AnalyticsSampleApp)this.getApplication()).getTracker(AnalyticsSampleApp.TrackerName.APP_TRACKER);
	    mTracker.setScreenName("AlarmTime");
	    mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void onClick(View v) {
		// タッチされたボタンのIDによって処理を変える
		switch( v.getId() )	{
		case R.id.ButtonSave:
			// セーブ
			saveData();
			// 呼び出し先の設定
			Intent nt = new Intent();
		    nt.setClassName(getPackageName(), this.getPackageName()+".AlarmConf");
		    nt.putExtra("ALARM_ID",alarm_id);
		    nt.putExtra("SCENE_ID",1);
		    startActivity(nt);
		    this.finish();
			break;
		// Leaves without calling saveData, so picker changes and day toggles made on this screen
		// are dropped and only the stored values remain.
		case R.id.ButtonBack:
			// 呼び出し先の設定
			Intent nb = new Intent();
		    nb.setClassName(getPackageName(), this.getPackageName()+".AlarmConf");
		    nb.putExtra("ALARM_ID",alarm_id);
		    nb.putExtra("SCENE_ID",1);
		    startActivity(nb);
		    this.finish();
			break;
		// Each day case flips the flag before redrawing, because dayOnOffView picks its image from
		// the current flag.
		case R.id.ButtonDay00:
			Log.d(TAG, "R.id.ButtonDay00");
			daySwitch(0);
			dayOnOffView(0);
			break;
		case R.id.ButtonDay01:
			Log.d(TAG, "R.id.ButtonDay01");
			daySwitch(1);
			dayOnOffView(1);
			break;
		case R.id.ButtonDay02:
			Log.d(TAG, "R.id.ButtonDay02");
			daySwitch(2);
			dayOnOffView(2);
			break;
		case R.id.ButtonDay03:
			Log.d(TAG, "R.id.ButtonDay03");
			daySwitch(3);
			dayOnOffView(3);
			break;
		case R.id.ButtonDay04:
			Log.d(TAG, "R.id.ButtonDay04");
			daySwitch(4);
			dayOnOffView(4);
			break;
		case R.id.ButtonDay05:
			Log.d(TAG, "R.id.ButtonDay05");
			daySwitch(5);
			dayOnOffView(5);
			break;
		case R.id.ButtonDay06:
			Log.d(TAG, "R.id.ButtonDay06");
			daySwitch(6);
			dayOnOffView(6);
			break;
		}

	}

	// 曜日のスイッチ
	private void daySwitch(int i){
		// Only changes the in-memory flag; nothing is stored until saveData.
		if (day_flag[i]){
			day_flag[i] = false;
		}else{
			day_flag[i] = true;}
	}
	// 曜日のオンオフ表示
	private void dayOnOffView(int i){
		// resourcesIDの取得
		int id;
		int imageid;
		id = getResources().getIdentifier("ButtonDay"+String.format("%1$02d",i), "id", getPackageName());
		// イメージviewの指定
		ImageView button =(ImageView)findViewById(id);
		if (day_flag[i]){
			// For i = 5 with the flag on this resolves drawable button_day_05_on; with it off,
			// button_day_05_off.
			imageid = getResources().getIdentifier("button_day_"+String.format("%1$02d",i)+"_on", "drawable", getPackageName());
		}else{
			imageid = getResources().getIdentifier("button_day_"+String.format("%1$02d",i)+"_off", "drawable", getPackageName());}
		button.setImageResource(imageid);
		button.setOnClickListener(this);
	}

	//データのセーブ
	public void saveData(){
		//現在の設定をsharedPreferenceへ保存
		mSp.edit().putBoolean("KEY_EDIT_FLAG", true).commit();

		// 時刻の取得
	    TimePicker tp = (TimePicker)findViewById(R.id.time_picker);
            // 選択された時刻(hour,min)を取得
            int hour = tp.getCurrentHour();
            // TimePicker reports the hour as 0–23 whatever its display mode, the same form
            // onCreate passes to setCurrentHour.
            int min = tp.getCurrentMinute();

		// 曜日の取得
		String key;
		for(int day_no = 0 ; day_no < 7 ; day_no++){
			key = "KEY_EDIT_DAY_"+String.format("%1$02d",day_no);
  			// Each day is committed separately under the same KEY_EDIT_DAY_NN keys onCreate reads.
  			mSp.edit().putBoolean(key,day_flag[day_no]).commit();
	    }
         // 時間の保存 設定をSharedPreferencesに保存
     	mSp = PreferenceManager.getDefaultSharedPreferences(this);
     	// Hour and minute go under the keys onCreate reads, so reopening this screen shows the
     	// saved time.
     	mSp.edit().putInt("KEY_EDIT_ALARM_TIME_HH", hour).commit();
     	mSp.edit().putInt("KEY_EDIT_ALARM_TIME_MM", min).commit();
	}

}
