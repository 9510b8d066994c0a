// Stand-in for MoPub's com.mopub.common.privacy.ConsentDialogListener (only passed as null here).
package com.mopub.common.privacy;

public interface ConsentDialogListener {
}
