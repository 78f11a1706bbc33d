/*
 * Holds product-list filters set through chained setters and turns them into the query string that
 * OrderApi appends to product requests. Zero, false and null count as unset and add nothing. The
 * category name is kept only for its getter and is never sent.
 */
package api;

/**
 * The filters and sort order of a product list, sent with each product request.
 */
public class ProductQuery {
    /**
     * 0 means no category filter.
     */
    private long categoryId;
    private String categoryName;
    private boolean featured;
    private boolean onSale;
    private boolean inStock;
    /**
     * A bound of 0 is not sent, so a minimum of 0 and no minimum are the same.
     */
    private double minPrice;
    private double maxPrice;
    private String orderBy;
    private String order;

    public ProductQuery categoryId(long categoryId) {
        this.categoryId = categoryId;
        return this;
    }

    public ProductQuery category(long categoryId, String categoryName) {
        this.categoryName = categoryName;
        return categoryId(categoryId);
    }

    public ProductQuery featured(boolean featured) {
        this.featured = featured;
        return this;
    }

    public ProductQuery onSale(boolean onSale) {
        this.onSale = onSale;
        return this;
    }

    public ProductQuery inStock(boolean inStock) {
        this.inStock = inStock;
        return this;
    }

    public ProductQuery minPrice(double minPrice) {
        this.minPrice = minPrice;
        return this;
    }

    public ProductQuery maxPrice(double maxPrice) {
        this.maxPrice = maxPrice;
        return this;
    }

    public ProductQuery orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /**
     * Sent only alongside orderBy; without orderBy it is ignored.
     */
    public ProductQuery order(String order) {
        this.order = order;
        return this;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public boolean isFeatured() {
        return featured;
    }

    public boolean isOnSale() {
        return onSale;
    }

    public boolean isInStock() {
        return inStock;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public double getMaxPrice() {
        return maxPrice;
    }

    public String getOrderBy() {
        return orderBy;
    }

    /** The set values as request parameters, each starting with '&'. */
    public String toParams() {
        StringBuilder params = new StringBuilder();
        // Pairs follow the fixed order of these checks, not the order the setters were called. For
        // example, category 15, on sale and maxPrice 50 give
        // &category=15&on_sale=true&max_price=50.0, since a double is appended with its decimal.
        if (categoryId != 0) params.append("&category=").append(categoryId);
        if (featured) params.append("&featured=true");
        if (onSale) params.append("&on_sale=true");
        if (inStock) params.append("&stock_status=instock");
        if (minPrice != 0) params.append("&min_price=").append(minPrice);
        if (maxPrice != 0) params.append("&max_price=").append(maxPrice);
        if (orderBy != null) params.append("&orderby=").append(orderBy).append("&order=").append(order);
        return params.toString();
    }
}
