package com.cydabex.speedmeter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.cydabex.speedmeter.common.LocationUpdateService;
import com.cydabex.speedmeter.common.QiblaDirectionConstants;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the phone's part for the app under Robolectric: grants the manifest's location
 * permissions, sets the GPS provider, creates LocationUpdateService and hands its binder to
 * bindService, starts the activity that the launcher intent names, and delivers fixes.
 */
public final class AppHost {

	public static LocationUpdateService locationService;

	private AppHost() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static LocationManager locationManager() {
		return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
	}

	public static SharedPreferences prefs() {
		return app().getSharedPreferences(QiblaDirectionConstants.LOCATOR_PREFERNCE_NAME, Context.MODE_PRIVATE);
	}

	public static void setGps(boolean enabled) {
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
		idle();
	}

	public static void prepare(boolean gpsOn) {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET);
		setGps(gpsOn);
	}

	@SuppressWarnings("unchecked")
	public static ActivityController<ContentContainerActivity> launch(boolean gpsOn) throws Exception {
		Application app = app();
		prepare(gpsOn);
		locationService = Robolectric.buildService(LocationUpdateService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, LocationUpdateService.class), locationService.onBind(null));
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class);
		ActivityController<ContentContainerActivity> controller = (ActivityController<ContentContainerActivity>)
				Robolectric.buildActivity(activity, launcher).setup();
		idle();
		return controller;
	}

	/** A fix from the GPS provider, delivered on the main looper. */
	public static void fix(double latitude, double longitude, float speed) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setSpeed(speed);
		location.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(location);
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper's clock run on, for animations and delayed posts. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Idles the main looper until done, for what the app's own threads post to it. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	public static void waitForText(final TextView view, final String text) throws Exception {
		waitFor(() -> text.contentEquals(view.getText()));
		Assert.assertEquals(text, view.getText().toString());
	}

	public static String dialogMessage(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.textview_message)).getText().toString();
	}

	public static String title(ContentContainerActivity activity) {
		return ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.textview_title))
				.getText().toString();
	}
}
