// Stand-in for MoPub's com.mopub.nativeads.RequestParameters: the placeholder ad has no assets to ask for.
package com.mopub.nativeads;

import java.util.EnumSet;

public class RequestParameters {
    private RequestParameters() {
    }

    public enum NativeAdAsset {
        TITLE, TEXT, CALL_TO_ACTION_TEXT, MAIN_IMAGE, ICON_IMAGE
    }

    public static class Builder {
        public Builder desiredAssets(EnumSet<NativeAdAsset> assets) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
