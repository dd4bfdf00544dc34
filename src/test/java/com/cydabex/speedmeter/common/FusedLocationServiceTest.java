package com.cydabex.speedmeter.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.cydabex.speedmeter.AppHost;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FusedLocationServiceTest.PhoneGeocoder.class)
public class FusedLocationServiceTest {

	/** The phone's geocoding service: every place here is in Karachi. */
	@Implements(Geocoder.class)
	public static class PhoneGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.US);
			address.setAddressLine(0, "Saddar");
			address.setAddressLine(1, "Karachi");
			address.setLocality("Karachi");
			address.setCountryName("Pakistan");
			return Collections.singletonList(address);
		}
	}

	static String latitude() {
		return AppHost.prefs().getString(QiblaDirectionConstants.DEVICE_LATITUDE_KEY, "");
	}

	static int broadcasts() {
		int count = 0;
		for (Intent intent : shadowOf(AppHost.app()).getBroadcastIntents()) {
			if (QiblaDirectionConstants.BROADCAST_ENTITY.equals(intent.getAction())) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void storesEachFixNamesItsPlaceFallsBackAfter20sAndStops() throws Exception {
		AppHost.prepare(true);
		FusedLocationService service = Robolectric.buildService(FusedLocationService.class).create()
				.startCommand(0, 1).get();

		AppHost.fix(24.86, 67.01, 0f);
		assertEquals("24.86", latitude());
		assertEquals("67.01", AppHost.prefs().getString(QiblaDirectionConstants.DEVICE_LONGITUDE_KEY, ""));
		assertEquals(1, broadcasts());
		AppHost.waitFor(() -> AppHost.prefs().contains(QiblaDirectionConstants.DEVICE_LOCATION_NAME));
		assertEquals("Karachi, Pakistan", AppHost.prefs().getString(QiblaDirectionConstants.DEVICE_LOCATION_NAME, ""));

		Location network = new Location(LocationManager.NETWORK_PROVIDER);
		network.setLatitude(24.9);
		network.setLongitude(67.1);
		network.setTime(System.currentTimeMillis() + 60_000);
		shadowOf(AppHost.locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
		AppHost.idleFor(19_000);
		assertEquals("24.86", latitude());
		AppHost.idleFor(1_000);
		assertEquals("24.9", latitude());
		assertEquals(2, broadcasts());

		service.stopAllUpdates();
		AppHost.fix(25.0, 67.2, 0f);
		assertEquals("24.9", latitude());

		assertEquals("LOCATION: Karachi, Pakistan", AppHost.title(AppHost.launch(true).get()));
	}
}
