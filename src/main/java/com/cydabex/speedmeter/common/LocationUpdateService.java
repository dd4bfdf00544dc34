package com.cydabex.speedmeter.common;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Listens to the network and GPS providers and stores latitude, longitude and speed in the locator
 * preferences. It broadcasts a status of "update", "connected" or "disconnected".
 */
public class LocationUpdateService extends Service implements LocationListener {

	// flag for GPS status
	boolean isGPSEnabled = false;

	// flag for network status
	boolean isNetworkEnabled = false;

	boolean canGetLocation = false;

	Location location; // location
	double latitude; // latitude
	double longitude; // longitude

	private LocationListener loctionListener;

	private SharedPreferences locatorPrefs;

	// The minimum distance to change Updates in meters
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;
	private static final long MIN_TIME_BW_UPDATES = 0;

	// Declaring a Location Manager
	protected LocationManager locationManager;

	private LocalGPSBinder mBinder;

	@Override
	public void onStart(Intent intent, int startId) {

	}

	@Override
	public void onCreate() {
		locatorPrefs = getSharedPreferences(
				QiblaDirectionConstants.LOCATOR_PREFERNCE_NAME, MODE_PRIVATE);
		mBinder = new LocalGPSBinder();
		// The service itself is the listener used for every registration and removal.
		loctionListener = this;
		getLocation();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	public class LocalGPSBinder extends Binder {
		public LocationUpdateService getService() {
			// Return this instance of the service so clients can call public
			// methods
			return LocationUpdateService.this;
		}
	}

	/** Sets up the location manager, reads which providers are enabled
	 and registers for location updates.
	 * **/
	public Location getLocation() {
		try {
			locationManager = (LocationManager) getSystemService(Service.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			criteria.setSpeedAccuracy(Criteria.ACCURACY_COARSE);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			criteria.setAltitudeRequired(true);
			criteria.setSpeedRequired(true);
			criteria.setCostAllowed(true);
			criteria.setBearingRequired(true);
			criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
			criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);
			criteria.setBearingAccuracy(Criteria.ACCURACY_LOW);
			criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);
			String provider = locationManager.getBestProvider(criteria, true);
			// Clears earlier registrations, so calling getLocation again does not register this
			// listener twice.
			locationManager.removeUpdates(this);

			// getting GPS status
			isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// getting network status
			isNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// Must run after the provider flags are read, since it registers only for the enabled
			// providers.
			loctionUpdate();

		} catch (Exception e) {

		}

		// Returns the location field, not a fix read in this call.
		return location;
	}

	/**
	 * Stop using GPS listener Calling this function will stop using GPS in your
	 * app
	 * */
	public void stopAllTrackers() {
		if (loctionListener != null) {
			// locationManager is set in getLocation, which onCreate calls.
			locationManager.removeUpdates(loctionListener);
		}
	}

	/**
	 * Stops the current updates and, when the network provider is enabled,
	 * listens to network updates only.
	 * */
	public void stopUsingGPS() {
		try {
			if (loctionListener != null) {
				locationManager.removeUpdates(loctionListener);
				// This flag reflects the provider state at the last getLocation call, not the
				// current state.
				if (isNetworkEnabled) {
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER,
							MIN_TIME_BW_UPDATES,
							MIN_DISTANCE_CHANGE_FOR_UPDATES, loctionListener);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Registers for updates from the enabled network and GPS providers.
	 * */
	public void loctionUpdate() {
		try {
			// First get location from Network Provider
			if (isGPSEnabled || isNetworkEnabled) {
				if (isNetworkEnabled) {
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER,
							MIN_TIME_BW_UPDATES,
							MIN_DISTANCE_CHANGE_FOR_UPDATES, loctionListener);
				}
				// get the location by gps
				if (isGPSEnabled) {
					if (location == null) {
						locationManager.requestLocationUpdates(
								LocationManager.GPS_PROVIDER,
								MIN_TIME_BW_UPDATES,
								MIN_DISTANCE_CHANGE_FOR_UPDATES, loctionListener);
					}
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Function to get latitude
	 * */
	public double getLatitude() {
		// Without a location, this returns the last value from onLocationChanged, or 0.0 before
		// any fix.
		if (location != null) {
			latitude = location.getLatitude();
		}

		// return latitude
		return latitude;
	}

	/**
	 * Function to get longitude
	 * */
	public double getLongitude() {
		if (location != null) {
			longitude = location.getLongitude();
		}

		// return longitude
		return longitude;
	}

	/**
	 * Returns true once a location has been received
	 * 
	 * @return boolean
	 * */
	public boolean canGetLocation() {
		if (canGetLocation) {
			return true;
		} else
			return false;

	}

	@Override
	public void onLocationChanged(Location speedlocation) {
		if (speedlocation != null) {
			latitude = speedlocation.getLatitude();
			longitude = speedlocation.getLongitude();
			canGetLocation = true;
			try {

				locatorPrefs.edit()
						.putString(
								QiblaDirectionConstants.DEVICE_LATITUDE_KEY,
								String.valueOf(latitude)).commit();
				locatorPrefs.edit()
						.putString(
								QiblaDirectionConstants.DEVICE_LONGITUDE_KEY,
								String.valueOf(longitude)).commit();
				// Speed is in metres per second, and 0 when the fix carries no speed.
				locatorPrefs
						.edit()
						.putFloat(QiblaDirectionConstants.DEVICE_SPEED,
								speedlocation.getSpeed()).commit();
				sendBroadcast("update");

			} catch (Exception e) {

			}
		}
	}

	private void sendBroadcast(String status) {

		try {
			Intent broadCastIntent = new Intent(
					QiblaDirectionConstants.BROADCAST_ENTITY);
			broadCastIntent.putExtra("status", status);
			sendBroadcast(broadCastIntent);
		} catch (Exception e) {

		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		this.sendBroadcast("disconnected");

	}

	@Override
	public void onProviderEnabled(String provider) {
		this.sendBroadcast("connected");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

		// Provider status changes are ignored.
		switch (status) {
		default:
			break;
		}

	}

}
