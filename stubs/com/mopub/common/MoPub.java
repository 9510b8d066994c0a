// Stand-in for the MoPub SDK entry point (com.mopub.common.MoPub): no network; initialisation posts its callback on the main thread.
package com.mopub.common;

import android.content.Context;

import com.mopub.common.privacy.PersonalInfoManager;
import com.valnevio.standin.StandInAds;

public class MoPub {
    private static boolean initializing;
    private static PersonalInfoManager personalInfoManager;

    public static boolean isSdkInitialized() {
        return personalInfoManager != null;
    }

    /** Repeat calls are ignored; may be called off the main thread. */
    public static synchronized void initializeSdk(final Context context, SdkConfiguration sdkConfiguration,
                                                  final SdkInitializationListener listener) {
        if (initializing) {
            return;
        }
        initializing = true;
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                personalInfoManager = new PersonalInfoManager(context);
                listener.onInitializationFinished();
            }
        });
    }

    /** Null before initialisation has finished. */
    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }
}
