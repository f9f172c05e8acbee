/*
 * Collects SQL WHERE fragments as plain strings and joins them with AND inside one pair of
 * parentheses. The typed add helpers format each fragment (equality, IN list, null checks), and
 * build renders the whole list, prefixed by an optional debug comment.
 */
package builders.are.we.waf.database.query;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class WhereConstraints extends ArrayList<String> {

    private String mComment;

    public WhereConstraints() {

    }

    public WhereConstraints(String comment) {
        mComment = comment;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    public String build() {
        String constraints = "(";
        // Optional comment prefix, for debug
        constraints = (mComment != null ? "/* " + mComment + " */ " : "") + constraints;

        if (size() > 0) {
            constraints += TextUtils.join(" AND ", this);
        } else {
            constraints += WhereConstraints.getAlwaysTrue();
        }
        constraints += ")";

        return constraints;
    }

    public boolean addIsNotNull(String fieldName) {
        return super.add(fieldName + " IS NOT NULL");
    }

    public boolean addIsNull(String fieldName) {
        return super.add(fieldName + " IS NULL");
    }

    public boolean add(String fieldName, String value) {
        // Double embedded single quotes so the value cannot end the string literal
        String escapedValue = value == null ? null : value.replace("'", "''");
        return super.add(fieldName + "='" + escapedValue + "'");
    }

    public boolean add(String fieldName, float value) {
        return super.add(fieldName + "=" + value);
    }

    public boolean add(String fieldName, int value) {
        return super.add(fieldName + "=" + value);
    }

    /**
     * Joins the ids with commas, so the list 3, 7 yields "field IN (3,7)".
     */
    public boolean add(String fieldName, List<Integer> value) {
        return super.add(fieldName + " IN (" + TextUtils.join(",", value)  + ")");
    }

    /**
     * Booleans are stored as 1 or 0 through the int overload.
     */
    public boolean add(String fieldName, boolean value) {
        return add(fieldName, value ? 1 : 0);
    }

    public static String getAlwaysFalse() {
        return "1=0";
    }

    public static String getAlwaysTrue() {
        return "1=1";
    }
}
