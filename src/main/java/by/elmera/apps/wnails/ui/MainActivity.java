/*
 * Host activity that picks the first screen and switches fragments. onCreate starts an analytics
 * session unless consent was refused. It then loads the models and, after that, decides whether
 * the consent screen is needed, replacing the content with GDPRFragment or with CameraFragment
 * tagged "camera". As CameraNavigator it swaps in the camera. Back presses go first to the camera
 * fragment's child back stack.
 */
package by.elmera.apps.wnails.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import io.reactivex.disposables.Disposable;
import io.reactivex.Single;

import butterknife.ButterKnife;

import by.elmera.apps.wnails.R;
import by.elmera.apps.wnails.analytics.AppseeSession;
import by.elmera.apps.wnails.prefs.AppPreferences;
import by.elmera.apps.wnails.util.LocaleUtils;
import by.elmera.apps.wnails.network.GeoClient;
import by.elmera.apps.wnails.tf.TFInferenceInterface;
import by.elmera.apps.wnails.ui.camera.CameraFragment;

public class MainActivity extends BaseActivity implements CameraNavigator {

    /**
     * Subscription to the startup chain; it is disposed in onDestroy so the callback does not run
     * after the activity is gone.
     */
    private Disposable disposable;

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
            .andThen(checkGdprRequired())
            .subscribe(gdprRequired -> {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    if (gdprRequired) {
                        transaction.replace(R.id.content, GDPRFragment.newInstance());
                    } else {
                        transaction.replace(R.id.content, CameraFragment.newInstance(), "camera");
                    }
                    // commitAllowingStateLoss lets the replacement go through even if the result
                    // arrives after the activity saved its state.
                    transaction.commitAllowingStateLoss();
                });
    }

    /**
     * Emits true when the consent screen must be shown. Any stored decision yields false, and a
     * supported device country yields true. Otherwise the country code from the network decides,
     * and a network error yields true.
     */
    private Single<Boolean> checkGdprRequired() {
        final AppPreferences preferences = new AppPreferences(this);
        if (preferences.hasGdprDecision()) {
            return Single.just(false);
        }
        if (LocaleUtils.isCountrySupported(this)) {
            return Single.just(true);
        }
        return GeoClient.getInstance()
            .fetchCountryCode()
            .map(code -> LocaleUtils.hasLocaleMatching(code.getCode()))
            .doOnSuccess(gdprRequired -> {
                // A country without a matching locale is stored as acceptance, so later starts
                // take the first branch without a network call.
                if (!gdprRequired) {
                    preferences.setGdprAccepted(true);
                }
            })
            .onErrorReturn(t -> true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void showCamera() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, CameraFragment.newInstance(), "camera")
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Only the camera fragment is looked up, by the tag it was given when it was added.
        final String tag = "camera";

        FragmentManager fm = getSupportFragmentManager();
        Fragment topFragment = fm.findFragmentByTag(tag);
        if (topFragment != null) {
            // The camera screen's child back stack is popped first; the activity handles Back
            // itself only when that stack is empty.
            if (topFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                topFragment.getChildFragmentManager().popBackStack();
            } else {
                super.onBackPressed();
            }
        } else {
            // Without a camera fragment, for example on the consent screen with TermsFragment
            // open, the activity back stack is popped first.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                super.onBackPressed();
            }
        }
    }
}
