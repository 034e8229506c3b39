package util;

/**
 * Argument checks.
 */
public final class Checks {
    private Checks() {
    }

    /**
     * @throws NullPointerException when value is null
     */
    public static void checkValue(Object value) {
        if (value == null) {
            throw new NullPointerException("value must not be null");
        }
    }
}
