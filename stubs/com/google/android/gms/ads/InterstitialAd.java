// Stand-in for the Google Mobile Ads SDK: serves a blank ad, closed at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private String adUnitId;
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Closes at once here; the real SDK calls onAdClosed only when the user dismisses the ad.
	 */
	public void show() {
		if (!loaded)
			return;
		Log.i("InterstitialAd", "show ad " + adUnitId);
		loaded = false;
		if (adListener != null)
			adListener.onAdClosed();
	}
}
