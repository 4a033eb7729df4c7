package jp.co.normetix.rezero.emilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startOpensTopViewWithSceneZeroAndFinishes() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Intent next = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(TopView.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("SCENE_ID", -1));
		assertTrue(controller.get().isFinishing());
	}
}
