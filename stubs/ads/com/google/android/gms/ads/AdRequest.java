/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest (an ad service: not rebuilt here).
 * It carries nothing; only the members that the app calls are here.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
