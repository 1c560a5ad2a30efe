/*
 * Packs red, green and blue floats from 0 to 1 into opaque ARGB; {1, 0.5, 0} gives 0xFFFF7F00.
 */
package by.elmera.apps.wnails.util;

public class ColorConverter {

    public static int packRgbToColor(float[] color) {
        int red = (int) (color[0] * 0xFF);
        int green = (int) (color[1] * 0xFF);
        int blue = (int) (color[2] * 0xFF);
        int alpha = 0xFF;
        return blue | (red << 16) | (green << 8) | (alpha << 24);
    }

}
