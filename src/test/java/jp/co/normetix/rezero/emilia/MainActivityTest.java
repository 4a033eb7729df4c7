/*
 * Checks that opening MainActivity starts TopView with a SCENE_ID extra of 0 and finishes
 * MainActivity; the -1 default makes a missing extra fail the second check.
 */
package jp.co.normetix.rezero.emilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class MainActivityTest extends AppTest {

	@Test
	public void startOpensTopViewWithSceneZeroAndFinishes() {
		MainActivity main = open(MainActivity.class);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(TopView.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("SCENE_ID", -1));
		assertTrue(main.isFinishing());
	}
}
