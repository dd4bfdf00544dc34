package com.cydabex.speedmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydabex.speedmeter.common.DialogCommon;
import com.cydabex.speedmeter.common.QiblaDirectionConstants;
import com.cydabex.speedmeter.qibladirection.DirectionView;
import com.cydabex.speedmeter.qibladirection.FragmentSpeedMeter;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ContentContainerActivityTest {

	@Test
	public void startsFromTheLauncherWithTheSpeedScreenAndBindsTheLocationService() throws Exception {
		ContentContainerActivity activity = AppHost.launch(true).get();

		assertEquals("SPEED METER", AppHost.title(activity));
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

	@Test
	public void firstStartNoticeShowsOnlyWithoutAStoredLatitude() throws Exception {
		AppHost.launch(true);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice instanceof DialogCommon && notice.isShowing());
		assertEquals("Please wait for a while, your location is being updated.", AppHost.dialogMessage(notice));
		notice.findViewById(R.id.textview_popup_ok).performClick();
		assertFalse(notice.isShowing());

		ShadowDialog.reset();
		AppHost.prefs().edit().putString(QiblaDirectionConstants.DEVICE_LATITUDE_KEY, "24.86").commit();
		AppHost.launch(true);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void gpsOffAtStartAsksToOpenTheLocationSettings() throws Exception {
		ContentContainerActivity activity = AppHost.launch(false).get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.gps_setting_text), shadowOf(alert).getMessage().toString());
		assertEquals("TURN ON GPS", ((TextView) activity.findViewById(R.id.textView_working)).getText().toString());
		assertEquals(0, shadowOf(AppHost.app()).getBoundServiceConnections().size());

		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		activity.showSettingsAlert();
		alert = ShadowAlertDialog.getLatestAlertDialog();
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertFalse(alert.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Runs the frames of the drawer's slide, as the screen's drawing would. */
	private static void slide(DrawerLayout drawer) {
		for (int i = 0; i < 20; i++) {
			AppHost.idleFor(50);
			drawer.computeScroll();
		}
	}

	@Test
	public void drawerHomeShowsTheSpeedScreenAndExitStopsTheService() throws Exception {
		ContentContainerActivity activity = AppHost.launch(true).get();
		Fragment speedScreen = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		drawer.openDrawer(GravityCompat.START);
		slide(drawer);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));

		activity.findViewById(R.id.radio_qibla_direction).performClick();
		slide(drawer);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		assertSame(speedScreen, activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
		assertTrue(speedScreen.isVisible());

		assertTrue(shadowOf(AppHost.locationManager()).getLocationUpdateListeners().contains(AppHost.locationService));
		activity.findViewById(R.id.btn_exit).performClick();
		assertTrue(activity.isFinishing());
		assertFalse(shadowOf(AppHost.locationManager()).getLocationUpdateListeners().contains(AppHost.locationService));
		assertEquals(1, shadowOf(AppHost.app()).getUnboundServiceConnections().size());
	}

	@Test
	public void addedScreenBecomesCurrentAndRemovingItShowsTheOneBelow() throws Exception {
		ContentContainerActivity activity = AppHost.launch(true).get();
		Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		View header = activity.getSupportActionBar().getCustomView();

		Fragment added = FragmentSpeedMeter.newInstance(activity);
		activity.addNewFragment(added, QiblaDirectionConstants.FRAGMENT_TYPE_QIBLA_DRECTION);
		AppHost.idle();
		assertSame(added, activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildCount());

		activity.removeFragment(added, QiblaDirectionConstants.FRAGMENT_TYPE_QIBLA_DRECTION);
		AppHost.idle();
		assertFalse(added.isAdded());
		assertSame(home, activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
		assertTrue(home.isVisible());
		assertNotSame(header, activity.getSupportActionBar().getCustomView());
		assertEquals("SPEED METER", AppHost.title(activity));
	}

	@Test
	public void bannersAndAnalyticsFollowTheLifecycle() throws Exception {
		ActivityController<ContentContainerActivity> controller = AppHost.launch(true);
		controller.pause().stop().destroy();

		assertEquals("[loadAd banner-stand-in, loadAd menu-banner-stand-in, resume banner-stand-in, "
				+ "pause banner-stand-in, pause menu-banner-stand-in, destroy banner-stand-in, destroy menu-banner-stand-in]",
				messages("AdView").toString());
		assertEquals("[onStartSession flurry-stand-in, onEndSession]", messages("FlurryAgent").toString());
		assertEquals("[removeAd SpeedMeterFlurryBanner]", messages("FlurryAds").toString());
	}

	private static List<String> messages(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}
}
