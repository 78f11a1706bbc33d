package constants2;

/**
 * The shop's name for keys.IntentKeys.
 */
public class IntentKeys extends keys.IntentKeys {
}
