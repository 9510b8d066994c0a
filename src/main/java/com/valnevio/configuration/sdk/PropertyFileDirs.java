/*
 * Directories searched in this order by PropertiesLoader.loadFromDirectories; the first one
 * holding a properties file wins.
 */
package com.valnevio.configuration.sdk;

import android.os.Environment;

import java.io.File;

final class PropertyFileDirs {

    static final File[] dirs = {
            Environment.getRootDirectory(),
            new File("/system/media"),
            Environment.getExternalStorageDirectory(),
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
    };
}
