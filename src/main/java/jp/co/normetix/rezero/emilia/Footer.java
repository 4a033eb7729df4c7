/*
 * Keeps a footer's date, weekday and four-image clock showing the current time. The constructor
 * reads the time once, fills the date and weekday text views from the given group, and picks a
 * drawable named "time_" plus a digit for each of the four clock images found in the activity. It
 * then sets top margins by screen density and starts a Handler loop. Each loop message, about one
 * second apart, calls updateTimer, which rereads the clock and redraws the same views. The loop
 * continues only while isActive is set and the activity is neither finishing nor being recreated.
 */
package jp.co.normetix.rezero.emilia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

//*****************************************************************************
//*****************************************************************************
//		Footerクラスです。
//*****************************************************************************
//*****************************************************************************
public class Footer {

	// 定数
	private final String TAG = "Footer";								// ログ用のタグ

	// 基礎変数
	private Context c;													// ContextクラスのCLASS
	/**
	 * The same object as c, cast to Activity. It is used for whole-screen view lookups, resource
	 * names and the lifecycle checks in the timer loop.
	 */
	private Activity activity;											// Activityのクラス
	/**
	 * A fresh instance is taken on every update, since a Calendar keeps the time it was created
	 * with.
	 */
	private Calendar calendar;											// Calendarのクラス
	private int year;													// 年
	/**
	 * Zero-based as Calendar returns it, so 0 is January; one is added before display, giving
	 * "01".
	 */
	private int month;													// 月
	private int day;													// 日
	private int hour;													// 時
	private int minute;													// 分
	/**
	 * Set true by startTimer; the handler posts the next tick only while it is true.
	 */
	private Boolean isActive = false;									// 時刻更新するかのフラグ
	/**
	 * Holds 0 for Sunday up to 6 for Saturday and is used as the index into day_name.
	 */
	private int week;													// 曜日
	/**
	 * Indexed by week, so the order must follow Calendar's Sunday-first numbering.
	 */
	private String[] day_name;											// 曜日名

	// ViewによるGUImポーネント
	private ImageView hh_01;											// 時 上の位
	private ImageView hh_02;											// 時 下の位
	private ImageView colon;											// コロン
	private ImageView mm_01;											// 分 上の位
	private ImageView mm_02;											// 分 下の位
	private TextView textDate;											// 日付
	private TextView textDay;											// 曜日

	// 時間経過のための定数
	private static final long DELAY_MILLIS = 1000;						// 更新間隔(ミリ秒)

	// *************************************************************************
	// Handlerクラス
	// *************************************************************************
	private Handler mTimer = new Handler() {
		// The handler is built with Handler's no-argument constructor, so it runs on the looper of
		// the thread that creates the Footer, which must have one. Its messages are therefore
		// handled on the same thread that built and updates the views.
		@Override
		public void handleMessage(Message msg) {
			// The loop ends once isActive is false or the activity finishes or is torn down to be
			// recreated: the pending message still arrives but is not posted again, so a closed
			// screen's footer no longer holds it.
			if (isActive && !activity.isFinishing() && !activity.isChangingConfigurations()) {
				// Because ticks are about a second apart, a new minute shows up at most about one
				// second late.
				updateTimer();											// 時刻表示の更新
				// Each handled message posts the next, so the single message sent by startTimer
				// keeps one tick pending at a time.
				sendEmptyMessageDelayed(0, DELAY_MILLIS);
			}
		}
	};

