package jp.co.normetix.rezero.emilia;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * AlarmManager から起動されるサービス: AlarmReceiver へ渡す
 *
 */
public class MyAlarmService extends Service {

	private final String TAG = "MyAlarmService";

	//設定
	private SharedPreferences mSp;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "##### MyAlarmService START #####");
		mSp = PreferenceManager.getDefaultSharedPreferences(this);

		// AlarmNotify sets one single-shot alarm per day, so a weekday alarm is set again for
		// next week. A one-time alarm is not: AlarmView switches it off.
		if (mSp.getBoolean("KEY_SAVE_ALARM_ONOFF", false)) {
			for (int i = 0; i < 7; i++) {
				if (mSp.getBoolean("KEY_SAVE_DAY_" + String.format("%1$02d", i), false)) {
					new AlarmNotify(this, false);
					break;
				}
			}
		}

		//アラーム画面へ
		sendBroadcast(new Intent(this, AlarmReceiver.class));
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
