/*
 * Robolectric test of Animation: each call to run is followed by draining the main looper, and the
 * callback records every scale it gets while checking the center arrives with its fractions
 * dropped (300.7 becomes 300, 200.2 becomes 200).
 */
package ObdaRen.Library;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnimationTest {

	/**
	 * An animated zoom reaches its target in steps and then stops reporting.
	 */
	@Test
	public void zoomStepsToItsTargetAndStops() {
		final List<Float> scales = new ArrayList<Float>();
		Animation animation = new Animation(new Handler(Looper.getMainLooper()), 100, 50, 1);
		animation.setCallBack(new AnimationCallBack() {
			public void onTimer(int centerX, int centerY, float scale) {
				assertEquals(300, centerX);
				assertEquals(200, centerY);
				scales.add(scale);
			}
		});
		animation.setCenterInfo(300.7f, 200.2f);
		animation.setScaleInfo(1f, 2f);
		// Fifteen runs are more than the ten steps, so the count checked below shows the callback
		// stops reporting once the scale reaches 2.
		for (int i = 0; i < 15; i++) {
			animation.run();
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(10, scales.size());
		assertEquals(1.1f, scales.get(0), 1e-5);
		assertEquals(2f, scales.get(9), 1e-5);
	}
}
