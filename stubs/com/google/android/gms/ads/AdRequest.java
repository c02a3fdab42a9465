// Stand-in for the ad service's ad request. It carries nothing: the stand-in serves no ads.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
