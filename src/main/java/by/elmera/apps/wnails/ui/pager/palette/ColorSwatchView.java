/*
 * Shows one palette color as a clickable drop icon. A shared icon bitmap is loaded once from
 * assets and recolored for the assigned color, and a click passes that color to the registered
 * ColorSelectionListener.
 */
package by.elmera.apps.wnails.ui.pager.palette;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import by.elmera.apps.wnails.R;
import by.elmera.apps.wnails.util.LocaleUtils;
import by.elmera.apps.wnails.image.RecolorPipeline;
import by.elmera.apps.wnails.image.model.ColorData;

import java.io.IOException;
import java.io.InputStream;

public class ColorSwatchView extends AppCompatImageView implements View.OnClickListener {
    private ColorSelectionListener listener;
    private ColorData              color;
    /**
     * Static, so every swatch reuses one decoded icon; it stays null if the asset cannot be read,
     * and the next constructed swatch tries again.
     */
    private static Bitmap colorIcon;

    public ColorSwatchView(Context context) {
        this(context, null);
    }

    public ColorSwatchView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSwatchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        int padding = LocaleUtils.getDimensionPixelSize(getResources(), R.dimen.color_item_padding);
        setPadding(padding, padding, padding, padding);
        // The view listens to its own clicks and forwards them through onClick.
        setOnClickListener(this);
        if (colorIcon == null) {
            try (InputStream icon = getContext().getAssets().open("data/colorIcon.png")) {
                colorIcon = BitmapFactory.decodeStream(icon);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setColor(ColorData color) {
        this.color = color;
        // The drop is recolored from the shared icon each time the color changes; the stored color
        // is what a later click reports.
        setImageBitmap(RecolorPipeline.getInstance().recolorDrop(colorIcon, color));
    }

    public void setOnColorSelectedListener(ColorSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks made before a listener is set are ignored.
        if (listener != null) {
            listener.onColorSelected(color);
        }
    }
}
