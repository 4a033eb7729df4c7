/*
 * On broadcast, brings AlarmView to the front and sets KEY_VOICE_PLAY so that voice playback is
 * flagged.
 */
package jp.co.normetix.rezero.emilia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AlarmReceiver extends BroadcastReceiver {

	//設定
	private SharedPreferences mSp;	

	@Override
	public void onReceive(Context context, Intent intent) {
		//アラームアクティビティースタート
		Intent notification = new Intent(context, AlarmView.class);
		// NEW_TASK is required when an activity is started from a receiver's context.
		notification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(notification);

		//voice再生フラグ
		mSp = PreferenceManager.getDefaultSharedPreferences(context);
		mSp.edit().putBoolean("KEY_VOICE_PLAY", true).commit();

	}

}
