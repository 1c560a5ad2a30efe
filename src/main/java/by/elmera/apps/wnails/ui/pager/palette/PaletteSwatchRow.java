/*
 * Lays out one palette as a horizontal row of equal-width color swatches and relays a swatch's
 * color selection to its own listener. The selected swatch is drawn at full size while the others
 * shrink to 80 percent.
 */
package by.elmera.apps.wnails.ui.pager.palette;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import by.elmera.apps.wnails.R;
import by.elmera.apps.wnails.util.LocaleUtils;
import by.elmera.apps.wnails.image.model.ColorData;
import by.elmera.apps.wnails.image.model.Palette;

public class PaletteSwatchRow extends LinearLayout implements ColorSelectionListener {
    private ColorSelectionListener listener;
    /**
     * -1 means no swatch is highlighted; any other value is a child position, matching the order
     * the colors were added.
     */
    private int                    selectedIndex = -1;

    public PaletteSwatchRow(Context context) {
        this(context, null);
    }

    public PaletteSwatchRow(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaletteSwatchRow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int padding = LocaleUtils.getDimensionPixelSize(getResources(), R.dimen.colors_view_padding);
        setPadding(padding, 0, padding, 0);
    }

    public void setPalette(Palette palette) {
        // Swatches are appended in the palette's color order, so child i shows the i-th color.
        for (ColorData colorData : palette.getColors()) {
            ColorSwatchView swatch = new ColorSwatchView(getContext());
            swatch.setColor(colorData);
            swatch.setOnColorSelectedListener(this);
            addView(swatch);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Width is split evenly after padding: 1080 pixels with 40 padding on each side leaves
        // 1000, so five swatches each get exactly 200, and integer division drops any remainder.
        width -= getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width / getChildCount(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            // Scale is reapplied here so that swatches added after selectIndex still show the
            // current highlight.
            getChildAt(i).setScaleX(.8f + (selectedIndex == i ? .2f : 0));
            getChildAt(i).setScaleY(.8f + (selectedIndex == i ? .2f : 0));
        }
    }

    public void setOnColorSelectedListener(ColorSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onColorSelected(ColorData colorData) {
        if (listener != null) {
            listener.onColorSelected(colorData);
        }
    }

    public void selectIndex(int index) {
        // The index is kept for later measures and applied at once to existing swatches: 1.0 for
        // the match and 0.8 for the rest, or 0.8 for all when the index is -1.
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setScaleX(.8f + (index == i ? .2f : 0));
            getChildAt(i).setScaleY(.8f + (index == i ? .2f : 0));
        }
    }
}
