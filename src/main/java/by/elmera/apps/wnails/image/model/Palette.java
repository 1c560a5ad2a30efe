/*
 * Pairs a palette name with its ColorData array; the no-argument constructor leaves both null.
 */
package by.elmera.apps.wnails.image.model;

public class Palette {

    private final String name;
    private final ColorData[] colors;

    public Palette() {
        this.name = null;
        this.colors = null;
    }

    public Palette(String name, ColorData[] colors) {
        this.name = name;
        this.colors = colors;
    }

    public ColorData[] getColors() {
        return colors;
    }


    public String getName() {
        return name;
    }
}
