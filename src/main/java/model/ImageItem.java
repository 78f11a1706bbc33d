package model;

/**
 * An image of the store, by URL.
 */
public class ImageItem {
    private final String url;

    public ImageItem(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
