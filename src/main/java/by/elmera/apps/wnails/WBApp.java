/*
 * Application startup that plants a debug Timber tree and creates the analytics tracker and remote
 * palette config singletons.
 */
package by.elmera.apps.wnails;

import android.app.Application;

import by.elmera.apps.wnails.analytics.AnalyticsTracker;
import by.elmera.apps.wnails.analytics.PaletteConfig;

import timber.log.Timber;

public class WBApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new Timber.DebugTree());

        AnalyticsTracker.init(this);
        PaletteConfig.init();
    }
}
