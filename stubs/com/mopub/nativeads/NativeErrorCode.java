// Stand-in for MoPub's com.mopub.nativeads.NativeErrorCode: an empty unit id is an invalid request, an unknown one gets no fill.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_INVALID_REQUEST, NETWORK_NO_FILL
}
