/*
 * Immutable value of one nail polish: brand, name, price, image path and buy link, all strings set
 * once in the constructor and only read through getters.
 */
package by.elmera.apps.wnails.image.model;

/**
 * A nail polish as the palette data describes it; imagePath is the bottle image in the assets.
 */
public class Polish {

    private final String brand;
    private final String name;
    /**
     * Price is held as text, so nothing here parses a number or a currency.
     */
    private final String price;
    private final String imagePath;
    private final String buyLink;

    public Polish(String brand, String name, String price, String imagePath, String buyLink) {
        this.brand = brand;
        this.name = name;
        this.price = price;
        this.imagePath = imagePath;
        this.buyLink = buyLink;
    }

    public String getBrand() {
        return brand;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getBuyLink() {
        return buyLink;
    }
}
