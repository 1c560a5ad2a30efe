/*
 * Pages through palettes, one PaletteSwatchRow per page, and keeps the selected color highlighted
 * across them. A swatch pick or an external forwardColor call stores the color and turns to the
 * palette whose name matches it. It then highlights the matching swatch on attached rows, logs the
 * change and notifies the color listener. Page changes are logged through a separate listener
 * object.
 */
package by.elmera.apps.wnails.ui.pager.palette;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import by.elmera.apps.wnails.analytics.AnalyticsTracker;
import by.elmera.apps.wnails.analytics.Screen;
import by.elmera.apps.wnails.image.model.ColorData;
import by.elmera.apps.wnails.image.model.Palette;

import java.util.List;

public class PalettesView extends ViewPager implements ViewPager.OnPageChangeListener, ColorSelectionListener {
    /**
     * Must be set, through forwardColor or a swatch pick, before the adapter creates any page,
     * since instantiateItem reads its name.
     */
    private ColorData             selectedColor;
    private List<Palette>         palettes;
    private AnalyticsTracker      tracker;
    private ColorSelectionListener colorListener;

    public PalettesView(Context context) {
        this(context, null);
    }

    public PalettesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tracker = AnalyticsTracker.getInstance();
    }

    public void setPalettes(final List<Palette> palettes) {
        this.palettes = palettes;
        setAdapter(new PagerAdapter() {
            @Override public int getCount() {
                return palettes.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                final Palette palette = palettes.get(position);
                PaletteSwatchRow row = new PaletteSwatchRow(getContext());
                row.setPalette(palette);
                // The tag records the page position so that applySelectedColor can tell which
                // attached row belongs to the chosen palette.
                row.setTag(position);
                row.setOnColorSelectedListener(PalettesView.this);
                container.addView(row);
                // Rows the pager creates later restore the highlight here, because
                // applySelectedColor only reaches rows attached at that moment.
                if (palette.getName().equals(selectedColor.getName())) {
                    row.selectIndex(selectedColor.getIndex());
                }
                return row;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // Removing first keeps repeated setPalettes calls from registering the listener twice.
        removeOnPageChangeListener(pageListener);
        addOnPageChangeListener(pageListener);
    }

    /**
     * Registered instead of this view, whose onPageScrolled overrides ViewPager's own and would
     * call itself back through super.
     */
    private final OnPageChangeListener pageListener = new SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            PalettesView.this.onPageSelected(position);
        }
    };

    public void setOnColorSelectedListener(ColorSelectionListener listener) {
        this.colorListener = listener;
    }

    @Override
    public void onColorSelected(ColorData colorData) {
        applySelectedColor(colorData);
        tracker.logColorChange(Screen.PHOTO, 0);
        if (colorListener != null) {
            colorListener.onColorSelected(colorData);
        }
    }

    /**
     * External entry point that takes the same path as a swatch pick, including logging and
     * notifying the color listener.
     */
    public void forwardColor(ColorData colorData) {
        onColorSelected(colorData);
    }

    private void applySelectedColor(ColorData colorData) {
        selectedColor = colorData;
        int numPalette = 0;
        // Palettes are matched by name; the last match wins, and no match leaves page 0.
        for (int i = 0; i < palettes.size(); ++i) {
            if (palettes.get(i).getName().equals(colorData.getName())) {
                numPalette = i;
            }
        }
        setCurrentItem(numPalette);
        // Only rows the pager has currently attached are visited; each one highlights the color's
        // index if it shows the chosen palette and clears otherwise.
        for (int i = 0; i < getChildCount(); ++i) {
            PaletteSwatchRow view = (PaletteSwatchRow) getChildAt(i);
            if (((Integer) view.getTag()) == numPalette) {
                view.selectIndex(colorData.getIndex());
            } else {
                view.selectIndex(-1);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only delegates to ViewPager's own scroll handling.
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Called through pageListener, so each page selection logs a palette change.
        tracker.logPaletteChange(Screen.PHOTO, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
