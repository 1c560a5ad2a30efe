/*
 * Centred white text view used for each palette title; the constructors fix alignment and color,
 * while PaletteTitleBar sets size, font, text and click handling.
 */
package by.elmera.apps.wnails.ui.pager.palette;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import by.elmera.apps.wnails.R;

public class PaletteTitleView extends AppCompatTextView {
    public PaletteTitleView(Context context) {
        this(context, null);
    }

    public PaletteTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaletteTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTextAlignment(TEXT_ALIGNMENT_CENTER);
        setTextColor(getResources().getColor(R.color.white_100));
    }
}
