/*
 * Stand-in for MoPub's com.mopub.common.privacy.PersonalInfoManager (GDPR consent). The consent
 * state is local: GDPR applies when the app's SharedPreferences "mopub_consent" hold
 * gdpr_applies=true (default false). There is no dialog UI: loading makes it ready, showing a
 * ready dialog logs it and answers true once; no user answer, so the status stays UNKNOWN.
 */
package com.mopub.common.privacy;

import android.content.Context;
import android.util.Log;

public class PersonalInfoManager {
    private final boolean gdprApplies;
    private boolean dialogReady;

    public PersonalInfoManager(Context context) {
        gdprApplies = context.getSharedPreferences("mopub_consent", Context.MODE_PRIVATE)
                .getBoolean("gdpr_applies", false);
    }

    public boolean canCollectPersonalInformation() {
        return !gdprApplies;
    }

    public Boolean gdprApplies() {
        return gdprApplies;
    }

    public ConsentStatus getPersonalInfoConsentStatus() {
        return ConsentStatus.UNKNOWN;
    }

    public boolean shouldShowConsentDialog() {
        return gdprApplies;
    }

    public void loadConsentDialog(ConsentDialogListener listener) {
        dialogReady = gdprApplies;
    }

    public boolean isConsentDialogReady() {
        return dialogReady;
    }

    /** True when a loaded dialog was shown (here: logged). */
    public boolean showConsentDialog() {
        if (!dialogReady) {
            return false;
        }
        dialogReady = false;
        Log.i("MoPub", "consent dialog shown");
        return true;
    }
}