	// *************************************************************************
	// コンストラクタ
	// *************************************************************************
	public Footer(Context context, ViewGroup viewGroup, int mScene_id) {
		// The cast throws ClassCastException when the context is not an Activity.
		c = context;
		activity = (Activity) context;
		
		// フォントの設定
		Typeface alpha = Typeface.createFromAsset(c.getAssets(), (String) c.getText(R.string.font_alpha));									// 数字
		
		// 基礎データの取り出し
		calendar = Calendar.getInstance();								// カレンダー取り出し
		// The display is drawn here right away, because the first timer tick only comes
		// DELAY_MILLIS later.
		year = calendar.get(Calendar.YEAR);								// 年の取り出し
		month = calendar.get(Calendar.MONTH);							// 月の取り出し
		day = calendar.get(Calendar.DAY_OF_MONTH);						// 日の取り出し
		hour = calendar.get(Calendar.HOUR_OF_DAY);						// 時の取り出し
		minute = calendar.get(Calendar.MINUTE);							// 分の取り出し
		// Calendar numbers Sunday 1 to Saturday 7, so subtracting one gives 0 to 6; for example,
		// Wednesday is 4, becomes 3, and shows "Wed".
		week = (calendar.get(Calendar.DAY_OF_WEEK) - 1);				// 曜日の取り出し

		day_name = new String[] {
			"Sun",
			"Mon",
			"Tue",
			"Wed",
			"Thu",
			"Fri",
			"Sat" 
		};
		
		// Viewコンポーネントの設定
		textDate = (TextView) viewGroup.findViewById(R.id.TextDate);
		// The date and weekday views come from the given group, while the clock images below are
		// looked up in the whole activity.
		textDay  = (TextView) viewGroup.findViewById(R.id.TextDay);
		// The typeface is applied only when the font and both text views are present.
		if ((alpha != null) && (textDate != null) && (textDay != null)) {
			textDate.setTypeface(alpha);
			textDay.setTypeface(alpha);
		}
		
		// 日付表示
		textDate.setText(String.format("%1$4d.%2$02d.%3$02d", year, (month + 1), day));

		// 曜日の表示
		textDay.setText(String.format(day_name[week]));

		// 時刻のサブ表示設定
		hh_01  = (ImageView) activity.findViewById(R.id.ImageHH_01);
		hh_02  = (ImageView) activity.findViewById(R.id.ImageHH_02);
		colon  = (ImageView) activity.findViewById(R.id.ImageColon);
		mm_01  = (ImageView) activity.findViewById(R.id.ImageMM_01);
		mm_02  = (ImageView) activity.findViewById(R.id.ImageMM_02);

		// イメージ読み込み コア1
		int imageid_01 = activity.getResources().getIdentifier("time_" + String.format("%1$d", (hour / 10)), "drawable", activity.getPackageName());
		// Digits are split with / and %: hour 9 gives time_0 and time_9, and minute 45 gives
		// time_4 and time_5. getIdentifier returns 0 when no drawable has that name.
		hh_01.setImageResource(imageid_01);
		// イメージ読み込み コア2
		int imageid_02 = activity.getResources().getIdentifier("time_" + String.format("%1$d", (hour % 10)), "drawable", activity.getPackageName());
		hh_02.setImageResource(imageid_02);
		// イメージ読み込み コア3
		int imageid_03 = activity.getResources().getIdentifier("time_" + String.format("%1$d", (minute / 10)), "drawable", activity.getPackageName());
		mm_01.setImageResource(imageid_03);
		// イメージ読み込み コア4
		int imageid_04 = activity.getResources().getIdentifier("time_" + String.format("%1$d", (minute % 10)), "drawable", activity.getPackageName());
		mm_02.setImageResource(imageid_04);

		
		
		// レイアウトの微調整
		float scale = context.getResources().getDisplayMetrics().density;
		// density is the display's scale factor against a baseline of 1.0, such as 1.5 or 2.0. It
		// is logged at error level.
		Log.e(TAG, "scale:" + scale);
		
		int marginTop1;
		// Only a density above 1.332 and up to 1.5, such as 1.5, gets -3; every other band yields
		// 0. The value is in pixels, as setMargins takes.
		if (scale <= 1.0) {
			marginTop1 = 0;
		} else if (1.0 < scale && scale <= 1.332) {
			marginTop1 = 0;
		} else if (1.332 < scale && scale <= 1.5) {
			marginTop1 = -3;
		} else if (1.5 < scale && scale <= 2.0) {
			marginTop1 = 0;	
		} else {
			marginTop1 = 0;
		}
		
		// The cast throws ClassCastException unless the parent layout gives these views
		// margin-capable layout params.
		ViewGroup.MarginLayoutParams mlp01 = (ViewGroup.MarginLayoutParams) textDate.getLayoutParams();
		// The top margin is replaced, not added to: at density 1.5 the date's top margin becomes
		// -3 whatever the layout set.
		mlp01.setMargins(mlp01.leftMargin,
				 marginTop1,   
			 	 mlp01.rightMargin,
			 	 0);
		// setLayoutParams is needed for the changed margins to take effect in layout. The bottom
		// margin is reset to 0 and the left and right margins are kept.
		textDate.setLayoutParams(mlp01);
		
		ViewGroup.MarginLayoutParams mlp02 = (ViewGroup.MarginLayoutParams) textDay.getLayoutParams();
		mlp02.setMargins(mlp02.leftMargin,
				 marginTop1,
			 	 mlp02.rightMargin,
			 	 0);
		// The same margin rule as the date view is used, so the two text views stay aligned.
		textDay.setLayoutParams(mlp02);

		
		int marginTop2;
		// Every band yields 0, so all five clock images end with top and bottom margins of 0 and
		// keep their left and right margins.
		if (scale <= 1.0) {
			marginTop2 = 0;
		} else if (1.0 < scale && scale <= 1.332) {
			marginTop2 = 0;
		} else if (1.332 < scale && scale <= 1.5) {
			marginTop2 = 0;
		} else if (1.5 < scale && scale <= 2.0) {
			marginTop2 = 0;
		} else {
			marginTop2 = 0;
		}
		
		ViewGroup.MarginLayoutParams mlp1 = (ViewGroup.MarginLayoutParams) hh_01.getLayoutParams();
		mlp1.setMargins(mlp1.leftMargin,
						marginTop2,
						mlp1.rightMargin,
						0);
		hh_01.setLayoutParams(mlp1);
		
		ViewGroup.MarginLayoutParams mlp2 = (ViewGroup.MarginLayoutParams) hh_02.getLayoutParams();
		mlp2.setMargins(mlp2.leftMargin,
						marginTop2,
						mlp2.rightMargin,
						0);
		hh_02.setLayoutParams(mlp2);

		ViewGroup.MarginLayoutParams mlp0 = (ViewGroup.MarginLayoutParams) colon.getLayoutParams();
		mlp0.setMargins(mlp0.leftMargin,
						marginTop2,
						mlp0.rightMargin,
						0);
		colon.setLayoutParams(mlp0);
		
		ViewGroup.MarginLayoutParams mlp3 = (ViewGroup.MarginLayoutParams) mm_01.getLayoutParams();
		mlp3.setMargins(mlp3.leftMargin,
						marginTop2,
						mlp3.rightMargin,
						0);
		mm_01.setLayoutParams(mlp3);

		ViewGroup.MarginLayoutParams mlp4 = (ViewGroup.MarginLayoutParams) mm_02.getLayoutParams();
		mlp4.setMargins(mlp4.leftMargin,
						marginTop2,
						mlp4.rightMargin,
						0);
		mm_02.setLayoutParams(mlp4);
		// Timerを開始
		startTimer();
		return;
	}

