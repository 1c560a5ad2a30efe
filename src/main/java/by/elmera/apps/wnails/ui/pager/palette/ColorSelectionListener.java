/*
 * Receives the ColorData a user picked from a palette swatch.
 */
package by.elmera.apps.wnails.ui.pager.palette;

import by.elmera.apps.wnails.image.model.ColorData;

public interface ColorSelectionListener {
    void onColorSelected(ColorData colorData);
}
