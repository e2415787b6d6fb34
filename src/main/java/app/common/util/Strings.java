package app.common.util;

/** String helpers. */
public final class Strings {
    private Strings() {
    }

    /**
     * Joins the two parts into one string; a null part is written as "null".
     */
    public static String concat(Object first, Object second) {
        // Example: concat("id", 7) gives "id7", and concat(null, null) gives "nullnull".
        return String.valueOf(first) + second;
    }
}
