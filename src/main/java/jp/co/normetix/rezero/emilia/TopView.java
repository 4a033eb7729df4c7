/*
 * Main screen showing the alarm status read from default shared preferences: a snooze notice, the
 * saved alarm time drawn as digit images with its repeat days, or a prompt to set an alarm. On a
 * fresh launch (SCENE_ID 0) while the help flag is still false, a one-shot timer opens HelpView
 * after a second. Tapping the character plays a random voice clip. mVoice holds the current
 * player; it is released before each replacement and when the screen is destroyed. Text views get
 * density-dependent margin offsets.
 */
package jp.co.normetix.rezero.emilia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.normetix.rezero.emilia.AnalyticsSampleApp.TrackerName;

/**
 * Top Viewクラス
 *
 */
public class TopView extends Activity implements View.OnClickListener {

	private final String TAG = "TopView";

	private SharedPreferences mSp;

	// ALARM 設定用
	private String[] days_row = new String[] {
			"Sun ",
			"Mon ",
			"Tue ",
			"Wed ",
			"Thu ",
			"Fri ",
			"Sat "
	};

	/**
	 * Holds one player at a time; onClick and onDestroy release it.
	 */
	private MediaPlayer mVoice = new MediaPlayer();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Hide Title Bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Set Layout
		setContentView(R.layout.top_view);

		Log.d(TAG, "@@@@@ TopView　Start @@@@@");

		Intent intent = getIntent();
		// The default of 1 means only an intent that explicitly carries 0, such as MainActivity's,
		// can trigger the help redirect.
		int scene_id = intent.getIntExtra("SCENE_ID", 1);

		// ヘッダーの構成
		new Header(this, (ViewGroup)findViewById(R.id.Headers), R.string.title_top_view, 1);
		new Footer(this, (ViewGroup)findViewById(R.id.Footers), R.string.title_top_view);

		// Volume の制御
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

 // イメージ情報 取得
		ImageView imgView = (ImageView)findViewById(R.id.Chara);
	// リスナーをボタンに登録
		imgView.setOnClickListener(this);

 //	SHARED PREFERENCEオブジェクトの取得
		mSp = PreferenceManager.getDefaultSharedPreferences(this);

		//	FONT 設定
	    Typeface typefaceAlpha = Typeface.createFromAsset(getAssets(), (String)getText(R.string.font_alpha));

		// 起動時、ヘルプ未表示ならヘルプ画面へ遷移
	      if( scene_id == 0 && !mSp.getBoolean("KEY_HELP_ONOFF", false)){
	        // Fires once after 1000 ms on the timer's own thread and ends that thread. Unless this
	        // screen was closed meanwhile, it then opens HelpView and closes this screen.
	        final Timer timer = new Timer(false);
	        timer.schedule( new TimerTask() {
		    	@Override
		    	public void run() {
		    		timer.cancel();
		    		if (isFinishing()) return;
		    		Intent intent;
				intent = new Intent();
				intent.setClassName(TopView.this.getPackageName(),TopView.this.getPackageName() + ".HelpView");
				intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				intent.putExtra("SCENE_ID", 0);
			    startActivity(intent);
			        finish();
		    	}
	        	}, 1000);
	      }

	//	アラームステータスの設定
		TextView alarm_day = (TextView)findViewById(R.id.TextAlarmDay);
		TextView alarm_message = (TextView)findViewById(R.id.TextMessage);
	  	TextView alarm_snooze = (TextView)findViewById(R.id.TextSnooze);

	  	// スヌーズ中か　かつ　スヌーズ設定されていれば
	  	if (mSp.getBoolean("KEY_FLAG_SNOOZE", false) && mSp.getInt("KEY_SAVE_SNOOZE_TIME", 0) > 0 ) {
	  		alarm_snooze.setText("贪睡功能中");
	  	} else {
			if ( mSp.getBoolean("KEY_SAVE_ALARM_ONOFF", false) ) {
				int alarm_hh = mSp.getInt("KEY_SAVE_ALARM_TIME_HH", 0);
				int alarm_mm = mSp.getInt("KEY_SAVE_ALARM_TIME_MM", 0);
				int count = 0;
				String str_day = "";
				// Day indices 0..6 map to keys KEY_SAVE_DAY_00..KEY_SAVE_DAY_06 and to Sun..Sat;
				// for example, Monday and Friday set gives "Mon Fri " with count 2.
				for( int i=0; i< 7; i++ ) {
					if (mSp.getBoolean("KEY_SAVE_DAY_"+String.format("%1$02d",i), false)) {
						str_day += days_row[i];
						count ++;
					}
				}

				// ALARM 時間の設定 (画像読み込み)
				ImageView hh_11 = (ImageView)findViewById(R.id.ImageHH_11);
				ImageView hh_12 = (ImageView)findViewById(R.id.ImageHH_12);
				ImageView colon = (ImageView)findViewById(R.id.ImageColonTop);
				ImageView mm_11 = (ImageView)findViewById(R.id.ImageMM_11);
				ImageView mm_12 = (ImageView)findViewById(R.id.ImageMM_12);

		    	// Each two-digit value is split into tens and units to choose drawables; for
		    	// example, hour 7 gives settime_0 and settime_7, and minute 45 gives settime_4 and
		    	// settime_5.
		    	int imageid_11 = getResources().getIdentifier( "settime_"+String.format("%1$d", (alarm_hh/10) ), "drawable", getPackageName());
		    	hh_11.setImageResource(imageid_11);
			    int imageid_12 = getResources().getIdentifier( "settime_"+String.format("%1$d", (alarm_hh%10) ), "drawable", getPackageName());
			    hh_12.setImageResource(imageid_12);
			    int imageid_colon = getResources().getIdentifier( "settime_colon", "drawable", getPackageName());
			    colon.setImageResource(imageid_colon);

			    int imageid_13 = getResources().getIdentifier( "settime_"+String.format("%1$d", (alarm_mm/10) ), "drawable", getPackageName());
		    	mm_11.setImageResource(imageid_13);
			    int imageid_14 = getResources().getIdentifier( "settime_"+String.format("%1$d", (alarm_mm%10) ), "drawable", getPackageName());
		    	mm_12.setImageResource(imageid_14);

		    	alarm_day.setTypeface(typefaceAlpha);
		    	// With no day selected the alarm is shown as a single occurrence; with all seven
		    	// selected the list is replaced by "Every Day".
		    	if (count== 0) {
		    		str_day= "Once";
		    	} else if (count >= 7) {
		    		str_day= "Every Day";
		    	}
				alarm_day.setText(str_day);
				// The prompt text is hidden whenever the alarm time is shown.
				alarm_message.setVisibility(View.GONE);
			} else {
				alarm_message.setText("请设定闹钟");
				alarm_message.setTypeface(typefaceAlpha);
			}
	  	}

