/*
 * Launcher entry screen that immediately opens TopView with SCENE_ID 0 and then closes itself. It
 * creates a LifecycleHelper in onCreate, and the onPause, onResume and onDestroy callbacks each
 * pass on to it after calling the superclass.
 */
package jp.co.normetix.rezero.emilia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.a;
import android.util.Log;
import android.view.Window;

import com.pujia.LifecycleHelper;

/**
 * メイン　アクティビティ
 *
 */
public class MainActivity extends Activity
{
	private LifecycleHelper lifecycleHelper;

	/**
	 * (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The helper is assigned before anything else runs, because each lifecycle callback below
		// dereferences it.
		lifecycleHelper = new LifecycleHelper( this,
				StaticElement.DEBUG,
				a.b1);
		super.onCreate(savedInstanceState);

		// Hide Title Bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Log.d("MainActivity", "@@@@@ MainActivity Start @@@@@");
		Intent intent = new Intent();
		intent.setClassName(this.getPackageName(), this.getPackageName() + ".TopView");
		// SCENE_ID 0 marks a fresh launch, which is the only value for which TopView may switch to
		// the help screen.
		intent.putExtra("SCENE_ID", 0);
		startActivity(intent);
		// Finishing here keeps this empty screen off the back stack, so Back from TopView does not
		// return to it.
		finish();
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		lifecycleHelper.onDestroy();
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		lifecycleHelper.onPause();
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		lifecycleHelper.onResume();
	}

}
