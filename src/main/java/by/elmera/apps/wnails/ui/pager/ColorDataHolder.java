/*
 * Wraps a single ColorData in an immutable holder, set once by the constructor and returned
 * unchanged.
 */
package by.elmera.apps.wnails.ui.pager;

import by.elmera.apps.wnails.image.model.ColorData;

public class ColorDataHolder {
    private final ColorData colorData;

    public ColorDataHolder(ColorData colorData) {
        this.colorData = colorData;
    }

    public ColorData getColorData() {
        return colorData;
    }
}
