package jp.co.normetix.rezero.emilia;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * ステージ (キャラクター) ごとの音声と音声名
 *
 */
public class Util {

	private static final String TAG = "Util";

	/**
	 * The stage's voice names, '/'-separated: entry 0 is an unset slot, 1..voice_top the tap
	 * voices, the rest the alarm voices.
	 */
	public static String getStageWordKanji(Context context, int stage) {
		int word_id = context.getResources().getIdentifier("stage_word_kanji_" + String.format("%1$02d", stage), "string", context.getPackageName());
		return context.getString(word_id);
	}

	/**
	 * A player for voice res/raw/voice_SS_NN, or null where the index has no voice.
	 */
	public static MediaPlayer getStageVoice(Context context, int stage, int index) {
		int voice_id = context.getResources().getIdentifier("voice_" + String.format("%1$02d_%2$02d", stage, index), "raw", context.getPackageName());
		if (voice_id == 0) {
			Log.w(TAG, "no voice:" + stage + "/" + index);
			return null;
		}
		return MediaPlayer.create(context, voice_id);
	}
}
