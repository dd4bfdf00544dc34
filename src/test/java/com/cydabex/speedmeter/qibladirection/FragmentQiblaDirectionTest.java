package com.cydabex.speedmeter.qibladirection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cydabex.speedmeter.AppHost;
import com.cydabex.speedmeter.ContentContainerActivity;
import com.cydabex.speedmeter.R;
import com.cydabex.speedmeter.common.QiblaDirectionConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FragmentQiblaDirectionTest {

	static final double LAT = FragmentSpeedMeterTest.LAT, METRE = FragmentSpeedMeterTest.METRE;

	static double shown(TextView speedText) {
		return Double.parseDouble(speedText.getText().toString().replace(" KM/H", ""));
	}

	@Test
	public void speedComesFromTheDistanceBetweenPositionsOverTheTimeBetweenThem() throws Exception {
		ActivityController<ContentContainerActivity> controller = AppHost.launch(true);
		ContentContainerActivity activity = controller.get();
		Fragment screen = FragmentQiblaDirection.newInstance(activity);
		activity.addNewFragment(screen, QiblaDirectionConstants.FRAGMENT_TYPE_QIBLA_DRECTION);
		AppHost.idle();
		controller.pause().resume().pause().resume();
		View view = screen.getView();
		DirectionView needle = FragmentSpeedMeterTest.needle(view);
		final TextView speedText = (TextView) view.findViewById(R.id.textView_speed);
		FragmentSpeedMeterTest.fixes(3, LAT);
		view.findViewById(R.id.btn_start_timer).performClick();
		assertEquals("Stop", FragmentSpeedMeterTest.text(view, R.id.btn_start_timer));

		// 2.5 m in a little over a second is a little under 9 km/h
		long start = System.currentTimeMillis();
		Thread.sleep(1000);
		FragmentSpeedMeterTest.fixes(1, LAT + 2.5 * METRE);
		long elapsed = System.currentTimeMillis() - start;
		final double speed = (FragmentSpeedMeterTest.needleTarget(needle) - 250) / 1.1;
		assertTrue("speed " + speed, speed > 2.5 * 3600.0 / (elapsed + 200) && speed <= 2.5 * 3600.0 / 1000);
		assertEquals("2 M", FragmentSpeedMeterTest.text(view, R.id.tv_distance_timer));
		AppHost.waitFor(() -> shown(speedText) >= speed - 0.001);
		assertEquals(speed, shown(speedText), 0.1);

		view.findViewById(R.id.btn_start_timer).performClick();
		assertEquals("Start", FragmentSpeedMeterTest.text(view, R.id.btn_start_timer));
	}
}
