/*
 * Describes one palette color: a name, an index, the from and to component arrays used by
 * RecolorPipeline, and a Polish. The arrays are kept by reference. At construction, ColorConverter
 * packs the signature array into one int.
 */
package by.elmera.apps.wnails.image.model;

import by.elmera.apps.wnails.util.ColorConverter;

public class ColorData {

    private final int index;

    private final String name;

    private final float[] from;
    private final float[] to;

    private final int signature;

    private final Polish polish;

    public ColorData(String name, int index, float[] from, float[] to, float[] signature, Polish polish) {
        this.name = name;
        this.index = index;
        this.from = from;
        this.to = to;
        this.signature = ColorConverter.packRgbToColor(signature);
        this.polish = polish;
    }

    public float[] getFrom() {
        return from;
    }

    public float[] getTo() {
        return to;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public Polish getPolish() {
        return polish;
    }
}
