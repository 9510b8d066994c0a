package com.valnevio;

import java.lang.reflect.Field;

/** The SDKs keep process-wide singletons; tests set them back as a new process has them. */
public final class TestSingletons {

    private TestSingletons() {
    }

    public static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static void resetConfigurationSdk() throws Exception {
        for (String name : new String[]{"ValnevioConfigurationSdk", "ConfigStore", "Updater", "NetworkMonitor"}) {
            set(Class.forName("com.valnevio.configuration.sdk." + name), "instance", null);
        }
    }
}
