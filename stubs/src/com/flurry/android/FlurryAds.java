/* Stand-in for Flurry's FlurryAds: no ad network here, so no ad is ever placed; it logs
 * (tag "FlurryAds") the removal the app asks for. */
package com.flurry.android;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

public final class FlurryAds {

	private FlurryAds() {
	}

	/**
	 * Leaves the container untouched, while Flurry's removeAd takes the ad out of it.
	 */
	public static void removeAd(Context context, String adSpace, ViewGroup container) {
		Log.i("FlurryAds", "removeAd " + adSpace);
	}
}
