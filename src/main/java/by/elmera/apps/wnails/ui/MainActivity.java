package by.elmera.apps.wnails.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import b.b.b.b_2;
import b.b.k;

import butterknife.ButterKnife;

import by.elmera.apps.wnails.R;
import by.elmera.apps.wnails.analytics.AppseeSession;
import by.elmera.apps.wnails.prefs.AppPreferences;
import by.elmera.apps.wnails.util.LocaleUtils;
import by.elmera.apps.wnails.network.GeoClient;
import by.elmera.apps.wnails.tf.TFInferenceInterface;
import by.elmera.apps.wnails.ui.camera.CameraFragment;

public class MainActivity extends BaseActivity implements CameraNavigator {

    private b_2 disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);

        AppPreferences preferences = AppPreferences.getInstance(this);

        /*
         * Start the session unless the user has declined.
         */
        if (!preferences.hasGdprDecision() || preferences.isGdprAccepted()) {
            AppseeSession.start();
        }

        /*
         * Check at which screen application should be opened.
         */
        disposable = TFInferenceInterface.load(this)
            .a(checkGdprRequired())
            .c(gdprRequired -> {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    if (gdprRequired) {
                        transaction.replace(R.id.content, GDPRFragment.newInstance());
                    } else {
                        transaction.replace(R.id.content, CameraFragment.newInstance(), "camera");
                    }
                    // The result can arrive after the activity saved its state, when a plain
                    // commit would throw IllegalStateException.
                    transaction.commitAllowingStateLoss();
                });
    }

    /**
     * An earlier decision skips the consent screen. A supported local country shows it. Otherwise
     * the decision depends on a country lookup.
     */
    private k<Boolean> checkGdprRequired() {
        final AppPreferences preferences = new AppPreferences(this);
        if (preferences.hasGdprDecision()) {
            return k.a(false);
        }
        if (LocaleUtils.isCountrySupported(this)) {
            return k.a(true);
        }
        return GeoClient.getInstance()
            .fetchCountryCode()
            .b(code -> LocaleUtils.hasLocaleMatching(code.getCode()))
            .b(gdprRequired -> {
                if (gdprRequired.booleanValue() == false) {
                    // A country that does not match is recorded as accepted consent.
                    preferences.setGdprAccepted(true);
                }
            })
            .c(t -> true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.a();
            disposable = null;
        }
    }

    @Override
    public void showCamera() {
        // The "camera" tag must match the one in onCreate; onBackPressed finds the fragment by it.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, CameraFragment.newInstance(), "camera")
                .commit();
    }

    @Override
    public void onBackPressed() {
        final String tag = "camera";

        FragmentManager fm = getSupportFragmentManager();
        Fragment topFragment = fm.findFragmentByTag(tag);
        if (topFragment != null) {
            // Back first unwinds the camera fragment's child stack, then the activity's own stack,
            // such as an opened terms page.
            if (topFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                topFragment.getChildFragmentManager().popBackStack();
            } else {
                super.onBackPressed();
            }
        } else {
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                super.onBackPressed();
            }
        }
    }
}
