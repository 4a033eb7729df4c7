/*
 * Schedules alarms with AlarmManager from the saved preferences. Each saved weekday gets one
 * RTC_WAKEUP alarm, or a single one-shot alarm is set when no day is saved, and every alarm fires
 * MyAlarmService. Each alarmNotify call first cancels all eight possible pending intents, so
 * rescheduling replaces alarms instead of adding to them.
 */
package jp.co.normetix.rezero.emilia;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;

//アラームセット及び保存

public class AlarmNotify {
	private final String TAG = "AlarmNotify";
	//Intent用変数
	private PendingIntent mAlarmSender;
	//コンテキスト
	private Context mActivity;
	//アラームクラス
	private AlarmManager alarmManager;

	/**
	 * When true, alarmNotify ends with an ON confirmation toast.
	 */
	private boolean mToastFlag;

	/**
	 * Constructing the object already schedules alarms, because the constructor calls alarmNotify.
	 */
	public AlarmNotify(Context activity, boolean toast_flag){
		Log.d(TAG,"##### AlarmNotify() START #####");
		mActivity = activity;
		mToastFlag = toast_flag;
		alarmNotify();
	}

	//アラームキャンセル
	public void alarmCancel(){
		
		Log.d(TAG,"alarmCancel()");
		//リピートアラームキャンセル
		for(int i = 0 ; i < 7 ; i++){
			mAlarmSender = getPendingIntent(String.valueOf(i));
			alarmManager = (AlarmManager)mActivity.getSystemService(Service.ALARM_SERVICE);
			alarmManager.cancel(mAlarmSender);
		}
		
		//一時的アラームキャンセル
		mAlarmSender = getPendingIntent("");
		alarmManager = (AlarmManager)mActivity.getSystemService(Service.ALARM_SERVICE);
		alarmManager.cancel(mAlarmSender);
		
	}

	//アラームセット
	public void alarmNotify(){
		Log.d(TAG,"alarmNotify()");
		//アラームキャンセル
		alarmCancel();

		//曜日取得(0-6)
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;

		//設定
		SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// Rescheduling clears KEY_FLAG_SNOOZE.
		mSp.edit().putBoolean("KEY_FLAG_SNOOZE", false).commit();
		int alarm_hh = mSp.getInt("KEY_SAVE_ALARM_TIME_HH", 0);
		int alarm_mm = mSp.getInt("KEY_SAVE_ALARM_TIME_MM", 0);

		//保存曜日確認
		int count_day = 0;
		//保存曜日分繰り返し
		for(int i = 0 ; i < 7 ; i++){
			if(mSp.getBoolean("KEY_SAVE_DAY_"+String.format("%1$02d",i) , false)){
				//ペンディングインテントセット
				mAlarmSender = getPendingIntent(String.valueOf(i));

				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());
				cal.set(Calendar.HOUR_OF_DAY, alarm_hh);
				cal.set(Calendar.MINUTE, alarm_mm);

				//秒以下０セット
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);

				// today is DAY_OF_WEEK minus one, so Sunday is 0. This block moves the alarm to
				// the next occurrence of day i. With today Wednesday (3) and i Monday (1), it
				// moves 7-(3-1)=5 days; with today Monday (1) and i Friday (5), it moves 4. On the
				// same day it moves a week only if the time has already passed.
				if(today == i){
					//当日選択はシステム時間比較
					if(cal.getTimeInMillis()  < System.currentTimeMillis()){
						//過去であるなら来週
						cal.add(Calendar.DAY_OF_YEAR , 7);
					}
				}else if(today > i){
					//選択曜日が過ぎているなら、来週＋過ぎている日数文セット
					cal.add(Calendar.DAY_OF_YEAR , (7-(today-i)));
				}else if(today < i){
					//選択曜日が未来なら、選択曜日＋今日の差分の日数をセット
					cal.add(Calendar.DAY_OF_YEAR , (i-today));
				}

				//アラームセット
				alarmManager = (AlarmManager)mActivity.getSystemService(Service.ALARM_SERVICE);
				// Each weekday gets its own one-time alarm.
				alarmManager.set(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(), mAlarmSender);

				count_day++;

			}
		}

		//１週間保存無し場合
		if(count_day == 0){
			//選択値なしですが、一次的にセット
			mAlarmSender = getPendingIntent("");
			// With no saved days, the alarm fires at the next occurrence of the time: today if
			// that is still ahead, otherwise tomorrow.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			cal.set(Calendar.HOUR_OF_DAY, alarm_hh);
			cal.set(Calendar.MINUTE, alarm_mm);

			//秒以下０セット
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			if(cal.getTimeInMillis() < System.currentTimeMillis()){
				//過去であるなら、明日
				cal.add(Calendar.DAY_OF_YEAR , 1);
			}

			//アラームセット
			alarmManager = (AlarmManager)mActivity.getSystemService(Service.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(), mAlarmSender);

		}

		if(mToastFlag) Toast.makeText(mActivity, String.format("已保存设定。\n闹铃为「ON」。"), Toast.LENGTH_SHORT).show();

	}


	//ペンディング・インテント
	private PendingIntent getPendingIntent(String tag){
		// The request code is the same on every call, so the MIME type set from the tag is what
		// keeps the eight PendingIntents distinct. FLAG_UPDATE_CURRENT reuses an existing matching
		// one.
		Intent intent = new Intent(mActivity, MyAlarmService.class);
		intent.setType(tag);
		PendingIntent pendingIntent = PendingIntent.getService(mActivity, PendingIntent.FLAG_ONE_SHOT, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

}
