/*
 * Builds a screen's header: wires the help, LINE, Twitter and global buttons, hides or swaps the
 * global button by scene, and shifts button margins by screen density. The help and global buttons
 * start another activity and finish the current one, choosing the target and extras from scene_id.
 * The share buttons start an outside activity and leave the screen open. The Twitter button writes
 * a bundled icon to a JPEG file on external storage through the static addImageAsApplication
 * helpers, which register the file with MediaStore so its content Uri can be attached. On the
 * alarm view scene, the constructor also stops the alarm at once.
 */
package jp.co.normetix.rezero.emilia;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//*****************************************************************************
//*****************************************************************************
//		Headerクラスです。
//*****************************************************************************
//*****************************************************************************
public class Header {

	// 定数
	private final String TAG = "Header";								// ログ用のタグ
	/**
	 * Holds the resource id of a scene's title string, compared against R.string ids to choose
	 * images and click targets.
	 */
	private int scene_id;												// シーン格納用	
	/**
	 * Passed on by the help button only when the scene is voice selection.
	 */
	private int voice_id;												// ボイス格納用	

	// 基礎定数
	private Context c;												// Contextクラス
	
	//*************************************************************************
	// コンストラクタ
	//*************************************************************************
	public Header(Context context, ViewGroup mviewGroup, int mScene_id, int mVoice_id) {
		// The context must be an Activity; it is cast here and again in the click handlers.
		c = context;
		Activity activity = (Activity) c;
		scene_id = mScene_id;
		voice_id = mVoice_id;
		
		// GlobalButtonの設定
		ImageView top = (ImageView) activity.findViewById(R.id.ButtonGlobal);
		
		// シチュエーションごとの画像の差
		if (scene_id == R.string.title_top_view) {
			// On the top view the global button shows the setup image; on other scenes it keeps
			// the image from the layout.
			if (top != null) {
				top.setImageResource(R.drawable.button_setup);
			}
		}
		
		// The alarm view hides the global button; INVISIBLE keeps its space in the layout.
		if (scene_id == R.string.title_alarm_view) {
			top.setVisibility(View.INVISIBLE);
		}
		
		ImageView help = (ImageView) mviewGroup.findViewById(R.id.ButtonHelp);
		help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClassName(c.getPackageName(), c.getPackageName() + ".HelpView");
				// The top view is sent as 1, which HelpView treats as the home screen; the other
				// matched scenes send their own id. A scene not listed here, such as the help view
				// itself, sends no SCENE_ID, so HelpView falls back to its default of 1.
				if (scene_id == R.string.title_top_view) {
					intent.putExtra("SCENE_ID", 1);
				} else if (scene_id == R.string.title_alarm_conf) {
					intent.putExtra("SCENE_ID", R.string.title_alarm_conf);
				} else if (scene_id == R.string.title_alarm_time) {
					intent.putExtra("SCENE_ID", R.string.title_alarm_time);
				} else if (scene_id == R.string.title_snooze_time) {
					intent.putExtra("SCENE_ID", R.string.title_snooze_time);
				} else if (scene_id == R.string.title_voice_select) {
					intent.putExtra("SCENE_ID", R.string.title_voice_select);
					// Voice selection also passes voice_id, so HelpView can hand it back to
					// VoiceSelect.
					intent.putExtra("VOICE_ID", voice_id);
				} else if (scene_id == R.string.title_alarm_view) {
					intent.putExtra("SCENE_ID", R.string.title_alarm_view);
				}
				// The current screen finishes after starting help, so closing help must start that
				// screen again from the ids sent here.
				c.startActivity(intent);
				((Activity) c).finish();
			}
		});

		// Lineボタンの設定
		ImageView line = (ImageView) mviewGroup.findViewById(R.id.ButtonLine);
		line.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The text and URLs come from string resources. The LINE link is the url_line
				// prefix followed by the message, a space and the download URL, opened with
				// ACTION_VIEW.
				String param = String.format((String) c.getText(R.string.twitter_text));
				Uri uri = Uri.parse((String) c.getText(R.string.url_line) + param + " " + (String) c.getText(R.string.url_download));
				Log.d(TAG, "" + uri);
				Intent intent;
				intent = new Intent(Intent.ACTION_VIEW, uri);
				c.startActivity(intent);
			}
		});

		// Twitterボタンの設定
		ImageView twitter = (ImageView) mviewGroup.findViewById(R.id.ButtonTwitter);
		twitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The bundled icon is decoded to a Bitmap and its stream closed before saving,
					// so only the decoded copy is written out.
					InputStream is = context.getResources().getAssets().open("twitter_icon.png"); 
					Bitmap bm = BitmapFactory.decodeStream(is);
					is.close();
					ContentResolver cr = context.getContentResolver();
					// Saves the bitmap as a new JPEG under PATH and returns its MediaStore content
					// Uri, or null when the file can't be written.
					Uri imageuri = addImageAsApplication(cr, bm);
					
					Intent intent = new Intent();
					// ACTION_SEND with an image stream and text lets the user pick any app that
					// accepts a shared JPEG.
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("image/jpeg");
					intent.putExtra(Intent.EXTRA_STREAM, imageuri);
					intent.putExtra(Intent.EXTRA_TEXT, (String) c.getText(R.string.twitter_text) + " " + (String) c.getText(R.string.twitter_hashtag_01) + " " + (String) c.getText(R.string.url_download));
	
					context.startActivity(intent);
				} catch (IOException e) {
					// A failure to open the asset is only logged, and nothing is shared.
					Log.e("TAG", "IOException:" + e);
				}
			}
		});
		
		
		// 家ボタンの設定
		ImageView home = (ImageView) mviewGroup.findViewById(R.id.ButtonGlobal);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// CLEAR_TOP, plus SINGLE_TOP on the TopView path, brings back an existing TopView
				// in the task and drops the activities above it instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (scene_id == R.string.title_top_view) {
					Log.d(TAG, "onClick (R.string.title_to)");
					// From the top view, the global button opens AlarmConf for alarm 1 with scene
					// 0.
					intent.setClassName(c.getPackageName(), c.getPackageName() + ".AlarmConf");
					intent.putExtra("ALARM_ID", 1);
					intent.putExtra("SCENE_ID", 0);
				} else {
					Log.d(TAG, "onClick (else)");
					intent.setClassName(c.getPackageName(), c.getPackageName() + ".TopView");
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}
				
				// The current screen finishes on both paths.
				c.startActivity(intent);
				((Activity) c).finish();
			}
		});
		
		// This runs once while the header is built, not on a click. AlarmView builds its header in
		// onCreate, before onStart starts the voice, so nothing is playing yet; the voice stops with
		// Stop, and the top key shown after it closes the screen, whose onDestroy releases it. On
		// the alarm view screen the context must be an AlarmView, or the cast throws
		// ClassCastException.
		if (scene_id == R.string.title_alarm_view) {
			Log.e("TAG", "在AlarmView画面按下TOP键时，闹钟停止");
			AlarmView alarmView=(AlarmView) context;
			Log.e("TAG", "DEBUG 101");
			if(alarmView!=null){
				alarmView.stopAndRelaese();
			}else{
				Log.e("TAG", "alarmView is null");
			}
		}
		// The density bands match Footer's: only a density above 1.332 and up to 1.5 gives -12,
		// and all other bands give 0.
		float scale = context.getResources().getDisplayMetrics().density;
        Log.d(TAG, "scale:" + scale);
        
        int marginLeft0;
        if (scale <= 1.0) {
        	marginLeft0 = 0;
        } else if (1.0 < scale && scale <= 1.332) {
			marginLeft0 = 0;
        } else if (1.332 < scale && scale <= 1.5) {
        	marginLeft0 = -12;
        } else if (1.5 < scale && scale <= 2.0) {
			marginLeft0 = 0;
        } else {
        	marginLeft0 =0;
        }

       ViewGroup.MarginLayoutParams mlp00 = (ViewGroup.MarginLayoutParams) help.getLayoutParams();
       
       // Unlike Footer, the offset is added to the existing left margin: a layout margin of 20 px
       // becomes 8 px at density 1.5.
       mlp00.setMargins(mlp00.leftMargin   + marginLeft0,
                         mlp00.topMargin    + 0,
                         mlp00.rightMargin,
                         mlp00.bottomMargin);
       help.setLayoutParams(mlp00);

     
      ViewGroup.MarginLayoutParams mlp01 = (ViewGroup.MarginLayoutParams) line.getLayoutParams();
      mlp01.setMargins(mlp01.leftMargin   + marginLeft0,
                         mlp01.topMargin    + 0,
                         mlp01.rightMargin,
                         mlp01.bottomMargin);
      line.setLayoutParams(mlp01);
     
		
		return ;
	}
	/**
	 * Names the folder under the external storage root where shared images are saved.
	 */
	private static final String APPLICATION_NAME = "PATOM";
	/**
	 * Computed once, when the class loads, from the external storage directory at that moment.
	 */
	private static final String PATH = Environment
			.getExternalStorageDirectory().toString() + "/" + APPLICATION_NAME;
	private static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	
	/**
	 * The title and file name come from the current time to the second, so two shares within the
	 * same second produce the same name.
	 */
	public static Uri addImageAsApplication(ContentResolver cr, Bitmap bitmap) {
		// ファイル名に記録した日時を使うので形式を整える
		long dateTaken = System.currentTimeMillis();
		String filename = createName(dateTaken) + ".jpg";

		// Passes null JPEG bytes, so the bitmap branch is taken.
		return addImageAsApplication(cr, filename, dateTaken, PATH, filename,
				bitmap, null);
	}

	public static Uri addImageAsApplication(ContentResolver cr, String title,
			long dateTaken, String directory, String filename, Bitmap source,
			byte[] jpegData) {
		OutputStream outputStream = null;
		// The full path is stored in the MediaStore DATA column, so the new row points at the
		// written file.
		String filePath = directory + "/" + filename;
		try {
			File dir = new File(directory);
			if (!dir.exists()) {
				// ディレクトリがないと作成できない
				dir.mkdirs();
				Log.d("TAG", dir.toString() + " create");
			}
			File file = new File(directory, filename);
			// createNewFile returns false when the file already exists; then nothing is written,
			// but the row below is still inserted for that path.
			if (file.createNewFile()) {
				outputStream = new FileOutputStream(file);
				// A bitmap is compressed to JPEG at quality 75 on a 0 to 100 scale; otherwise
				// jpegData is written as is and must be non-null.
				if (source != null) {
					// 画像をビットマップから保存
					source.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
				} else {
					outputStream.write(jpegData);
				}
			}
		} catch (FileNotFoundException ex) {
			// Any failure to create or write the file returns null, and no MediaStore row is
			// added.
			return null;
		} catch (IOException ex) {
			return null;
		} finally {
			// Closing in finally runs on success and on failure; errors from close are ignored.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Throwable t) {
				}
			}
		}
		ContentValues values = new ContentValues(7);
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
		values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.ImageColumns.DATA, filePath);
		// Returns the new row's content Uri, or null if the provider does not insert it.
		return cr.insert(IMAGE_URI, values);
	}

	/** 保存時のファイル名に使う日時文字列を生成 */
	private static String createName(long dateTaken) {
		// Builds a date and time string with dots and an underscore as separators, used as the
		// title and, with ".jpg" added, as the file name.
		return DateFormat.format("yyyy-MM-dd_kk.mm.ss", dateTaken).toString();
	}

	/**
	 * Shows the global button, looked up through the activity given to the constructor.
	 */
	public void topButtonView(Context context) {
		ImageView top = (ImageView) ((Activity) c)
				.findViewById(R.id.ButtonGlobal);
		top.setVisibility(View.VISIBLE);
	}

	//*************************************************************************
	// Setupボタンを無効にする
	//*************************************************************************
	public void topButtonVisible(Context context, ImageView test) {
		// Hides the global button through the constructor's activity, the same as
		// topButtonInvisible; INVISIBLE keeps its layout space.
		ImageView top = (ImageView) ((Activity) c)
				.findViewById(R.id.ButtonGlobal);
		top.setVisibility(View.INVISIBLE);
	}

	//*************************************************************************
	// Setupボタンを無効にする
	//*************************************************************************
	public void topButtonInvisible(Context context, ImageView test) {
		// Hides the global button through the constructor's activity, keeping its layout space.
		ImageView top = (ImageView) ((Activity) c)
				.findViewById(R.id.ButtonGlobal);
		top.setVisibility(View.INVISIBLE);
	}
	
	//*************************************************************************
	//*************************************************************************
}
