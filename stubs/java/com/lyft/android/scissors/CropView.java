// Stand-in for com.lyft:scissors' CropView, which no registry serves: shows the bitmap centre-cropped
// and crop() cuts the bitmap to what the view shows.
package com.lyft.android.scissors;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Crops only the centred region at CENTER_CROP scale, with no touch handling, unlike the library's
 * CropView, which lets the user pan and zoom.
 */
public class CropView extends ImageView {

    private Bitmap bitmap;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    /**
     * The part of the bitmap the view shows, or null when no bitmap was set.
     */
    public Bitmap crop() {
        if (bitmap == null) {
            return null;
        }
        if (getWidth() == 0 || getHeight() == 0) {
            return bitmap;
        }
        float scale = Math.max(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        int width = Math.min(bitmap.getWidth(), Math.round(getWidth() / scale));
        int height = Math.min(bitmap.getHeight(), Math.round(getHeight() / scale));
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
    }
}
