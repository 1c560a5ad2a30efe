/*
 * Checks the palette store against a Robolectric application. A test picks a palette set, waits
 * until the store's stream reports that set, and then reads the palettes that came with it. The
 * store comes from getInstance per context, so each call to load switches the shared instance's
 * set. The last test builds its own instance instead: it first writes the set straight into the
 * preferences and slows the io scheduler, to show that a lookup made before the first read still
 * gets an answer.
 */
package by.elmera.apps.wnails.image;

import static by.elmera.apps.wnails.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import by.elmera.apps.wnails.image.PalettesStorage.PaletteSet;
import by.elmera.apps.wnails.image.model.ColorData;
import by.elmera.apps.wnails.image.model.Palette;
import by.elmera.apps.wnails.prefs.AppPreferences;
import by.elmera.apps.wnails.util.ColorConverter;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PalettesStorageTest {

    /**
     * Sets the set on the shared store, then polls until the first emission of palettes() carries
     * that set in first. Only then does it return second, the palette list. The switch is
     * asynchronous, so an emission may still hold the previous set, and reading straight after
     * setPalette could return the old list.
     */
    private static List<Palette> load(PaletteSet set) {
        Context context = RuntimeEnvironment.getApplication();
        PalettesStorage storage = PalettesStorage.getInstance(context);
        storage.setPalette(set);
        await(() -> storage.palettes().blockingFirst().first == set);
        return storage.palettes().blockingFirst().second;
    }

    @Test
    public void eachSetLoadsItsPalettesColoursAndPolishes() {
        List<Palette> ali = load(PaletteSet.ALI);
        assertEquals(3, ali.size());
        // The second palette's first colour. Its index is its position inside its palette, hence
        // 0.
        ColorData coral = ali.get(1).getColors()[0];
        assertEquals("Bright", coral.getName());
        assertEquals(0, coral.getIndex());
        // The float arrays are compared with a 1e-6 tolerance rather than exactly.
        assertArrayEquals(new float[]{1f, .45f, .35f}, coral.getTo(), 1e-6f);
        assertArrayEquals(new float[]{.95f, .6f, .65f}, coral.getFrom(), 1e-6f);
        assertEquals("Coral", coral.getPolish().getName());
        // the signature colour packs as ARGB: red in bits 16-23
        assertEquals(0xFFFF0000, ColorConverter.packRgbToColor(new float[]{1f, 0f, 0f}));
        assertEquals("US $2.10", coral.getPolish().getPrice());

        List<Palette> amazon = load(PaletteSet.AMAZON);
        assertEquals("Reds", amazon.get(0).getName());
        // The third palette's fourth colour, so its index is 3.
        ColorData last = amazon.get(2).getColors()[3];
        assertEquals(3, last.getIndex());
        assertEquals("Revlon", last.getPolish().getBrand());
        assertEquals("bottles/amazon_totally_toffee.png", last.getPolish().getImagePath());
        assertEquals("https://www.amazon.com/s?k=revlon+totally+toffee", last.getPolish().getBuyLink());
    }

    @Test
    public void byNameFindsAPaletteOrNull() {
        List<Palette> amazon = load(PaletteSet.AMAZON);
        PalettesStorage storage = PalettesStorage.getInstance(RuntimeEnvironment.getApplication());

        // assertSame means byName hands back the very object held in the loaded list. The match is
        // case-sensitive, so the lowercase name finds nothing and gives null.
        assertSame(amazon.get(1), storage.byName("Pinks"));
        assertNull(storage.byName("pinks"));
    }

    @Test
    public void byNameWaitsForTheFirstRead() {
        Context context = RuntimeEnvironment.getApplication();
        // The set is written only to the preferences, so the new store has to read it on its own
        // when it is built.
        AppPreferences.getInstance(context).setPalette(PaletteSet.AMAZON);
        ScheduledExecutorService slow = Executors.newSingleThreadScheduledExecutor();
        // Every io task now runs 300 ms late on one thread, so the constructor's first read is
        // still pending when byName runs. The assertion holds only if byName waits for that read
        // instead of searching an empty list.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(task -> slow.schedule(task, 300, TimeUnit.MILLISECONDS)));
        try {
            assertEquals("Pinks", new PalettesStorage(context).byName("Pinks").getName());
        } finally {
            RxJavaPlugins.reset();
            slow.shutdown();
        }
    }
}
