// Stand-in for the outside SDK's com.pujia.LifecycleHelper, which can't be had here. It does
// nothing but log the activity lifecycle that MainActivity forwards to it.
package com.pujia;

import android.app.Activity;
import android.support.v4.app.a;
import android.util.Log;

public class LifecycleHelper {

	private static final String TAG = "LifecycleHelper";

	private final Activity mActivity;
	private final boolean mDebug;

	public LifecycleHelper(Activity activity, boolean debug, a option) {
		mActivity = activity;
		mDebug = debug;
	}

	public void onPause() {
		if (mDebug) Log.d(TAG, "onPause " + mActivity.getLocalClassName());
	}

	public void onResume() {
		if (mDebug) Log.d(TAG, "onResume " + mActivity.getLocalClassName());
	}

	public void onDestroy() {
		if (mDebug) Log.d(TAG, "onDestroy " + mActivity.getLocalClassName());
	}
}
