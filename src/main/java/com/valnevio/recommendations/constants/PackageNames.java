/*
 * Two package names held in a public static array that is not final.
 */
package com.valnevio.recommendations.constants;

public class PackageNames {
    public static String[] packages = {
            "com.google.android.apps",
            "com.google.android.gms"
    };
}
