package com.cydabex.speedmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydabex.speedmeter.qibladirection.DirectionView;
import com.cydabex.speedmeter.qibladirection.FragmentSpeedMeter;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentContainerActivityTest {

	@Test
	public void startsFromTheLauncherWithTheSpeedScreenAndBindsTheLocationService() throws Exception {
		ContentContainerActivity activity = AppHost.launch(true).get();

		TextView title = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.textview_title);
		assertEquals("SPEED METER", title.getText().toString());
		Fragment current = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(current instanceof FragmentSpeedMeter);
		View screen = current.getView();
		assertTrue(((ViewGroup) screen.findViewById(R.id.cantainer_layout)).getChildAt(0) instanceof DirectionView);
		assertEquals("Start", ((TextView) screen.findViewById(R.id.btn_start_timer)).getText().toString());
		assertTrue(screen.findViewById(R.id.imageView_gps).getAnimation() != null);
		assertTrue(((ViewGroup) activity.findViewById(R.id.ll_container)).getChildAt(0) instanceof AdView);
		assertTrue(((ViewGroup) activity.findViewById(R.id.ll_menu_contaienr)).getChildAt(0) instanceof AdView);
		assertEquals(1, shadowOf(AppHost.app()).getBoundServiceConnections().size());
	}
}
