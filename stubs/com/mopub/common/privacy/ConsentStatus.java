// Stand-in for MoPub's com.mopub.common.privacy.ConsentStatus: the stand-in has no dialog a user could answer, so the status stays UNKNOWN.
package com.mopub.common.privacy;

public enum ConsentStatus {
    UNKNOWN
}
