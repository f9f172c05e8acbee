/*
 * Narrows PmGroup rows to groups whose pm_bungalow_group_id appears on some PmObject, limited to
 * objects at the given location when one is supplied; it returns this for chaining.
 */
package builders.are.we.keyplan.query;

import builders.are.we.waf.database.query.WhereConstraints;

public class PmGroupQuery extends WhereConstraints {

    public PmGroupQuery filterByHaveObjectsAtLocation(Integer locationId) {
        WhereConstraints locationWhereConstraints = new WhereConstraints();
        if (locationId != null)
            locationWhereConstraints.add("PmObject.pm_location_id", locationId);
        add("PmGroup.pm_bungalow_group_id IN " +
                "(SELECT DISTINCT(PmObject.pm_bungalow_group_id) " +
                    "FROM PmObject " +
                        "WHERE " + locationWhereConstraints.build() + ")");
        return this;
    }

}
