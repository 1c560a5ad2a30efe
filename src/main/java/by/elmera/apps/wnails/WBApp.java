package by.elmera.apps.wnails;

import android.app.Application;

import by.elmera.apps.wnails.analytics.AnalyticsTracker;
import by.elmera.apps.wnails.analytics.PaletteConfig;

import f.a.a_2;

/**
 * Runs once per process, so both singletons exist before any activity asks for them.
 */
public class WBApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        a_2.a(new a_2.a_3());

        AnalyticsTracker.init(this);
        PaletteConfig.init();
    }
}