	// *************************************************************************
	// タイマーの開始
	// *************************************************************************
	private void startTimer() {
		// The flag must be set before the first message is handled, or the loop would stop at its
		// first tick.
		isActive = true;
		// The first update comes one second after construction; until then the values drawn by the
		// constructor stay on screen.
		mTimer.sendEmptyMessageDelayed(0, DELAY_MILLIS);
	}

	// *************************************************************************
	// タイマーの更新
	// *************************************************************************
	private void updateTimer() {
		// カレンダーの設定
		calendar = Calendar.getInstance();
		// The date, the day-of-week text and the four digit images are refreshed here, so they
		// turn over together at midnight.
		year = calendar.get(Calendar.YEAR);							// 年の取り出し
		month = calendar.get(Calendar.MONTH);						// 月の取り出し
		day = calendar.get(Calendar.DAY_OF_MONTH);					// 日の取り出し
		hour = calendar.get(Calendar.HOUR_OF_DAY);					// 時の取り出し
		minute = calendar.get(Calendar.MINUTE);						// 分の取り出し
		// This uses the same Sunday-to-0 mapping as the constructor, so day_name[week] stays
		// within its seven entries.
		week = (calendar.get(Calendar.DAY_OF_WEEK) - 1);			// 曜日の取り出し
		
		// 日付表示
		textDate.setText(String.format("%1$4d.%2$02d.%3$02d", year, (month + 1), day));

		// 曜日の表示
		textDay.setText(String.format(day_name[week]));

		// イメージ読み込み コア1
		int imageid_01 = activity.getResources().getIdentifier("time_" + String.format("%1$d", (hour / 10)), "drawable", activity.getPackageName());
		// The same digit naming as in the constructor is used; the images are set again on every
		// tick even when the minute is unchanged.
		hh_01.setImageResource(imageid_01);
		// イメージ読み込み コア2
		int imageid_02 = activity.getResources().getIdentifier("time_" + String.format("%1$d", (hour % 10)), "drawable", activity.getPackageName());
		hh_02.setImageResource(imageid_02);
		// イメージ読み込み コア3
		int imageid_03 = activity.getResources().getIdentifier("time_" + String.format("%1$d", (minute / 10)), "drawable", activity.getPackageName());
		mm_01.setImageResource(imageid_03);
		// イメージ読み込み コア4
		int imageid_04 = activity.getResources().getIdentifier("time_" + String.format("%1$d", (minute % 10)), "drawable", activity.getPackageName());
		mm_02.setImageResource(imageid_04);
	}
	
	//*************************************************************************
	//*************************************************************************
}
