package constants;

/**
 * The home page's sections and banner links (filters as ProductListFragment parses them), and
 * the price format.
 */
public class SortConstants {
    public static final String SECTION_ONE_TITLE = "Featured";
    public static final String SECTION_ONE_FILTER = "featured";
    public static final String SECTION_TWO_TITLE = "On sale";
    public static final String SECTION_TWO_FILTER = "sale";
    public static final String BANNER_ONE_LINK = "sale";
    public static final String BANNER_TWO_LINK = "featured";

    /** A price, or with an empty argument the currency alone. */
    public static String priceFormat() {
        return "%s €";
    }
}
