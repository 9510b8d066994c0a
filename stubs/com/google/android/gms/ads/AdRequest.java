// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest: no ad server is reached, so test devices change nothing.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
