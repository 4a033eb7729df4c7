/*
 * Shows the help screen and, on close, starts the screen it was opened from. The caller's SCENE_ID
 * picks the return target and, when it is 0, also shows a check box whose state is saved to
 * default shared preferences under KEY_HELP_ONOFF. VOICE_ID is passed back to voice selection. A
 * Header and Footer are built for the help scene, and the screen view is sent to Google Analytics.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

//*****************************************************************************
//*****************************************************************************
//		HelpViewクラスです。
//*****************************************************************************
//*****************************************************************************
public class HelpView extends Activity {

	// 定数
	private final String TAG = "HelpView";				// ログ用のTAG

	// 変数
	private int scene_id;								// 1:HOME画面
	/**
	 * Passed back to VoiceSelect on close; it is 1 when the intent has no VOICE_ID.
	 */
	private int voice_id;								// 
	/**
	 * Starts false, so the box first shows the off image.
	 */
	private boolean checkbox_flag = false;				// HELPを表示しないかのチェックを保持
	/**
	 * Assigned later in onCreate, before any click can be dispatched to the check box listener.
	 */
	private SharedPreferences mSp;						// 永続化情報

	//*************************************************************************
	// onCreate時の処理
	//*************************************************************************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 画面表示
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_view);
		Log.d(TAG, "@@@@@ HelpView @@@@@");

		// インテントの取得
		Intent intent = this.getIntent();
		// Defaults to 1 when absent, which the close button maps to TopView; for example, Header's
		// help button sends no SCENE_ID from the help screen itself.
		scene_id   = intent.getIntExtra("SCENE_ID", 1);		// 1:HOME画面
		voice_id   = intent.getIntExtra("VOICE_ID", 1);

		Log.d(TAG, "scene_id:" + scene_id);

		// チェックボタンを表示
		if (scene_id == 0) {
			// Only scene 0 shows and wires the check box.
			ImageView chechbox = (ImageView) findViewById(R.id.Checkbox);

			if (checkbox_flag == true) {
				chechbox.setImageResource(R.drawable.button_check_on);
			}else{
				chechbox.setImageResource(R.drawable.button_check_off);
			}
			
			chechbox.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					// Each tap flips the flag and swaps the image to match.
					if (checkbox_flag == true) {
						checkbox_flag = false;
						((ImageView) findViewById(R.id.Checkbox)).setImageResource(R.drawable.button_check_off);
					}else{
						checkbox_flag = true;
						((ImageView) findViewById(R.id.Checkbox)).setImageResource(R.drawable.button_check_on);
					}
					// The new value is saved at once; commit writes synchronously before
					// returning.
					mSp.edit().putBoolean("KEY_HELP_ONOFF", checkbox_flag).commit();
				}
			});
		}
		
		// ヘッダー表示
		new Header(this, (ViewGroup)findViewById(R.id.Headers), R.string.title_help_view, voice_id);

		// フッター表示
		new Footer(this, (ViewGroup)findViewById(R.id.Footers), R.string.title_help_view);

		// 音量ボタンの有効化
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// 設定情報の取得
		mSp = PreferenceManager.getDefaultSharedPreferences(this);

		// Closeボタンの設置
		ImageView btn_close = (ImageView) findViewById(R.id.ButtonClose);

		// ボタン押下時の処理
		btn_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Log.d(TAG, "DEBUG onClick");

				// Scenes 0 and 1 and the top view id all return to TopView.
				Intent intent = new Intent();
				// CLASS名の設定
				if (scene_id == 0) {
					intent.setClassName(getPackageName(), getPackageName() + ".TopView");
				} else if (scene_id == R.string.title_top_view) {
					intent.setClassName(getPackageName(), getPackageName() + ".TopView");
				} else if (scene_id == 1) {
					intent.setClassName(getPackageName(), getPackageName() + ".TopView");
				} else if (scene_id == R.string.title_alarm_conf) {
					intent.setClassName(getPackageName(), getPackageName() + ".AlarmConf");
				} else if (scene_id == R.string.title_alarm_time) {
					intent.setClassName(getPackageName(), getPackageName() + ".AlarmTime");
					intent.putExtra("ALARM_ID", 1);
				} else if (scene_id == R.string.title_voice_select) { 
					intent.setClassName(getPackageName(), getPackageName() + ".VoiceSelect");
					intent.putExtra("VOICE_ID", voice_id);
				} else if (scene_id == R.string.title_snooze_time) {
					intent.setClassName(getPackageName(), getPackageName() + ".SnoozeTime");
				} else if (scene_id == R.string.title_alarm_view) {
					intent.setClassName(getPackageName(), getPackageName() + ".AlarmView");
				}
				// Every target receives ALARM_ID 1 and SCENE_ID 9.
				intent.putExtra("ALARM_ID", 1);
				intent.putExtra("SCENE_ID", 9);

				startActivity(intent);
				// Help finishes itself after starting the target, since Header already finished
				// the screen that opened it.
				finish();
			}
		});
		//*************************************************************************
		// Google Analytics の記録
		//*************************************************************************
		Tracker t = ((AnalyticsSampleApp) this.getApplication()).getTracker(AnalyticsSampleApp.TrackerName.APP_TRACKER);
		// Requires the Application to be AnalyticsSampleApp, or the cast throws. One screen view
		// named HelpView is sent per onCreate.
		t.setScreenName("HelpView");
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	}
