package cart;

/**
 * Prices with tax.
 */
public class PriceCalculator {
    /** The price with a tax rate in percent added. */
    public static float withTax(float price, float taxRate) {
        return price * (1 + taxRate / 100f);
    }
}
