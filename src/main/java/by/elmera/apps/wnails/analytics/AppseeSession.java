/*
 * Thin static wrappers that start and finish an Appsee recording session.
 */
package by.elmera.apps.wnails.analytics;

import com.appsee.Appsee;

public class AppseeSession {

    public static void start() {
        Appsee.start();
    }

    public static void finish() {
        Appsee.finishSession(false, false);
    }
}
