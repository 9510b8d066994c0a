// Stand-in for MoPub's com.mopub.nativeads.MoPubStaticNativeAdRenderer: the placeholder ad needs no renderer.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {
    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