		// 圧縮表示である場合　画面デザインの微調整
	    float scale = getResources().getDisplayMetrics().density;
		Log.w(TAG, "scale:" + scale);
		int marginTop0 = 0;
		int marginLeft0 = 0;

		// Only densities above 1.332 and up to 1.5 get an offset; for example, density 1.5 shifts
		// the texts 25 pixels up and 10 pixels left, while every other range keeps both offsets at
		// 0.
		if (scale <= 1) {
	    // DPI_LDPI, DPI_MDPI
	    } else if (1 < scale && scale <= 1.332) {
	    // DPI_TVDPI
	    } else if (1.332 < scale && scale <= 1.5) {
            // DPI_HDPI
	    	marginTop0 = -25;	//ディスプレイデザインで変更する
	    	marginLeft0 = -10;
	    } else if (1.5 < scale && scale <= 2.0) {
	            // DPI_XHDPI
	    } else {
	            // DPI_XXHDPI 以上
	    }
		//	表示位置の調整
    	// The cast requires the parent to give margin-based layout params.
    	ViewGroup.MarginLayoutParams mlp01 = (ViewGroup.MarginLayoutParams) alarm_day.getLayoutParams();
    	// Offsets are added to the layout's existing margins, so with zero offsets each view keeps
    	// its original position.
    	mlp01.setMargins(mlp01.leftMargin + marginLeft0, mlp01.topMargin + marginTop0, mlp01.rightMargin, mlp01.bottomMargin);
    	alarm_day.setLayoutParams(mlp01);

    	ViewGroup.MarginLayoutParams mlp02 = (ViewGroup.MarginLayoutParams) alarm_message.getLayoutParams();
    	mlp02.setMargins(mlp02.leftMargin + marginLeft0, mlp02.topMargin + marginTop0, mlp02.rightMargin, mlp02.bottomMargin);
    	alarm_message.setLayoutParams(mlp02);

    	ViewGroup.MarginLayoutParams mlp03 = (ViewGroup.MarginLayoutParams) alarm_snooze.getLayoutParams();
    	mlp03.setMargins(mlp03.leftMargin + marginLeft0, mlp03.topMargin + marginTop0, mlp03.rightMargin, mlp03.bottomMargin);
    	alarm_snooze.setLayoutParams(mlp03);

		// 端末ビューの識別　(TopView)
		Tracker t = ((AnalyticsSampleApp)this.getApplication())
								.getTracker(TrackerName.APP_TRACKER);
			t.setScreenName("TopView");
			t.send(new HitBuilders.AppViewBuilder().build());

	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onWindowFocusChanged(boolean)
	 */
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
		// Only delegates; no focus handling is added here.
		super.onWindowFocusChanged(hasFocus);
	}

	/*
	 * (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		// クリックされたボタンでの処理を分岐します
		switch (v.getId()) {
         case R.id.Chara:
		        	Random r = new Random();
		    		// nextInt(n) returns 0..n-1, so adding 1 yields 1..n, where n is the voice_top
		    		// integer resource; for example, n = 5 gives clips 1 to 5.
		    		int voice_idx = r.nextInt( getResources().getInteger(R.integer.voice_top) ) +1;
					Log.e(TAG, "voice_idx:" + voice_idx);
 					// The previous player is released before it is replaced, so repeated taps cut
 					// off the clip that is playing instead of overlapping it.
 					if (mVoice != null) {
 						mVoice.release();
 					}
		    	// Util.getStageVoice is asked for stage 0 and the chosen index; a null result
		    	// means nothing plays.
		    	mVoice = Util.getStageVoice(getApplicationContext(), 0, voice_idx);
		    	if (mVoice != null) {
		    		mVoice.start();
                 }
                break;
		default:
		    	break;
         }

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The last tapped voice is released with the screen.
		if (mVoice != null) {
			mVoice.release();
		}
	}

}
