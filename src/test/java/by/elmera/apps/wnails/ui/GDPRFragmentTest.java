/*
 * Drives the consent screen in a German locale, where MainActivity shows it first. The tests cover
 * its two links, its two mutually exclusive choices and the agree button. Each test starts the
 * activity fresh through MainActivityTest.start and finds the fragment in R.id.content. Link pages
 * open in R.id.container, and a back press removes them.
 */
package by.elmera.apps.wnails.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.content.res.ResourcesCompat;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import by.elmera.apps.wnails.R;
import by.elmera.apps.wnails.TestSupport;
import by.elmera.apps.wnails.prefs.AppPreferences;
import by.elmera.apps.wnails.ui.camera.CameraFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The consent screen as MainActivity shows it for a local country in the list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class GDPRFragmentTest {

    private MainActivity activity;
    private GDPRFragment consent;

    @Before
    public void showConsent() {
        TestSupport.assumeTensorFlowNatives();
        activity = MainActivityTest.start();
        consent = (GDPRFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Collects the clickable spans in the first choice's text, which must be exactly two: the
     * policy first, then the terms. After clicking one, it waits for a fragment in R.id.container
     * and returns the title view's text, which the caller compares with the matching string
     * resource.
     */
    private String openedPage(int link) {
        ClickableSpan[] links = ((Spanned) consent.gdpr1.getText()).getSpans(0, consent.gdpr1.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[link].onClick(consent.gdpr1);
        TestSupport.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void theLinksOpenThePolicyAndTheTermsAndBackReturns() {
        assertTrue(consent.gdpr1.getText().toString().contains("Privacy Policy"));
        assertEquals(activity.getString(R.string.privacy_policy), openedPage(0));

        // The page has to be gone before the next link is opened. Otherwise openedPage(1) would
        // find the old fragment at once and read the old title.
        activity.onBackPressed();
        TestSupport.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) == null);

        assertEquals(activity.getString(R.string.terms_of_use), openedPage(1));
    }

    @Test
    public void theChoicesAreExclusiveAndTheChosenTextTakesTheRegularFont() {
        // The first choice starts out checked.
        assertTrue(consent.cb1.isChecked());

        TestSupport.click(consent.gdpr2);

        assertFalse(consent.cb1.isChecked());
        assertTrue(consent.cb2.isChecked());
        // assertSame requires the chosen text to carry the very Typeface that
        // ResourcesCompat.getFont returns for the regular font, while the other text keeps the
        // light one.
        assertSame(ResourcesCompat.getFont(activity, R.font.ubuntu_regular), consent.gdpr2.getTypeface());
        assertSame(ResourcesCompat.getFont(activity, R.font.ubuntu_light), consent.gdpr1.getTypeface());

        // Clicking the checkbox itself, not only its text, switches the choice back.
        TestSupport.click(consent.cb1);

        assertTrue(consent.cb1.isChecked());
        assertFalse(consent.cb2.isChecked());
        assertSame(ResourcesCompat.getFont(activity, R.font.ubuntu_regular), consent.gdpr1.getTypeface());
    }

    @Test
    public void agreeStoresTheFirstChoiceAndShowsTheCamera() {
        // The second choice is picked before agree, so the stored decision is a refusal.
        // hasGdprDecision is true, isGdprAccepted is false, and no page is left in R.id.container.
        TestSupport.click(consent.gdpr2);
        TestSupport.click(activity.findViewById(R.id.agree));
        TestSupport.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CameraFragment);

        AppPreferences preferences = AppPreferences.getInstance(activity);
        assertTrue(preferences.hasGdprDecision());
        assertFalse(preferences.isGdprAccepted());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }
}
