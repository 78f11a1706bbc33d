package model;

/**
 * A store category, or an order: an id, a name to show and an optional image.
 */
public class CategoryItem {
    private final long id;
    private final String name;
    private final ImageItem image;

    public CategoryItem(long id, String name, ImageItem image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ImageItem getImage() {
        return image;
    }
}
