/*
 * Stand-in for AdMob's AdRequest. Ad services are not part of this project: the request carries
 * nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
