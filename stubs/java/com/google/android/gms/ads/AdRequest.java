// Stand-in for Google AdMob (com.google.android.gms.ads), an ad service that is not rebuilt here: no ad is fetched.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
