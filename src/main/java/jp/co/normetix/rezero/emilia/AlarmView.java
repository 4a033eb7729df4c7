/*
 * Shows a ringing alarm screen above the lock screen and plays voices until stopped. onCreate
 * reads the stored voice indexes and the snooze, vibration and day settings, records the current
 * media volume, picks a random illustration and, when snooze is set, arms a wake-up alarm for
 * MyAlarmService. onStart starts the first voice at a volume scaled from preferences, and
 * onCompletion then chains further voices, rotating among up to three, with optional vibration.
 * The Stop button sets flag_stop, halts playback, restores the recorded volume, swaps in a
 * settings button and may offer to re-arm the snooze; the Back key also restores the volume.
 */
package jp.co.normetix.rezero.emilia;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;
import java.util.Random;

public class AlarmView extends Activity
implements MediaPlayer.OnCompletionListener{
	private final String TAG = "AlarmActivity";
	private int snooze_time;
	private int count_day;
	private boolean vibration_onoff;
	private SharedPreferences mSp;
	/**
	 * Holds this activity so the anonymous click listeners can pass it to Header.topButtonView.
	 */
	private AlarmView alarmViewActivity;
	/**
	 * Set by Stop; onCompletion checks it before starting another voice or vibrating.
	 */
	private boolean flag_stop;
	/**
	 * Media volume read at creation; Stop and the Back key write it back, undoing the level
	 * onStart sets.
	 */
	private int volumeNow;
	private AudioManager audioManager;
	private Header header;
	private AlarmManager  alarmManager;
	private PendingIntent mAlarmSender;
	private PendingIntent mAlarmCanceler;
	private MediaPlayer mVoice = null;
	private int voice_id_01;
	private int voice_id_02;
	private int voice_id_03;
	/**
	 * Number of distinct voices in the rotation, 1 to 3, raised in onCreate.
	 */
	private int voiceFlag = 1;
	/**
	 * Plays left in the chain: 10 per usable voice, counted down in onCompletion.
	 */
	private int maxPlayCount = 10;
	private ImageView btn_setup2;
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarm_view);

		Log.d(TAG, "@@@@@ AlarmView :START @@@@@");
		alarmViewActivity = this;
		flag_stop = false;

		// Windowの設定（ポップアップで画面に表示させるため）
		getWindow().addFlags(
		         WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
		          |WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
		          |WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
		          |WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
		          );

		// VolumeControlStreamの指定
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// 音量の設定を記憶(停止後の復帰のために利用)
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		volumeNow = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		// ヘッダー設定
		header = new Header(
				this,
				(ViewGroup)findViewById(R.id.Headers),
				R.string.title_alarm_view, 1);

		// フッター設定
		new Footer(
				this,
				(ViewGroup)findViewById(R.id.Footers),
				R.string.title_alarm_view);

		// 共有設定項目の取得
		mSp = PreferenceManager.getDefaultSharedPreferences(this);

		////////////////
		//　音声設定	 //
		////////////////
		// 保存されているvoiceIDを読み込む
		voice_id_01 = mSp.getInt("KEY_SAVE_VOICE_INDEX_0",0);
		voice_id_02 = mSp.getInt("KEY_SAVE_VOICE_INDEX_1",0);
		voice_id_03 = mSp.getInt("KEY_SAVE_VOICE_INDEX_2",0);

		Log.d(TAG, "======== voice_id_01:"+voice_id_01);
		Log.d(TAG, "======== voice_id_02:"+voice_id_02);
		Log.d(TAG, "======== voice_id_03:"+voice_id_03);

		// IDがvoice_top以下の場合は、音声6を使う
		if(voice_id_01 <= getResources().getInteger(R.integer.voice_top)){
			Log.d(TAG, "DEBUG A");
			voice_id_01 = 6;
		}

		// 有効な音声の数だけ、maxPlayCountに加算
		if(voice_id_02 > getResources().getInteger(R.integer.voice_top)){
			Log.d(TAG, "DEBUG B");
			maxPlayCount = maxPlayCount + 10;
			voiceFlag++;
			// The third voice counts only when the second is above voice_top as well, so a valid
			// third index after an invalid second is ignored.
			if(voice_id_03 > getResources().getInteger(R.integer.voice_top)){
				Log.d(TAG, "DEBUG C");
				maxPlayCount = maxPlayCount + 10;
				// With all three valid, voiceFlag ends at 3 and maxPlayCount at 30.
				voiceFlag++;
			}
		}
		Log.d(TAG, "voiceFlag:"+voiceFlag);
		Log.d(TAG, "maxPlayCount:"+maxPlayCount);

		//　貪眠時間の計算・設定
		snooze_time = mSp.getInt("KEY_SAVE_SNOOZE_TIME", 0);
		// A stored 0 means snooze off; any value above 0 arms a snooze alarm right away and sets
		// KEY_FLAG_SNOOZE.
		if(snooze_time > 0){
			// 設定されている間隔(分)で目覚ましを設定する
			snooze_time = StaticElement.snooze_interval * (mSp.getInt("KEY_SAVE_SNOOZE_TIME", 1));
			alarmNotify(snooze_time);
			mSp.edit().putBoolean("KEY_FLAG_SNOOZE", true).commit();
		}else{
			mSp.edit().putBoolean("KEY_FLAG_SNOOZE", false).commit();
		}

		//　バイブレーション設定

		vibration_onoff = mSp.getBoolean("KEY_SAVE_VIBRATION_ONOFF",false);

		//　count_dayのリセットとデータの取得
		count_day = 0;
		// Counts enabled weekdays stored under KEY_SAVE_DAY_00 to KEY_SAVE_DAY_06.
		for (int day = 0 ; day < 7 ; day++){
			if (	mSp.getBoolean("KEY_SAVE_DAY_"+String.format("%1$02d",day), false)
					){
				count_day++;
			}
		}
		Log.d(TAG, "count_day:"+count_day);

		// 曜日設定がすべてオフの場合、目覚まし自体もオフにする。
		if(count_day == 0){
			mSp.edit().putBoolean("KEY_EDIT_ALARM_ONOFF", false).commit() ;
			mSp.edit().putBoolean("KEY_SAVE_ALARM_ONOFF", false).commit() ;
		}

		////////////////
		//　画像設定	 //
		////////////////
		Random r = new Random();
		// nextInt gives 0 to alarm_illust − 1, so adding 1 yields 1 to alarm_illust; n = 3 selects
		// drawable alarm_03.
		int n = r.nextInt(getResources().getInteger(R.integer.alarm_illust))+1;
		Log.d(TAG, "n:"+n);

		// resourcesIDの取得
    	int id;
    	int imageid;
    	id = getResources().getIdentifier("ImageArea", "id", getPackageName());
    	// イメージviewの指定
    	ImageView alarm_image =(ImageView)findViewById(id);
    	// イメージidの取得
    	imageid = getResources().getIdentifier("alarm_"+String.format("%1$02d",n), "drawable", getPackageName());
    	// 背景に画像をセット
    	alarm_image.setImageResource(imageid);

		// 停止ボタンのセット
	    btn_setup2 = (ImageView)findViewById(R.id.ButtonSetup2);
	    // The settings button stays hidden until Stop is pressed, which makes it visible and gives
	    // it its listener.
	    btn_setup2.setVisibility(View.INVISIBLE);

	    ImageView btn_stop = (ImageView)findViewById(R.id.ButtonStop);

	    btn_stop.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// 通知音を消す
				if(mVoice != null){
					mVoice.stop();
				}
				// Stored false so onStart won't start the voice again while this value stays
				// false.
				mSp.edit().putBoolean("KEY_VOICE_PLAY", false).commit();
				// ヘッダー修正
				header.topButtonView(alarmViewActivity);
	        	// From here on, a completion or delayed call that arrives skips starting the next
	        	// voice and vibration.
	        	flag_stop = true;
	        	// 音量戻し
	        	audioManager.setStreamVolume(
	        			AudioManager.STREAM_MUSIC,
	        			volumeNow,0);

	        	// ストップボタンを非表示
	        	ImageView alarm_stop = (ImageView)findViewById(R.id.ButtonStop);
	        	alarm_stop.setVisibility(View.INVISIBLE);

				// 設定ボタン追加
	    	    btn_setup2.setVisibility(View.VISIBLE);

	    	    btn_setup2.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
		            // AlarmConfを呼び出す
					Intent nt = new Intent();

					// CLEAR_TOP with SINGLE_TOP reuses an AlarmConf already on the back stack,
					// clearing the activities above it, instead of stacking a new one.
					nt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					nt.setClassName(getPackageName(), getPackageName()+".AlarmConf");
					nt.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					nt.putExtra("ALARM_ID",1);
					nt.putExtra("SCENE_ID",0);
				    startActivity(nt);
				    finish();
	             }
	            });

	    	    // snooze_time is above 0 only when onCreate armed a snooze through alarmNotify, so
	    	    // alarmManager and mAlarmSender are already set here.
	    	    if (snooze_time > 0){
	        		Log.d(TAG, "showAlertDialog()");
				// 現在設定されている AlarmManager を削除する
	       			mAlarmCanceler = cancelPendingIntent();
	       			// The armed snooze is cancelled before the dialog; a Yes answer re-arms it
	       			// from the current time.
	       			alarmManager.cancel(mAlarmSender);
	       			alarmManager.cancel(mAlarmCanceler);
				// 新規に設定する
	       			showAlertDialog(
	       					"稍后叫醒？（"+snooze_time+"分后)",
	       					snooze_time);
				}

	        }
		});

