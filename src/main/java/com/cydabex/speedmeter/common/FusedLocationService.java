/*
 * Runs a service that connects a Play Services LocationClient on creation, asks for balanced-power
 * location updates once connected, and arms a one-shot 20-second handler timeout that falls back
 * to the freshest cached fix. Each non-null fix, live or fallback, goes through
 * sendLatestLocationBroadcast, which stores latitude and longitude as strings in private
 * preferences, starts a reverse-geocoding task and sends a broadcast. The geocoder task reads the
 * latitude and longitude fields that this method has just set. Bound clients reach the instance
 * through the binder and can call stopAllUpdates to cancel the timeout, the updates and the
 * connection.
 */
package com.cydabex.speedmeter.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.io.IOException;
import java.util.List;

public class FusedLocationService extends Service implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

	private static final long MIN_TIME_BW_UPDATES = 0;
	/**
	 * Interval and fastest interval of 0 ask for fixes as often as the provider can deliver them;
	 * this one request object is shared by every instance.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(MIN_TIME_BW_UPDATES).setFastestInterval(0)
			.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

	/**
	 * Held only while onLocationChanged logs, stores and broadcasts a fix.
	 */
	private final Object locking = new Object();
	private LocationClient mLocationClient;
	private Handler handler;
	private Runnable onFusedLocationProviderTimeout;
	/**
	 * Creation time in milliseconds, used only for the elapsed-time figures in log messages.
	 */
	private Long now;

	private SharedPreferences ibadaPrefs;

	private double latitude;
	private double longitude;

	private LocalNetworkBinder mBinder;

	public FusedLocationService() {
		// The Handler binds to the looper of the thread that constructs the service, so the
		// timeout runnable runs on that thread.
		handler = new Handler();// timeout handler
		mBinder = new LocalNetworkBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		ibadaPrefs = getSharedPreferences(
				QiblaDirectionConstants.LOCATOR_PREFERNCE_NAME, MODE_PRIVATE);
		now = System.currentTimeMillis();
		// The service is its own connection and failure callback, so updates and the timeout start
		// only when onConnected runs.
		mLocationClient = new LocationClient(this, this, this);
		mLocationClient.connect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.e("FusedLocationService",
				"Fused Location Provider got connected successfully");
		mLocationClient.requestLocationUpdates(REQUEST, this);

		// On timeout, fall back to the best last known location
		onFusedLocationProviderTimeout = new Runnable() {
			public void run() {
				Log.e("FusedLocationService", "location Timeout");
				Location lastBestLocation = getLastBestStaleLocation();
				sendLatestLocationBroadcast(lastBestLocation);
				if (lastBestLocation != null) {
					Log.e("FusedLocationService", "Last best location returned [" + lastBestLocation.getLatitude() + "," + lastBestLocation.getLongitude() + "] in " + (System.currentTimeMillis() - now) + " ms");
				}
			}
		};
		// The timeout fires 20 seconds after connecting even if live fixes have arrived, unless
		// stopAllUpdates removes it first; a non-null fallback then overwrites the stored
		// coordinates.
		handler.postDelayed(onFusedLocationProviderTimeout, 20 * 1000L); // 20 seconds

	}

	@Override
	public void onDisconnected() {
		Log.e("FusedLocationService",
				"Fused Location Provider got disconnected successfully");
		stopSelf();
	}

	@Override
	public void onLocationChanged(Location location) {
		synchronized (locking) {
			Log.e("FusedLocationService",
					"Location received successfully [" + location.getLatitude()
							+ "," + location.getLongitude() + "] in "
							+ (System.currentTimeMillis() - now) + " ms");
			sendLatestLocationBroadcast(location);
		}

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.e("FusedLocationService",
				"Error connecting to Fused Location Provider");
	}

	/**
	 * Stores the given location in the preferences and broadcasts the change.
	 * **/
	private void sendLatestLocationBroadcast(Location location) {
		if (location != null) {
			try {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				// Each commit is a separate synchronous write, so a reader between the two can see
				// the new latitude with the previous longitude.
				ibadaPrefs.edit()
						.putString(
								QiblaDirectionConstants.DEVICE_LATITUDE_KEY,
								String.valueOf(latitude)).commit();
				ibadaPrefs.edit()
						.putString(
								QiblaDirectionConstants.DEVICE_LONGITUDE_KEY,
								String.valueOf(longitude)).commit();
				// The geocoder runs in the background, so the broadcast usually goes out before
				// the location name for these coordinates is stored.
				new GeocoderTask().execute();
				sendBroadcast();

			} catch (Exception e) {

			}
		}
	}

	/**
	 * Obtain the best stale location between GPS and Network last known
	 * locations as well as LocationClient.
	 */
	public Location getLastBestStaleLocation() {
		Location locGPS = null;
		try {
			LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Location location = mLocationClient.getLastLocation();
			locGPS = mLocationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Location locNet = mLocationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			long GPSLocationTime = 0;
			if (null != locGPS) {
				GPSLocationTime = locGPS.getTime();
			}

			long NetLocationTime = 0;
			if (null != locNet) {
				NetLocationTime = locNet.getTime();
			}
			// Network wins ties: GPS at 5000 ms and network at 3000 ms gives 2000 and GPS is kept,
			// while equal times, or both fixes missing (0 - 0), select the network fix, which may
			// be null.
			if (GPSLocationTime - NetLocationTime <= 0) {
				locGPS = locNet;
			}

			// The client's fix replaces the system fix only if it is newer, and it is ignored when
			// neither system provider has a cached fix.
			if (locGPS != null && location != null) {
				if (locGPS.getTime() < location.getTime()) {
					locGPS = location;
				}
			}
		} catch (Exception e) {
			locGPS = null;
		}
		return locGPS;
	}

	// ===========Binding Section============================
	public class LocalNetworkBinder extends Binder {
		public FusedLocationService getService() {
			// Return this instance of the service so clients can call public
			// methods
			return FusedLocationService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private void sendBroadcast() {
		try {
			Intent broadCastIntent = new Intent(
					QiblaDirectionConstants.BROADCAST_ENTITY);
			sendBroadcast(broadCastIntent);
		} catch (Exception e) {
			
		}
	}
	
	public void stopAllUpdates(){
		try{
			// Removing the pending fallback stops it from writing preferences and broadcasting
			// after updates are stopped.
			handler.removeCallbacks(onFusedLocationProviderTimeout);
			if(mLocationClient.isConnected()){
				mLocationClient.removeLocationUpdates(this);
			}
			if (mLocationClient.isConnected()) {
				mLocationClient.disconnect();
			}
		}
		catch(Exception e){
			
		}
	}

	private class GeocoderTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... locationName) {
			// Creating an instance of Geocoder class
			Geocoder geocoder = new Geocoder(getBaseContext());
			List<Address> addresses = null;
			String addresse = "";

			try {
				// Getting one address for the current coordinates
				addresses = geocoder.getFromLocation(latitude, longitude, 1);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				// When getMaxAddressLineIndex is 0 or less, the locality is left out and the
				// result starts with ", " followed by the country name.
				addresse = String
						.format("%s, %s",
								address.getMaxAddressLineIndex() > 0 ? address
										.getLocality() : "", address
										.getCountryName());
			}

			return addresse;
		}

		@Override
		protected void onPostExecute(String addresse) {
			try {
				// Blank results skip the write, so the previously stored location name is kept.
				if (addresse != null && !addresse.trim().equals("")) {
					ibadaPrefs.edit()
							.putString(
									QiblaDirectionConstants.DEVICE_LOCATION_NAME,
									addresse).commit();
				}
			} catch (Exception e) {

			}
		}
	}
}
