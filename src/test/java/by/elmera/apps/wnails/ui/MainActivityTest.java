/*
 * Starts the app through Robolectric and checks which first screen MainActivity routes to, with a
 * local HTTP server answering the country lookup. The server starts once per class, and its URL
 * reaches the app through the wnails.geo.url system property before any activity exists. Each test
 * sets the static answer before starting the app, and the dispatcher returns it. start is public
 * because the other screen tests reuse it to get a running activity.
 */
package by.elmera.apps.wnails.ui;

import static by.elmera.apps.wnails.TestSupport.assumeTensorFlowNatives;
import static by.elmera.apps.wnails.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.util.Log;

import by.elmera.apps.wnails.R;
import by.elmera.apps.wnails.TestSupport;
import by.elmera.apps.wnails.prefs.AppPreferences;
import by.elmera.apps.wnails.ui.camera.CameraFragment;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The start: WBApp, then MainActivity routing to the consent or the camera screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The geo service, on this machine; each test sets its answer. */
    private static final MockWebServer geo = new MockWebServer();
    /**
     * volatile because the test thread writes it while the server's dispatcher reads it on its own
     * thread.
     */
    private static volatile MockResponse answer;

    @BeforeClass
    public static void startGeoService() throws Exception {
        // Checked before the server starts, so when the check fails no server is started.
        assumeTensorFlowNatives();
        geo.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer;
            }
        });
        geo.start();
        // The server's root URL, handed to the app as a system property.
        System.setProperty("wnails.geo.url", geo.url("/").toString());
    }

    @AfterClass
    public static void stopGeoService() throws Exception {
        geo.shutdown();
    }

    /** Starts the app as Android does and waits for its first screen. */
    public static MainActivity start() {
        // setup() takes the activity through create, start and resume. The first fragment can be
        // added after that, so the helper polls until R.id.content holds one.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) != null);
        return activity;
    }

    private static Fragment firstScreen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static AppPreferences preferences() {
        return AppPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    private static boolean logged(String tag, String text) {
        // True when any message Robolectric captured for the tag during this test contains the
        // text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void anEarlierDecisionOpensTheCameraAndADeclineKeepsAppseeOff() {
        // Any stored decision, even a refusal, sends the app straight to the camera screen.
        preferences().setGdprAccepted(false);

        MainActivity activity = start();

        assertTrue(firstScreen(activity) instanceof CameraFragment);
        assertFalse(logged("Appsee", "session started"));
        assertTrue(logged("Appsee", "session finished"));
        assertTrue(TestSupport.loggedEvent(msg -> msg.contains("ONBOARDING_screen_begin")));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aLocalCountryInTheListOpensTheConsentScreen() {
        // Read before start: an unchanged count afterwards shows that the German locale alone
        // decided, with no lookup.
        int lookups = geo.getRequestCount();

        assertTrue(firstScreen(start()) instanceof GDPRFragment);
        assertTrue(logged("Appsee", "session started"));
        assertEquals(lookups, geo.getRequestCount());
    }

    @Test
    public void aGeoCountryInTheListOpensTheConsentScreen() {
        // The reply body carries the country code as JSON. FR leads to the consent screen with
        // nothing stored, while US, in the next test, stores an accepted decision and opens the
        // camera.
        answer = new MockResponse().setBody("{\"geoplugin_countryCode\":\"FR\"}");

        assertTrue(firstScreen(start()) instanceof GDPRFragment);
        assertFalse(preferences().hasGdprDecision());
    }

    @Test
    public void anotherGeoCountryRecordsConsentAndOpensTheCamera() {
        answer = new MockResponse().setBody("{\"geoplugin_countryCode\":\"US\"}");

        assertTrue(firstScreen(start()) instanceof CameraFragment);
        assertTrue(preferences().isGdprAccepted());
    }

    @Test
    public void aGeoFailureOpensTheConsentScreen() {
        // A server error is handled like a listed country: the consent screen opens and no
        // decision is stored.
        answer = new MockResponse().setResponseCode(500);

        assertTrue(firstScreen(start()) instanceof GDPRFragment);
        assertFalse(preferences().hasGdprDecision());
    }
}
