/*
 * Reads af.properties into java.util.Properties, either from the app's assets or from the first
 * directory in PropertyFileDirs holding af.properties or .af.properties. Asset read failures are
 * reported through SdkUtils.throwOnMainThread and yield null.
 */
package com.valnevio.configuration.sdk;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

class PropertiesLoader {

    static Properties loadFromAssets(Context context) {
        Properties properties = new Properties();

        // The stream is closed by try-with-resources; an empty asset file yields empty Properties
        // rather than null.
        try (InputStream is = context.getAssets().open("af.properties")) {
            if (is != null) {
                properties.load(is);
            }
            return properties;
        } catch (FileNotFoundException f) {
            SdkUtils.throwOnMainThread("Nimbus Configuration SDK is not configured."
                    + " Please specify properties file af.properties in assets folder.");
        } catch (Exception e) {
            e.printStackTrace();
            SdkUtils.throwOnMainThread("Nimbus Configuration SDK unable to read af.properties in assets folder.");
        }

        return null;
    }

    static Properties loadFromDirectories() {
        Properties properties = null;
        // Within each directory af.properties is checked before .af.properties. The search stops
        // at the first existing file even if loading it fails, so an unreadable file in the root
        // directory returns null despite a valid file in a later directory.
        for (File dir : PropertyFileDirs.dirs) {
            File propertyFile = new File(dir, "af.properties");
            if(propertyFile.exists()) {
                properties = loadFile(propertyFile);
                break;
            }

            propertyFile = new File(dir, ".af.properties");
            if(propertyFile.exists()) {
                properties = loadFile(propertyFile);
                break;
            }
        }
        return properties;
    }

    /**
     * Returns null on any failure, so partly loaded values are never returned.
     */
    private static Properties loadFile(File file) {
        Properties properties = new Properties();
        boolean success = false;

        InputStream is = null;
        try {
            is = new FileInputStream(file);
            properties.load(is);
            success = true;
        } catch (FileNotFoundException f) {
            Log.w("Nimbus Config Sdk", "Unable to access file " + file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("Nimbus Config Sdk", "Unable to read file " + file.getAbsolutePath());
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException io) {
                }
            }
        }

        return success ? properties : null;
    }
}
