package cart;

import java.util.Locale;

import constants.SortConstants;

/**
 * Prices as text, two decimals with the currency.
 */
public class PriceFormatter {
    public static String format(float price) {
        return String.format(SortConstants.priceFormat(), String.format(Locale.US, "%.2f", price));
    }
}
