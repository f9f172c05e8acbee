/*
 * Contract for the PmGroup table. For getAll queries that do not ask for deleted rows, it appends
 * a constraint that keeps only groups whose archived_datetime is null.
 */
package builders.are.we.keyplan.database.contract;

import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.keyplan.database.contract.base.BasePmGroupContract;

public final class PmGroupContract extends BasePmGroupContract {

    public PmGroupContract(WabSQLiteHelper helper) {
        super(helper);
    }

    @Override protected String getAlteredWhereQueryForGetAll(String where, boolean getDeleted) {
        if (!getDeleted) {
            where = appendAdditionSqlConstraint(where, "PmGroup.archived_datetime IS NULL");
        }

        return where;
    }
}
