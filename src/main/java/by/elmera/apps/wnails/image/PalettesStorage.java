/*
 * Loads palette sets from the app's assets through native code and publishes them to subscribers.
 * The singleton's constructor takes the set stored in AppPreferences and starts a background read.
 * setPalette switches to another set and reads again, disposing any read still pending. Each
 * result goes into a BehaviorSubject as a pair of set and palette list, so a new subscriber at
 * once receives the latest pair, and byName searches that pair.
 */
package by.elmera.apps.wnails.image;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.v4.util.Pair;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import by.elmera.apps.wnails.image.model.Palette;
import by.elmera.apps.wnails.prefs.AppPreferences;

import java.util.Arrays;
import java.util.List;

public class PalettesStorage {

    private final Context context;

    static {
        System.loadLibrary("native-lib");
    }

    private static PalettesStorage instance;
    private static final Object lock = new Object();

    public static PalettesStorage getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PalettesStorage(context);
                }
            }
        }
        return instance;
    }

    public enum PaletteSet {
        /**
         * Each constant carries the asset path that readPalettes is given.
         */
        AMAZON("palette"),
        ALI("palette_ali");

        private String path;

        PaletteSet(String path) {
            this.path = path;
        }
    }

    private final BehaviorSubject<Pair<PaletteSet, List<Palette>>> palettes = BehaviorSubject.create();
    private PaletteSet current;

    private Disposable readPaletteDisposable;

    public PalettesStorage(Context context) {
        // Only the application context is kept, since the singleton outlives any single screen.
        this.context = context.getApplicationContext();

        current = AppPreferences.getInstance(context).getPalette(context);

        readCurrentPalette();
    }

    public void setPalette(PaletteSet palette) {
        // Selecting the set that is already current starts no read.
        if (current != palette) {
            current = palette;

            readCurrentPalette();
        }
    }

    // Drops any pending read and loads the current palette set from the assets in the background.
    private void readCurrentPalette() {
        if (readPaletteDisposable != null) {
            readPaletteDisposable.dispose();
        }

        readPaletteDisposable = Single.<List<Palette>>fromCallable(() -> Arrays.asList(readPalettes(context.getAssets(), current.path)))
                .subscribeOn(Schedulers.io())
                .map(p -> Pair.create(current, p))
                .subscribe(palettes::onNext);
    }

    public Observable<Pair<PaletteSet, List<Palette>>> palettes() {
        return palettes;
    }

    /**
     * Searches the latest published pair, so right after setPalette it may still search the
     * previous set until the new read emits. Returns null when no palette has that name.
     */
    public Palette byName(String name) {
        // Waits for the first read when none has finished yet.
        for (Palette palette : palettes.blockingFirst().second) {
            if (palette.getName().equals(name)) {
                return palette;
            }
        }

        return null;
    }


    private static native Palette[] readPalettes(AssetManager assetManager, String path);

}
