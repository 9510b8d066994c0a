// Stand-in for MoPub's com.mopub.mobileads.MoPubErrorCode: a unit id that is not MoPub-shaped gets no fill.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
