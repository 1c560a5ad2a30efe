package by.elmera.apps.wnails.ui.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void inflatesWithBoundViewsAndTheStoredSetChecked() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        assertNotNull(activity.amazon);
        assertNotNull(activity.ali);
        // en_US resolves to the Amazon set through the remote config defaults
        assertTrue(activity.amazon.isChecked());
        assertFalse(activity.ali.isChecked());
    }
}
