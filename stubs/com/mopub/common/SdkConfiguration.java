// Stand-in for MoPub's com.mopub.common.SdkConfiguration: the unit id only names the app to MoPub's servers, which are not reached here.
package com.mopub.common;

public class SdkConfiguration {
    private SdkConfiguration() {
    }

    public static class Builder {
        public Builder(String adUnitId) {
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
