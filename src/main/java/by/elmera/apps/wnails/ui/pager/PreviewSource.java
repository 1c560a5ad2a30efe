package by.elmera.apps.wnails.ui.pager;

import android.util.Pair;

/**
 * Interface representing source of preview.
 */
public interface PreviewSource
{
    /**
     * Tells which kind of object sits in the second slot of getPreview's pair.
     */
    enum ImageType { BITMAP, GIF, }

	Pair<ImageType, Object> getPreview();
}
