// Stand-in for Firebase's InstanceIdResult (not served here): the token only.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
