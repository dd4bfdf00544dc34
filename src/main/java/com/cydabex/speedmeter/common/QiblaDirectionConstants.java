/*
 * Holds the shared preferences file name and keys, plus other string and int constants shared by
 * the location and report dialogs.
 */
package com.cydabex.speedmeter.common;

public class QiblaDirectionConstants {
	public static final String LOCATOR_PREFERNCE_NAME = "locator_preferences";
	/**
	 * This key is not final, so assigning it elsewhere would change the key both dialogs read and
	 * write.
	 */
	public static String DEVICE_LATITUDE_KEY = "device_laticude";
	public static final String DEVICE_LONGITUDE_KEY = "device_longitude";
	public static final String DEVICE_LOCATION_NAME = "location_name";

	public static final String BROADCAST_ENTITY = "locator_location_changed";
	public static final String IS_DISTANCE_CAL_RUNNING = "distance_cal_running";
	public static final String DISTANCE_CALCUATED = "distance_calculated";
	public static final String DEVICE_SPEED = "speed";

	public static final int FRAGMENT_TYPE_QIBLA_DRECTION = 0;
}
