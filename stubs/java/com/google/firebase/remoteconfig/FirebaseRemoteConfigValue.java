// Stand-in for Firebase Remote Config's value type: the members the app calls.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {

    String asString();
}
