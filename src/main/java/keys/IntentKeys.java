package keys;

/**
 * Provider names handed to HolderActivity's fragments.
 */
public class IntentKeys {
    public static final String SHOP = "woocommerce";
    public static final String CATEGORY = "category";
    public static final String RADIO = "radio";
}
