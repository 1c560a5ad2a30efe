/*
 * Base for palette fragments that also act as preview sources. The owner injects a stream of color
 * holders and a PaletteCallback before use, and subclasses keep any subscription they create in
 * the shared field.
 */
package by.elmera.apps.wnails.ui.pager.palette;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import by.elmera.apps.wnails.ui.BaseFragment;
import by.elmera.apps.wnails.ui.pager.ColorDataHolder;
import by.elmera.apps.wnails.ui.pager.PaletteCallback;
import by.elmera.apps.wnails.ui.pager.PreviewSource;

public abstract class BasePaletteFragment extends BaseFragment implements PreviewSource {
    protected Observable<ColorDataHolder> colorSource;
    protected Disposable     subscription;
    protected PaletteCallback    listener;

    public void setColorSource(Observable<ColorDataHolder> colorSource) {
        this.colorSource = colorSource;
    }

    public void setListener(PaletteCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposal is skipped when no subclass has subscribed.
        if (subscription != null) {
            subscription.dispose();
        }
    }
}
