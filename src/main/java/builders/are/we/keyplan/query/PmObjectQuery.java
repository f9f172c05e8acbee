/*
 * Builds WHERE conditions for PmObject rows from a free-text search, from tri-state boolean flags,
 * and through static SQL fragments for location and archive filters. Each instance method adds at
 * most one constraint and returns this so calls can be chained.
 */
package builders.are.we.keyplan.query;

import android.text.TextUtils;

import builders.are.we.waf.database.query.WhereConstraints;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PmObjectQuery extends WhereConstraints {

    // Matches a search query of the form "#123" to also search by id
    private final Pattern pattern = Pattern.compile("(?im)^#([0-9]+)$");

    //<editor-fold desc="Constructors">
    public PmObjectQuery(String name) {
        super(name);
    }
    //</editor-fold>

    //<editor-fold desc="Callapsar functions">
    public PmObjectQuery filterBySearchQuery(String searchQuery) {
        if (!TextUtils.isEmpty(searchQuery)) {
            // Single quotes are doubled for the SQL string literal, so O'Neil becomes O''Neil
            // inside the LIKE pattern.
            String escapedQuery = searchQuery.replace("'", "''");
            String where = "PmObject.name LIKE '%" + escapedQuery + "%'";
            where += " OR PmObject.number LIKE '%" + escapedQuery + "%'";
            // The raw query is matched, so "#15" searches name and number for "#15" and also adds
            // pm_bungalow_id=15; the captured group holds digits only.
            Matcher matcher = pattern.matcher(searchQuery);
            if (matcher.find()) {
                where += " OR PmObject.pm_bungalow_id=" + matcher.group(1);
            }
            // Parentheses keep the OR alternatives together as one condition beside any other
            // constraints.
            add("(" + where + ")");
        }
        return this;
    }


    /**
     * A null value adds no constraint; true is stored as 1 and false as 0.
     */
    private PmObjectQuery filterByBooleanField(String columnName, Boolean value) {
        if (value != null) {
            add(columnName, value ? 1 : 0);
        }
        return this;
    }

    public PmObjectQuery filterByIsOccupied(Boolean value) {
        return filterByBooleanField("PmObject.is_occupied", value);
    }

    public PmObjectQuery filterByIsAvailable(Boolean value) {
        return filterByBooleanField("PmObject.is_available", value);
    }

    public PmObjectQuery filterByIsRentable(Boolean isRentable) {
        return filterByBooleanField("PmObject.is_rentable", isRentable);
    }

    public PmObjectQuery filterByIsRentable() {
        return filterByIsRentable(true);
    }

    /**
     * For [3, 7] this gives "PmObject.pm_location_id IN (0,3,7)", so location 0 is always
     * included; for [] it gives "PmObject.pm_location_id IN (0)".
     */
    public static String getFilterByLocationIdsSql(ArrayList<Integer> locationIds) {
        return "PmObject.pm_location_id"
                + " IN (" + "0"
                + (locationIds.isEmpty() ? "" : "," + TextUtils.join(",", locationIds)) + ")";
    }

    public static String getFilterByNotArchivedSql() {
        return "PmObject.archived_datetime"
                + " IS NULL";
    }
    //</editor-fold>

}
