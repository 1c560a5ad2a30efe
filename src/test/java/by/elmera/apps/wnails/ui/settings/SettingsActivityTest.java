/*
 * Robolectric tests of SettingsActivity, each on a freshly set-up activity. They check the palette
 * set radio buttons against AppPreferences and the palettes PalettesStorage emits, and the store
 * links that review and rate start. They also check the terms and policy page, shown as a fragment
 * tagged terms.tag, including its close and its restore after the activity is recreated.
 */
package by.elmera.apps.wnails.ui.settings;

import static by.elmera.apps.wnails.TestSupport.await;
import static by.elmera.apps.wnails.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import by.elmera.apps.wnails.R;
import by.elmera.apps.wnails.image.PalettesStorage;
import by.elmera.apps.wnails.image.PalettesStorage.PaletteSet;
import by.elmera.apps.wnails.prefs.AppPreferences;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;

    @Before
    public void open() {
        // The controller is kept so the last test can recreate the activity through it.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
    }

    private PaletteSet emittedSet(PaletteSet expected) {
        PalettesStorage storage = PalettesStorage.getInstance(activity);
        // The storage emits asynchronously, so this waits until an emission carries the expected
        // set; the returned value is a second read for the caller's assertion.
        await(() -> storage.palettes().blockingFirst().first == expected);
        return storage.palettes().blockingFirst().first;
    }

    @Test
    public void inflatesWithBoundViewsAndTheStoredSetChecked() {
        assertNotNull(activity.amazon);
        assertNotNull(activity.ali);
        // en_US resolves to the Amazon set through the remote config defaults
        assertTrue(activity.amazon.isChecked());
        assertFalse(activity.ali.isChecked());
    }

    @Test
    public void choosingASetStoresItAndReloadsThePalettes() {
        // Stored in the preferences and reloaded through the storage, both of which are checked
        // below.
        click(activity.ali);

        assertEquals(PaletteSet.ALI, AppPreferences.getInstance(activity).getPalette(activity));
        assertEquals(PaletteSet.ALI, emittedSet(PaletteSet.ALI));
        // The first palette's name shows which set's data were actually loaded, not just which set
        // is flagged: Classic for ALI, Reds for AMAZON.
        assertEquals("Classic", PalettesStorage.getInstance(activity).palettes().blockingFirst().second.get(0).getName());

        click(activity.amazon);

        assertEquals(PaletteSet.AMAZON, AppPreferences.getInstance(activity).getPalette(activity));
        assertEquals(PaletteSet.AMAZON, emittedSet(PaletteSet.AMAZON));
        assertEquals("Reds", PalettesStorage.getInstance(activity).palettes().blockingFirst().second.get(0).getName());
    }

    @Test
    public void reviewAndRateOpenTheStorePage() {
        click(activity.findViewById(R.id.review));
        Intent review = shadowOf(activity).getNextStartedActivity();
        click(activity.findViewById(R.id.rate_app));
        Intent rate = shadowOf(activity).getNextStartedActivity();

        assertEquals(Intent.ACTION_VIEW, review.getAction());
        // The review link may carry parameters after the package id; the rate link must match
        // exactly.
        assertTrue(review.getDataString().startsWith("market://details?id=by.elmera.apps.wnails"));
        assertEquals("market://details?id=by.elmera.apps.wnails", rate.getDataString());
    }

    private void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // Only a down event at (10, 10) is sent, so the test expects the page to open from the
        // touch-down alone, without a full click.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("terms.tag") != null);
    }

    @Test
    public void policyAndTermsOpenTheirPageWhichCloses() {
        touch(activity.findViewById(R.id.terms));
        View root = activity.findViewById(R.id.root);
        assertEquals(activity.getString(R.string.terms_of_use), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, root.getVisibility());

        click(activity.findViewById(R.id.close));
        // Idles the main looper for 500 ms so delayed work from the close runs before the test
        // checks that the fragment is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("terms.tag"));

        touch(activity.findViewById(R.id.policy));
        assertEquals(activity.getString(R.string.policy_text), ((TextView) activity.findViewById(R.id.terms_text)).getText().toString());

        // turned, the activity is made anew with the page restored
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A visible root after recreate shows that the fragment manager restored the open policy
        // page.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.root).getVisibility());
    }
}
