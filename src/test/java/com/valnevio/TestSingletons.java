/*
 * Writes private static fields through reflection so each test can start from cleared SDK state.
 * set writes one static field. The reset methods use it on fields that are named as text, and
 * resetAdvertisingSdk also clears two fields of the AdvertisingConfiguration instance. A renamed
 * class or field therefore fails only at run time, with a reflection exception.
 */
package com.valnevio;

import com.mopub.common.MoPub;
import com.valnevio.advertising.sdk.AdvertisingSdk;
import com.valnevio.advertising.sdk.common.AdvertisingConfiguration;

import java.lang.reflect.Field;
import java.util.List;

/** The SDKs keep process-wide singletons; tests set them back as a new process has them. */
public final class TestSingletons {

    private TestSingletons() {
    }

    public static void set(Class<?> owner, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on owner itself, not inherited ones.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // The null target works only for static fields; setAccessible lets the call write private
        // or final-free fields.
        field.set(null, value);
    }

    public static void resetConfigurationSdk() throws Exception {
        // Each named class must declare a static field called "instance".
        for (String name : new String[]{"ValnevioConfigurationSdk", "ConfigStore", "Updater", "NetworkMonitor"}) {
            set(Class.forName("com.valnevio.configuration.sdk." + name), "instance", null);
        }
    }

    /** The ad SDK, MoPub and the ad networks as a new process meets them. */
    public static void resetAdvertisingSdk() throws Exception {
        set(AdvertisingSdk.class, "instance", null);
        set(MoPub.class, "initializing", false);
        set(MoPub.class, "personalInfoManager", null);
        // The networks field and the listener list are cleared on the object that getInstance
        // returns; that object itself is kept.
        AdvertisingConfiguration configuration = AdvertisingConfiguration.getInstance();
        Field networks = AdvertisingConfiguration.class.getDeclaredField("networks");
        networks.setAccessible(true);
        networks.set(configuration, null);
        Field listeners = AdvertisingConfiguration.class.getDeclaredField("initializationListeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(configuration)).clear();
    }
}
