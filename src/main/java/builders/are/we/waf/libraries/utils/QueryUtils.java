/*
 * Builds SQL ORDER BY text that sorts a column naturally, numbers by value and other text
 * alphabetically.
 */
package builders.are.we.waf.libraries.utils;

public class QueryUtils {

    /**
     * A false comparison sorts before a true one, so in ascending order '-' comes first, then
     * negative numbers, '0', positive numbers and finally other text; ties are then ordered by
     * numeric value and by upper-cased text. The column text is inserted as is.
     */
    public static String getOrderByNaturalSort(String column, boolean ascending) {
        return String.format(
                "(%1$s != '-') %2$s, " +
                        "(%1$s + 0 >= 0) %2$s, " +
                        "(%1$s != '0') %2$s, " +
                        "(%1$s + 0 <= 0) %2$s, " +
                        "(%1$s + 0) %2$s, " +
                        "UPPER(%1$s ) %2$s",
                column,
                ascending ? "ASC" : "DESC"
        );
    }

    public static String getAscendingOrderByNaturalSort(String column) {
        return getOrderByNaturalSort(column, true);
    }

    public static String getDescendingOrderByNaturalSort(String column) {
        return getOrderByNaturalSort(column, false);
    }
}
