/*
 * Contract for the PmLocation table. When deleted rows are not wanted, getAll appends the
 * not-archived location constraint.
 */
package builders.are.we.keyplan.database.contract;

import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.keyplan.database.contract.base.BasePmLocationContract;

public final class PmLocationContract extends BasePmLocationContract {

    public PmLocationContract(WabSQLiteHelper helper) {
        super(helper);
     }

    @Override protected String getAlteredWhereQueryForGetAll(String where, boolean getDeleted) {
        if (!getDeleted) {
            where = appendAdditionNotArchived(where);
        }

        return where;
    }

    /**
     * Public and static so that code outside this contract's getAll can add the same not-archived
     * location constraint.
     */
    public static String appendAdditionNotArchived(String where) {
        return appendAdditionSqlConstraint(where, "PmLocation.archived_datetime IS NULL");
    }
}
