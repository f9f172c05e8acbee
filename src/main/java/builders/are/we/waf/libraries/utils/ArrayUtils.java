/*
 * Small helpers for int id arrays: parsing a comma-separated list, checking membership with a
 * linear scan, and boxing to Integer[].
 */
package builders.are.we.waf.libraries.utils;

public class ArrayUtils {

    /**
     * "3,5,8" gives {3, 5, 8}. A null or empty string (GROUP_CONCAT over no rows) gives an empty
     * array.
     */
    public static int[] commaSeparatedIdsToArray(String ids) {
        if (ids == null || ids.isEmpty()) return new int[0];

        String[] parts = ids.split(",");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // trim allows spaces after commas, as in "3, 5", but an empty inner part such as in
            // "3,,5" throws NumberFormatException.
            result[i] = Integer.parseInt(parts[i].trim());
        }
        return result;
    }

    /**
     * A null array contains nothing.
     */
    public static boolean contains(int[] values, int value) {
        if (values == null) return false;

        for (int item : values) {
            if (item == value) return true;
        }
        return false;
    }

    public static Integer[] toObject(int[] values) {
        // Unlike the other helpers, this one throws NullPointerException on a null array.
        Integer[] result = new Integer[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i];
        }
        return result;
    }
}
