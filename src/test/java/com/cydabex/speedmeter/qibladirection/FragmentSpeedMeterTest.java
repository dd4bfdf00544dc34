package com.cydabex.speedmeter.qibladirection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydabex.speedmeter.AppHost;
import com.cydabex.speedmeter.ContentContainerActivity;
import com.cydabex.speedmeter.R;
import com.cydabex.speedmeter.common.DialogCommon;
import com.cydabex.speedmeter.common.QiblaDirectionConstants;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FragmentSpeedMeterTest {

	static final double LAT = 24.86, LNG = 67.01;
	// a metre of latitude here, by the distance the app itself measures
	static final double METRE;
	static {
		float[] results = new float[1];
		Location.distanceBetween(LAT, LNG, LAT + 0.01, LNG, results);
		METRE = 0.01 / results[0];
	}

	static View speedScreen(ContentContainerActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void fixes(int count, double latitude) {
		for (int i = 0; i < count; i++) {
			AppHost.fix(latitude, LNG, 0f);
		}
	}

	static DirectionView needle(View screen) {
		return (DirectionView) ((ViewGroup) screen.findViewById(R.id.cantainer_layout)).getChildAt(0);
	}

	/** The angle the needle is turning to. */
	static float needleTarget(DirectionView needle) throws Exception {
		Field direction = DirectionView.class.getDeclaredField("direction");
		direction.setAccessible(true);
		return direction.getFloat(needle);
	}

	@Test
	public void liveSpeedShowsKmPerHourAndTurnsTheNeedleFromTheFifthUpdate() throws Exception {
		ActivityController<ContentContainerActivity> controller = AppHost.launch(true);
		controller.pause().resume().pause().resume();
		View screen = speedScreen(controller.get());
		final DirectionView needle = needle(screen);
		for (int i = 0; i < 4; i++) {
			AppHost.fix(LAT, LNG, 1f);
		}
		assertEquals(String.valueOf(LAT), AppHost.prefs().getString(QiblaDirectionConstants.DEVICE_LATITUDE_KEY, ""));
		assertEquals(1f, AppHost.prefs().getFloat(QiblaDirectionConstants.DEVICE_SPEED, 0f), 0f);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.textView_working).getVisibility());
		assertEquals(250f, needle.oldDirection, 0f);

		AppHost.fix(LAT, LNG, 1f);
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.textView_working).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.progressBar_updating_location).getVisibility());
		AppHost.waitForText((TextView) screen.findViewById(R.id.textView_speed), "03.60 KM/H");
		assertEquals(253.96f, needleTarget(needle), 0.001f);
		AppHost.waitFor(() -> needle.oldDirection == 254f);
		assertEquals(254f, needle.oldDirection, 0f);

		// 60 m/s is 216 km/h: 250 + 237.6 degrees is held at 470
		AppHost.fix(LAT, LNG, 60f);
		assertEquals(470f, needleTarget(needle), 0f);

		// a fix south of the equator is a known location too
		AppHost.fix(-LAT, LNG, 0f);
		assertTrue(AppHost.locationService.canGetLocation());
	}

	@Test
	public void tripAddsEachSegmentOver300mAndShowsMetresThenKilometres() throws Exception {
		View screen = speedScreen(AppHost.launch(true).get());
		fixes(5, LAT);
		screen.findViewById(R.id.btn_start_timer).performClick();
		assertEquals("Stop", text(screen, R.id.btn_start_timer));

		fixes(1, LAT + 400.5 * METRE);
		assertEquals("400 M", text(screen, R.id.tv_distance_timer));
		fixes(1, LAT + 410.5 * METRE);
		assertEquals("410 M", text(screen, R.id.tv_distance_timer));
		fixes(1, LAT + 1100.5 * METRE);
		assertEquals("01.10 KM", text(screen, R.id.tv_distance_timer));

		screen.findViewById(R.id.btn_start_timer).performClick();
		assertEquals("Start", text(screen, R.id.btn_start_timer));
		fixes(1, LAT + 1200.5 * METRE);
		assertEquals("01.10 KM", text(screen, R.id.tv_distance_timer));

		screen.findViewById(R.id.btn_reset_timer).performClick();
		assertEquals("0 M", text(screen, R.id.tv_distance_timer));
		fixes(1, LAT);
		screen.findViewById(R.id.btn_start_timer).performClick();
		fixes(1, LAT + 50.5 * METRE);
		assertEquals("50 M", text(screen, R.id.tv_distance_timer));
	}

	@Test
	public void runningTripIsRestoredWhenTheScreenIsMadeAgain() throws Exception {
		ActivityController<ContentContainerActivity> controller = AppHost.launch(true);
		View screen = speedScreen(controller.get());
		fixes(5, LAT);
		screen.findViewById(R.id.btn_start_timer).performClick();
		fixes(1, LAT + 400.5 * METRE);
		fixes(1, LAT + 410.5 * METRE);
		controller.pause().stop().destroy();

		controller = AppHost.launch(true);
		screen = speedScreen(controller.get());
		assertEquals("Stop", text(screen, R.id.btn_start_timer));
		fixes(4, LAT + 410.5 * METRE);
		fixes(1, LAT + 415.5 * METRE);
		assertEquals("415 M", text(screen, R.id.tv_distance_timer));

		// a stopped trip stays stopped
		screen.findViewById(R.id.btn_start_timer).performClick();
		controller.pause().stop().destroy();
		screen = speedScreen(AppHost.launch(true).get());
		assertEquals("Start", text(screen, R.id.btn_start_timer));
	}

	@Test
	public void gpsStatusUpdatesTheWaitTextAndWarnsWhenGpsGoesOff() throws Exception {
		ContentContainerActivity activity = AppHost.launch(true).pause().resume().get();
		View screen = speedScreen(activity);
		assertEquals("Wait GPS \nWorking", text(screen, R.id.textView_working));

		AppHost.setGps(false);
		assertEquals("TURN ON GPS", text(screen, R.id.textView_working));
		assertEquals(View.GONE, screen.findViewById(R.id.progressBar_updating_location).getVisibility());
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice instanceof DialogCommon && notice.isShowing());
		assertEquals("Please turn on gps to get update from speed meter.", AppHost.dialogMessage(notice));

		AppHost.setGps(true);
		assertEquals("Wait GPS \nWorking", text(screen, R.id.textView_working));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.progressBar_updating_location).getVisibility());

		// GPS goes off unheard; a status check finds it and the activity asks for the settings
		AppHost.locationService.stopAllTrackers();
		AppHost.setGps(false);
		assertEquals("Wait GPS \nWorking", text(screen, R.id.textView_working));
		activity.sendBroadcast(new Intent(QiblaDirectionConstants.BROADCAST_ENTITY).putExtra("status", "check_status"));
		AppHost.idle();
		assertEquals("TURN ON GPS", text(screen, R.id.textView_working));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert != null && alert.isShowing());
		// each once, though the screen was resumed twice: the first-start notice at start and at
		// resume, the GPS notice, and the status check's first-start notice and settings alert
		assertEquals(5, ShadowDialog.getShownDialogs().size());
	}
}
