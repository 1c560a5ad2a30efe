package by.elmera.apps.wnails.ui.pager.palette;

import b.b.b.b_2;
import b.b.g_2;

import by.elmera.apps.wnails.ui.BaseFragment;
import by.elmera.apps.wnails.ui.pager.ColorDataHolder;
import by.elmera.apps.wnails.ui.pager.PaletteCallback;
import by.elmera.apps.wnails.ui.pager.PreviewSource;

/**
 * Base for palette pages. Holds the color source, subscription and callback set by the owner.
 */
public abstract class BasePaletteFragment extends BaseFragment implements PreviewSource {
    protected g_2<ColorDataHolder> colorSource;
    protected b_2            subscription;
    protected PaletteCallback    listener;

    public void setColorSource(g_2<ColorDataHolder> colorSource) {
        this.colorSource = colorSource;
    }

    public void setListener(PaletteCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Acted on only when non-null; nothing in this class assigns it.
        if (subscription != null) {
            subscription.a();
        }
    }
}
