// Stand-in for the Appsee session-recording SDK (com.appsee), which no registry serves: it records
// nothing and logs each call.
package com.appsee;

import android.util.Log;

public final class Appsee {

    private Appsee() {
    }

    public static void start() {
        Log.i("Appsee", "session started");
    }

    public static void finishSession(boolean verifyBackground, boolean upload) {
        Log.i("Appsee", "session finished, upload " + upload);
    }
}
