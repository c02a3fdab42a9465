// Stand-in for the ad service's listener. The stand-in serves no ads, so it is never told of one.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}
}