// グローバルトラッカーの取得
		Tracker mTracker = ((AnalyticsSampleApp)this.getApplication()).getTracker(AnalyticsSampleApp.TrackerName.APP_TRACKER);
		//　スクリーン名
		mTracker.setScreenName("AlarmView");
		// 選択したスクリーンのビューを送る。
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	/**
	 * Asks whether to snooze: Yes calls alarmNotify with the given minutes and sets
	 * KEY_FLAG_SNOOZE true, while No only sets it false.
	 */
	private void showAlertDialog(String msg, final int snooze_time) {
    	// ダイヤログを表示
		try{
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(msg);
            alert.setPositiveButton(getText(R.string.button_yes),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                    	Log.d(TAG, "Snooze button YES!");
                    	alarmNotify(snooze_time);
                    	dialog.cancel();
						mSp.edit().putBoolean("KEY_FLAG_SNOOZE", true).commit();
                    }
                });
            alert.setNegativeButton(getText(R.string.button_no),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                    	Log.d(TAG, "Snooze button NO!");
                    	dialog.cancel();
						mSp.edit().putBoolean("KEY_FLAG_SNOOZE", false).commit();
                    }
                });
            alert.show();
        }
        catch(Exception e){
        }
	}

	/**
	 * Arms one RTC_WAKEUP alarm for MyAlarmService snooze_time minutes from now; seconds and
	 * milliseconds are kept from the current time.
	 */
	private void alarmNotify(int snooze_time){
		Log.d(TAG, "AlarmView alarmNotify() START");
        Calendar cal = null;
        int alarm_hh, alarm_mm;
        // AlarmAPIの設定
        mAlarmSender = getPendingIntent("");
     // 現在のシステム時間をセットする。
        cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

		// 現在時刻の取得

		alarm_hh  = cal.get(Calendar.HOUR_OF_DAY);
		alarm_mm  = cal.get(Calendar.MINUTE) + snooze_time;

		// Carries minutes into the hour: at 23:50 with 15 minutes, alarm_mm 65 becomes hour 24,
		// minute 5, and the next check turns that into 00:05 on the following day.
		if (alarm_mm >= 60){
			alarm_hh = alarm_hh +1;
			alarm_mm = alarm_mm % 60;
		}
        // Adding to DAY_OF_YEAR lets Calendar roll over month and year ends as well.
        if (alarm_hh == 24 ){
        	alarm_hh = 0;
        	cal.add(Calendar.DAY_OF_YEAR,1);
        }

        cal.set(Calendar.HOUR_OF_DAY, alarm_hh) ;
        cal.set(Calendar.MINUTE, alarm_mm) ;

        	alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        	// Calling set with an equal PendingIntent replaces any alarm already armed with it.
        	alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), mAlarmSender);
            Log.v(TAG, String.valueOf(cal.getTimeInMillis())+"ms");
            Log.v(TAG, "闹钟已设定　贪睡模式");

	}

	/**
	 * The tag is set as the intent's type, which Intent.filterEquals compares, so different tags
	 * yield distinct PendingIntents; FLAG_UPDATE_CURRENT keeps an existing matching one and
	 * replaces its extras.
	 */
	private PendingIntent getPendingIntent(String tag) {
        // AlarmManager に登録する PendingIntent オブジェクトの作成
        // requestCode はＩＤを識別するのに使用する
        Log.v(TAG, "tag:"+tag);
        Intent intent = new Intent(this, MyAlarmService.class);
        intent.setType(tag);
        PendingIntent pendingIntent = PendingIntent.getService( this,	PendingIntent.FLAG_ONE_SHOT, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
	}

	/**
	 * Builds a PendingIntent for the same service with request code -1; the Stop handler passes it
	 * to alarmManager.cancel.
	 */
	private PendingIntent cancelPendingIntent() {
		// AlarmManager に登録された PendingIntent オブジェクトの削除
        Intent intent = new Intent(this, MyAlarmService.class);
        PendingIntent pendingIntent = PendingIntent.getService( this, -1, intent, PendingIntent.FLAG_UPDATE_CURRENT );
        return pendingIntent;
	}



	@Override
	public void onStart() {
		super.onStart();
		// 初回起動時に音声を開始する
	    if (mSp.getBoolean("KEY_VOICE_PLAY",true) == true){
			// The null check keeps a second onStart, such as one after returning from another
			// screen, from starting a second player.
			if (mVoice == null) {
				mVoice = Util.getStageVoice(getApplicationContext(),0,voice_id_01);
				setVolumeControlStream(AudioManager.STREAM_MUSIC);
				// 音量調整
				int vol_max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int vol_rate = mSp.getInt("KEY_SAVE_VOLUME", 8);
				Log.d(TAG, "vol_rate:"+vol_rate);
				// KEY_SAVE_VOLUME is in tenths of the stream maximum: the default 8 with a maximum
				// of 15 gives 15 × 0.8 = 12.
				double vol_work = vol_rate * 0.1;
				Log.d(TAG, "vol_work:"+vol_work);
				int volume = (int)(vol_max * vol_work);
				Log.d(TAG, "volume:"+volume);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume,0);
				// Registering this activity as listener starts the chain in onCompletion.
				mVoice.setOnCompletionListener(this);
				mVoice.start();
			}
	    }
	}


	@Override
	public void onCompletion(MediaPlayer mp) {

		// The next voice follows 1.5 s after one ends. The wait is posted to the main thread, not
		// slept on it, so the screen and Stop stay responsive; the posted call passes no player and
		// goes on below. onDestroy drops a wait that is still pending.
		if (mp != null) {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					onCompletion(null);
				}
			}, 1500);
			return;
		}

		// 音声を変える
		Log.d(TAG, "voiceFlag:"+voiceFlag);
		// Counts this finished play; onStart's play plus one per later pass makes maxPlayCount
		// plays in all, for example 10 with one voice.
		maxPlayCount--;
		if (maxPlayCount > 0){
			// The finished player is released before a new one is created for the next voice.
			mVoice.release();
			// With three voices and maxPlayCount starting at 30, the counts 29, 28, 27 give
			// remainders 2, 1, 0, so the voices run 1 (from onStart), 2, 3, 1 and so on.
			if(voiceFlag == 3){
				if(maxPlayCount%3 == 0){
					mVoice = Util.getStageVoice(getApplicationContext(),0,voice_id_01);
				}else if(maxPlayCount%3 == 2){
					mVoice = Util.getStageVoice(getApplicationContext(),0,voice_id_02);
				}else if(maxPlayCount%3 == 1){
					mVoice = Util.getStageVoice(getApplicationContext(),0,voice_id_03);
				}
			}else if(voiceFlag == 2){
				// With two voices the count starts at 20, so 19 is odd and plays voice 2, then 18
				// plays voice 1, alternating.
				if(maxPlayCount%2 == 0){
					mVoice = Util.getStageVoice(getApplicationContext(),0,voice_id_01);
				}else{
					mVoice = Util.getStageVoice(getApplicationContext(),0,voice_id_02);
				}
			}else{
				mVoice = Util.getStageVoice(getApplicationContext(),0,voice_id_01);
			}
			// 音声ループ
			if(mVoice != null && flag_stop == false){
				mVoice.setOnCompletionListener(this);
				mVoice.start();
			}
			// バイブレーション開始
			if (vibration_onoff == true && flag_stop == false){
				Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(500);
			}
		 }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		stopAndRelaese();
		// Stored after release, so a later onStart reads false unless the value is set again.
		mSp.edit().putBoolean("KEY_VOICE_PLAY", false).commit();
	}

	public void stopAndRelaese() {
		Log.e("TAG","DEBUG 102");
		if (mVoice != null) {
			mVoice.stop();
			mVoice.release();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}




	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key-down events are handled, and every event still goes to super, so Back still
		// leaves the screen after the volume is restored.
		if(event.getAction() != KeyEvent.ACTION_DOWN){}
		else{
			switch(event.getKeyCode()){
			case KeyEvent.KEYCODE_BACK:
				// 音量戻し
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volumeNow,0);
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
