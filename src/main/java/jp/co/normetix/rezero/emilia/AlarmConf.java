/*
 * Edits one alarm's settings through a working copy kept in default SharedPreferences. On a fresh
 * entry (SCENE_ID 0) every KEY_SAVE_* value is copied to its KEY_EDIT_* twin; on any other
 * SCENE_ID the screen is rebuilt from the KEY_EDIT_* values alone. Toggles and the volume bar
 * write to the working copy at once, while the time, voice and snooze buttons start other
 * activities with ALARM_ID and finish this one, so those screens share state with this one only
 * through preferences. Save copies the working values to KEY_SAVE_* and then schedules or cancels
 * through AlarmNotify; back asks for confirmation while edit_flag is set.
 */
package jp.co.normetix.rezero.emilia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AlarmConf extends Activity implements View.OnClickListener{

	private final String TAG = "AlarmConf";
	//アラームID
	private int alarm_id;
	/**
	 * Read from KEY_SAVE_CHARA_INDEX and passed to the voice picker as CHARA_ID.
	 */
	private int chara_id;
	private int scene_id;
	//設定保存用
	private SharedPreferences mSp;
	/**
	 * Set by any change on this screen, or by a sub-screen's save (KEY_EDIT_FLAG). While it is
	 * set, the back button asks before discarding.
	 */
	private boolean edit_flag;
	/**
	 * Working ON/OFF values. Each toggle flips its field and writes the matching KEY_EDIT_* key at
	 * once, and alarmConfSave saves these fields rather than rereading the preference keys.
	 */
	private boolean alarm_flag;
	private boolean vibration_flag;
	//スヌーズ設定テーブル
	private String[] snooze_row = {
		"　OFF  ",
		"　每５分",
		"每１０分",
		"每１５分",
		"每２０分",
		"每２５分",
		"每３０分"
	};
	//繰り返し曜日設定テーブル
	private String[] days_row = {
		"日 ",
		"一 ",
		"二 ",
		"三 ",
		"四 ",
		"五 ",
		"六 "
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarm_conf);
		Log.d(TAG, "@@@@@ AlarmConf @@@@@");

		//スクリーンオフ禁止
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Intent intent = getIntent();
		// ALARM_ID defaults to 1 and is only forwarded to the screens started from onClick;
		// SCENE_ID 0 means the working copy is reset from the saved values.
		alarm_id = intent.getIntExtra("ALARM_ID", 1);//アラームID
		scene_id = intent.getIntExtra("SCENE_ID", 0);//シーンID

		//ヘッダー
		new Header(AlarmConf.this, (ViewGroup) findViewById(R.id.Headers), R.string.title_alarm_conf, 1);

		//フッター
		new Footer(AlarmConf.this, (ViewGroup) findViewById(R.id.Footers), R.string.title_alarm_conf);

		//設定取得
		mSp = PreferenceManager.getDefaultSharedPreferences(this);
		
		//キャラクター
		chara_id = mSp.getInt("KEY_SAVE_CHARA_INDEX", 0);

		//変数
		String str_day = "";
		// Defaults used when a key has never been written: 00:00, snooze index 0 and, below,
		// volume 8.
		int alarm_hh = 0;
		int alarm_mm = 0;
		int snooze_index = 0;
		int volume_now = 0;
		int[] voice_index = new int[3];//３つ分取得

		//時刻
		if(scene_id == 0){
			alarm_hh = mSp.getInt("KEY_SAVE_ALARM_TIME_HH", 0);
			alarm_mm = mSp.getInt("KEY_SAVE_ALARM_TIME_MM", 0);
			snooze_index = mSp.getInt("KEY_SAVE_SNOOZE_TIME", 0);
			// Seeds the working copy so sub-screens and alarmConfSave see the saved values until
			// something changes; KEY_EDIT_FLAG is cleared because nothing has been edited yet.
			mSp.edit().putInt("KEY_EDIT_ALARM_TIME_HH", alarm_hh).commit();
			mSp.edit().putInt("KEY_EDIT_ALARM_TIME_MM", alarm_mm).commit();
			mSp.edit().putInt("KEY_EDIT_SNOOZE_TIME", snooze_index).commit();
			mSp.edit().putBoolean("KEY_EDIT_FLAG", false).commit();
		}else{
			// A nonzero SCENE_ID keeps the unsaved-change marker that a sub-screen may have set,
			// so back still asks before discarding.
			edit_flag = mSp.getBoolean("KEY_EDIT_FLAG", false);
			alarm_hh = mSp.getInt("KEY_EDIT_ALARM_TIME_HH", 0);
			alarm_mm = mSp.getInt("KEY_EDIT_ALARM_TIME_MM", 0);
			snooze_index = mSp.getInt("KEY_EDIT_SNOOZE_TIME", 0);
		}

		//曜日
		int count_day = 0;
		// Keys are zero-padded, so day 3 uses KEY_SAVE_DAY_03 and KEY_EDIT_DAY_03. In the reset
		// branch base_day is switched to the save prefix for the read and back to the edit prefix
		// for the copy, which leaves it correct for the next iteration.
		String base_day = "KEY_EDIT_DAY_";
		for(int i = 0 ; i < 7 ; i++){
			boolean day_flag = false;
			if(scene_id == 0){
				base_day = "KEY_SAVE_DAY_";
				day_flag = mSp.getBoolean(base_day + String.format("%1$02d",i), false);
				base_day = "KEY_EDIT_DAY_";
				mSp.edit().putBoolean(base_day + String.format("%1$02d",i), day_flag).commit();
			}else{
				day_flag = mSp.getBoolean(base_day + String.format("%1$02d",i), false);
			}
			// Index 0 is Sunday, matching Calendar.DAY_OF_WEEK minus one in AlarmNotify. For
			// example, with days 1, 3 and 5 set, the label is those three days_row entries joined
			// in order.
			if(day_flag){
				str_day+=days_row[i];
				count_day++;
			}
		}
		// No selected days means a one-shot alarm and all seven means every day, so both cases
		// replace the joined list with a single word.
		if(count_day == 0){
			str_day="一次";
		}else if(count_day >= 7){
			str_day="每日";
		}

		//音声
		String key_save_voice_index;
		String key_edit_voice_index;
		if(scene_id == 0){
			for(int i = 0 ; i < 3 ; i++){
				key_save_voice_index = "KEY_SAVE_VOICE_INDEX_"+i;
				voice_index[i] = mSp.getInt(key_save_voice_index, 0);
				key_edit_voice_index = "KEY_EDIT_VOICE_INDEX_"+i;
				mSp.edit().putInt(key_edit_voice_index, voice_index[i]).commit();
			}
			// Volume defaults to 8 on the bar's 0..10 scale.
			volume_now = mSp.getInt("KEY_SAVE_VOLUME", 8);
			mSp.edit().putInt("KEY_EDIT_VOLUME", volume_now).commit();
		}else{
			for(int i = 0 ; i < 3 ; i++){
				key_edit_voice_index = "KEY_EDIT_VOICE_INDEX_"+i;
				voice_index[i] = mSp.getInt(key_edit_voice_index, 0);
			}
			volume_now = mSp.getInt("KEY_EDIT_VOLUME", 8);
		}
		
		//音声インデックス補正
		if(voice_index[0] <= getResources().getInteger(R.integer.voice_top)){
			voice_index[0] = getResources().getInteger(R.integer.voice_top) + 1;
		}
		// Clearing slot 1 also clears slot 2, so a third voice is never shown without a second.
		if(voice_index[1] <= getResources().getInteger(R.integer.voice_top)){
			voice_index[1] = 0;
			voice_index[2] = 0;
		}
		if(voice_index[2] <= getResources().getInteger(R.integer.voice_top)){
			voice_index[2] = 0;
		}
		
		//ボタン
		ImageView btn_01 = (ImageView) findViewById(R.id.Button01);
		ImageView btn_02 = (ImageView) findViewById(R.id.Button02);
		ImageView btn_03 = (ImageView) findViewById(R.id.Button03);
		ImageView btn_04 = (ImageView) findViewById(R.id.Button04);
		ImageView btn_05 = (ImageView) findViewById(R.id.Button05);
		ImageView btn_07 = (ImageView) findViewById(R.id.Button07);
		ImageView btn_08 = (ImageView) findViewById(R.id.Button08);
		ImageView btn_09 = (ImageView) findViewById(R.id.Button09);
		ImageView btn_save = (ImageView) findViewById(R.id.ButtonSave);
		ImageView btn_back = (ImageView) findViewById(R.id.ButtonBack);
		
		//ボタン配置
		btn_01.setOnClickListener(this);
		btn_02.setOnClickListener(this);
		btn_03.setOnClickListener(this);
		btn_04.setOnClickListener(this);
		btn_05.setOnClickListener(this);
		btn_07.setOnClickListener(this);
		btn_08.setOnClickListener(this);
		btn_09.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		//ON OFF
		if(scene_id == 0){
			alarm_flag = mSp.getBoolean("KEY_SAVE_ALARM_ONOFF", false);
			vibration_flag = mSp.getBoolean("KEY_SAVE_VIBRATION_ONOFF", false);
			mSp.edit().putBoolean("KEY_EDIT_ALARM_ONOFF", alarm_flag).commit();
			mSp.edit().putBoolean("KEY_EDIT_VIBRATION_ONOFF", vibration_flag).commit();
		}else{
			alarm_flag = mSp.getBoolean("KEY_EDIT_ALARM_ONOFF", false);
			vibration_flag = mSp.getBoolean("KEY_EDIT_VIBRATION_ONOFF", false);
		}
		alarmOnOffView();
		vibrationOnOffView();
		
		//時刻テキスト
		TextView alarm_text_time = (TextView) findViewById(R.id.TextAlarmTime);
		alarm_text_time.setText(String.format("%1$02d",alarm_hh)+" : "+String.format("%1$02d",alarm_mm));

		//曜日テキスト
		TextView alarm_text_day = (TextView) findViewById(R.id.TextAlarmDay);
		alarm_text_day.setText(str_day);
		
		//音声テキスト
		TextView[] voice_text = new TextView[3];
		voice_text[0] = (TextView) findViewById(R.id.TextVoice01);
		voice_text[1] = (TextView) findViewById(R.id.TextVoice02);
		voice_text[2] =  (TextView) findViewById(R.id.TextVoice03);

		//音声振り分け
		for(int i = 0 ; i < 3 ; i++){
			// The word list is one slash-separated string, and each slot's stored index picks one
			// entry from it. The index must stay below the number of entries, or the lookup
			// throws.
			String voice_data = Util.getStageWordKanji(this,0);
			String[] voice_row = voice_data.split("/");
			voice_text[i].setText(voice_row[voice_index[i]]);
			Log.w(TAG, "voice_index["+i+"]"+voice_index[i]);
		}
		//０は選択されていない
		if(voice_index[1] == 0) voice_text[1].setVisibility(View.INVISIBLE);
		if(voice_index[2] == 0) voice_text[2].setVisibility(View.INVISIBLE);
		
		//スヌーズテキスト
		TextView snooze_text = (TextView) findViewById(R.id.TextSnooze);
		// snooze_index has to be 0..6 to stay inside snooze_row.
		snooze_text.setText(snooze_row[snooze_index]);

		//バー設定
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		SeekBar volSeekBar = (SeekBar)findViewById(R.id.VolumeSeekBar);
		volSeekBar.setMax(10);
		volSeekBar.setProgress(volume_now);
		// The listener is attached after setProgress, so loading the stored volume does not mark
		// the screen as edited. Each later change, including every step of a drag, is written to
		// KEY_EDIT_VOLUME.
		volSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// TrackingTouch中、ずっと呼ばれる
				//保存
				mSp.edit().putInt("KEY_EDIT_VOLUME", progress).commit();
				edit_flag = true;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// TrackingTouch開始時に呼ばれる
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// TrackingTouch終了時に呼ばれる
			}
		});
		
		//バイブレーション
		if(Build.VERSION.SDK_INT > 10){
			if(Build.VERSION.SDK_INT >= 11){
				Vibrator vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
				if(vibrator.hasVibrator() == true){
					Log.d(TAG, "震动功能　搭载");
				}else{
					Log.d(TAG, "震动功能　无");
					btn_09.setVisibility(View.INVISIBLE);
					ImageView btn_vibration_onoff = (ImageView)findViewById(R.id.ButtonVibrationOnOff);
					if(btn_vibration_onoff != null) btn_vibration_onoff.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		//Google Analytics
    	Tracker t = ((AnalyticsSampleApp) getApplication()).getTracker(AnalyticsSampleApp.TrackerName.APP_TRACKER);
    	t.setScreenName(TAG);
    	t.send(new HitBuilders.AppViewBuilder().build());

	}


	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch(v.getId()){

		//アラーム・ノーティファイON OFF
		case R.id.Button01:
			// Button01 and ButtonAlarmOnOff toggle the same setting, as do Button09 and
			// ButtonVibrationOnOff, so either the row or its switch image works.
			edit_flag = true;
			alarmSwitch();
			alarmOnOffView();
			break;
		case R.id.ButtonAlarmOnOff:
			edit_flag = true;
			alarmSwitch();
			alarmOnOffView();
			break;

		//アラーム時刻設定
		case R.id.Button02:
			// Sub-screens are started by class name within this package, and this screen is
			// finished. Edits made here survive only because they are already stored in KEY_EDIT_*
			// preferences.
			intent.setClassName( getPackageName(), getPackageName() + "." + "AlarmTime" );
			intent.putExtra("ALARM_ID", alarm_id);
			startActivity( intent );
			finish();
			break;

		//音声選択1
		case R.id.Button03:
			intent.setClassName( getPackageName(), getPackageName() + "." + "VoiceSelect" );
			intent.putExtra("ALARM_ID", alarm_id);
			// VOICE_ID tells the picker which of the three voice slots to edit (0, 1 or 2).
			intent.putExtra("VOICE_ID", 0);
			intent.putExtra("CHARA_ID", chara_id);
			startActivity( intent );
			finish();
			break;

		//音声選択2
		case R.id.Button04:
			intent.setClassName( getPackageName(), getPackageName() + "." + "VoiceSelect" );
			intent.putExtra("ALARM_ID", alarm_id);
			intent.putExtra("VOICE_ID", 1);
			intent.putExtra("CHARA_ID", chara_id);
			startActivity( intent );
			finish();
			break;

		//音声選択3
		case R.id.Button05:
			intent.setClassName( getPackageName(), getPackageName() + "." + "VoiceSelect" );
			intent.putExtra("ALARM_ID", alarm_id);
			intent.putExtra("VOICE_ID", 2);
			intent.putExtra("CHARA_ID", chara_id);
			startActivity( intent );
			finish();
			break;

		//スヌーズ設定
		case R.id.Button07:
			intent.setClassName( getPackageName(), getPackageName() + "." + "SnoozeTime" );
			intent.putExtra("ALARM_ID", alarm_id);
			startActivity( intent );
			finish();
			break;

		//バイブレーションON OFF
		case R.id.Button09:
			edit_flag = true;
			vibrationSwitch();
			vibrationOnOffView();
			break;
		case R.id.ButtonVibrationOnOff:
			edit_flag = true;
			vibrationSwitch();
			vibrationOnOffView();
			break;

		//設定保存
		case R.id.ButtonSave:
			// Copying to KEY_SAVE_* must come first, because AlarmNotify reads the saved time and
			// days, not the working copy.
			alarmConfSave();
			if(alarm_flag){
				// The true argument makes AlarmNotify show its ON confirmation toast; the OFF path
				// cancels every pending alarm and shows its own toast here.
				AlarmNotify alarm_notify = new AlarmNotify(AlarmConf.this, true);
				alarm_notify.alarmNotify();
			}else{
				AlarmNotify alarm_notify = new AlarmNotify(AlarmConf.this, false);
				alarm_notify.alarmCancel();
				Toast.makeText(this, String.format("已保存设定。\n闹铃为「OFF」。"), Toast.LENGTH_SHORT).show();
			}
			// After saving, TopView is started without ALARM_ID.
			intent.setClassName(getPackageName(), getPackageName() + "." + "TopView");
			startActivity(intent);
			finish();
			break;

		//前ページ
		case R.id.ButtonBack:
			// With unsaved changes the dialog decides what happens. Otherwise TopView is started
			// directly and the marker is cleared.
			if(edit_flag){
				showAlertDialog("未保存设定。\n真的可以吗？");
			}else{
				intent.setClassName(getPackageName(), getPackageName() + "." + "TopView");
				intent.putExtra("ALARM_ID", alarm_id);
				startActivity( intent );
				mSp.edit().putBoolean("KEY_EDIT_FLAG", false).commit();
			}
			break;
		}
	}

	//アラームON OFF
	private void alarmSwitch(){
		// Inverts alarm_flag and writes it only to the working copy; KEY_SAVE_ALARM_ONOFF changes
		// only on save.
		if(alarm_flag){
			alarm_flag = false;
		}else{
			alarm_flag = true;
		}
		//保存
		mSp.edit().putBoolean("KEY_EDIT_ALARM_ONOFF", alarm_flag).commit();
	}
	private void alarmOnOffView(){
		// ButtonAlarmOnOff shows button_on_off when the alarm is on and button_off_off when it is
		// off; this runs once on create and after every toggle.
		if(alarm_flag){
			((ImageView) findViewById(R.id.ButtonAlarmOnOff)).setImageResource(R.drawable.button_on_off);
		}else{
			((ImageView) findViewById(R.id.ButtonAlarmOnOff)).setImageResource(R.drawable.button_off_off);
		}
	}

	//バイブレーションON OFF
	private void vibrationSwitch(){
		// Same pattern as alarmSwitch, for KEY_EDIT_VIBRATION_ONOFF.
		if(vibration_flag){
			vibration_flag = false;
		}else{
			vibration_flag = true;
		}
		//保存
		mSp.edit().putBoolean("KEY_EDIT_VIBRATION_ONOFF", vibration_flag).commit();
	}
	private void vibrationOnOffView(){
		if(vibration_flag){
			((ImageView) findViewById(R.id.ButtonVibrationOnOff)).setImageResource(R.drawable.button_on_off);
		}else{
			((ImageView) findViewById(R.id.ButtonVibrationOnOff)).setImageResource(R.drawable.button_off_off);
		}
	}


	//アラートダイアログ
	private void showAlertDialog(String msg) {
		// Any exception while building or showing the dialog is swallowed, and the user stays on
		// this screen.
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(msg);
			alert.setPositiveButton(getText(R.string.button_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//保存
					mSp.edit().putBoolean("KEY_EDIT_FLAG", false).commit();
					Intent intent = new Intent();
					intent.setClassName(getPackageName(), getPackageName() + "." + "TopView");
					intent.putExtra("ALARM_ID", alarm_id);
					startActivity(intent);
					dialog.cancel();
					AlarmConf.this.finish();
				}
			});
			alert.setNegativeButton(getText(R.string.button_no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// No keeps the screen open with its unsaved working copy.
					dialog.cancel();
				}
			});
			alert.show();
		} catch (Exception e) {
			// 若發生例外
		}
	}

	
	//設定保存
	private void alarmConfSave(){
		// Each value is copied from its KEY_EDIT_* twin using the same defaults as on load (0,
		// false, volume 8), while the two ON/OFF values come from the fields.
		Log.d(TAG,"alarmConfSave()");
		//アラーム・バイブレート設定
		mSp.edit().putBoolean("KEY_SAVE_ALARM_ONOFF", alarm_flag).commit();
		mSp.edit().putBoolean("KEY_SAVE_VIBRATION_ONOFF", vibration_flag).commit();
		//時刻設定値
		mSp.edit().putInt("KEY_SAVE_ALARM_TIME_HH", mSp.getInt("KEY_EDIT_ALARM_TIME_HH", 0)).commit();
		mSp.edit().putInt("KEY_SAVE_ALARM_TIME_MM", mSp.getInt("KEY_EDIT_ALARM_TIME_MM", 0)).commit();
		//音声設定値
		mSp.edit().putInt("KEY_SAVE_VOICE_INDEX_0", mSp.getInt("KEY_EDIT_VOICE_INDEX_0", 0)).commit();
		mSp.edit().putInt("KEY_SAVE_VOICE_INDEX_1", mSp.getInt("KEY_EDIT_VOICE_INDEX_1", 0)).commit();
		mSp.edit().putInt("KEY_SAVE_VOICE_INDEX_2", mSp.getInt("KEY_EDIT_VOICE_INDEX_2", 0)).commit();
		//スヌーズ設定値
		mSp.edit().putInt("KEY_SAVE_SNOOZE_TIME", mSp.getInt("KEY_EDIT_SNOOZE_TIME", 0)).commit();
		//曜日設定
		mSp.edit().putBoolean("KEY_SAVE_DAY_00", mSp.getBoolean("KEY_EDIT_DAY_00", false)).commit();
		mSp.edit().putBoolean("KEY_SAVE_DAY_01", mSp.getBoolean("KEY_EDIT_DAY_01", false)).commit();
		mSp.edit().putBoolean("KEY_SAVE_DAY_02", mSp.getBoolean("KEY_EDIT_DAY_02", false)).commit();
		mSp.edit().putBoolean("KEY_SAVE_DAY_03", mSp.getBoolean("KEY_EDIT_DAY_03", false)).commit();
		mSp.edit().putBoolean("KEY_SAVE_DAY_04", mSp.getBoolean("KEY_EDIT_DAY_04", false)).commit();
		mSp.edit().putBoolean("KEY_SAVE_DAY_05", mSp.getBoolean("KEY_EDIT_DAY_05", false)).commit();
		mSp.edit().putBoolean("KEY_SAVE_DAY_06", mSp.getBoolean("KEY_EDIT_DAY_06", false)).commit();
		//ボリューム設定値
		mSp.edit().putInt("KEY_SAVE_VOLUME", mSp.getInt("KEY_EDIT_VOLUME", 8)).commit();
	}


}
