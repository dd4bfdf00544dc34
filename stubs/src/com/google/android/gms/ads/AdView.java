/* Stand-in for Google Mobile Ads' AdView: no ad network can be had here. A plain, empty
 * banner view that logs (tag "AdView") each call the app makes on it. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest adRequest) {
		Log.i("AdView", "loadAd " + adUnitId);
	}

	public void pause() {
		Log.i("AdView", "pause " + adUnitId);
	}

	public void resume() {
		Log.i("AdView", "resume " + adUnitId);
	}

	public void destroy() {
		Log.i("AdView", "destroy " + adUnitId);
	}
}
