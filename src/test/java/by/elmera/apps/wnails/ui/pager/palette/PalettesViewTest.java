/*
 * Tests PalettesView with the Amazon palette set. Once the storage emits that set, the view gets
 * its palettes and a forwarded color. A tap on the third swatch of the first row must reach the
 * listener with exactly that palette's third color, the swatch must stay at normal scale, and
 * moving to page 1 must log a palette_change event.
 */
package by.elmera.apps.wnails.ui.pager.palette;

import static by.elmera.apps.wnails.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import by.elmera.apps.wnails.TestSupport;
import by.elmera.apps.wnails.image.PalettesStorage;
import by.elmera.apps.wnails.image.PalettesStorage.PaletteSet;
import by.elmera.apps.wnails.image.model.ColorData;
import by.elmera.apps.wnails.image.model.Palette;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PalettesViewTest {

    @Test
    public void aSwatchTapReachesTheListenerAndAPageChangeIsLogged() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PalettesStorage storage = PalettesStorage.getInstance(activity);
        storage.setPalette(PaletteSet.AMAZON);
        // The new set is emitted asynchronously; waiting for it keeps the next read from returning
        // the palettes of an earlier set.
        await(() -> storage.palettes().blockingFirst().first == PaletteSet.AMAZON);
        List<Palette> palettes = storage.palettes().blockingFirst().second;

        PalettesView view = new PalettesView(activity);
        activity.setContentView(view);
        AtomicReference<ColorData> selected = new AtomicReference<>();
        view.setOnColorSelectedListener(selected::set);
        view.setPalettes(palettes);
        view.forwardColor(palettes.get(0).getColors()[0]);
        // Swatch rows appear asynchronously, so the test waits for a child before taking row 0.
        await(() -> view.getChildCount() > 0);

        PaletteSwatchRow row = (PaletteSwatchRow) view.getChildAt(0);
        row.getChildAt(2).performClick();

        // assertSame, not assertEquals: the listener must get the very ColorData object from the
        // palette.
        assertSame(palettes.get(0).getColors()[2], selected.get());
        assertEquals(1f, row.getChildAt(2).getScaleX(), 0f);

        view.setCurrentItem(1);
        assertTrue(TestSupport.loggedEvent(msg -> msg.startsWith("palette_change")));
    }
}
