// Stand-in for Firebase's FirebaseApp (not served here): only initializeApp, which has nothing to set up locally.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
