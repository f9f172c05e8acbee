/*
 * Contract for the table linking tasks to task types; it adds nothing beyond passing the helper to
 * the base contract.
 */
package builders.are.we.keyplan.database.contract;

import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.keyplan.database.contract.base.BaseTmTaskTaskTypeContract;

public final class TmTaskTaskTypeContract extends BaseTmTaskTaskTypeContract {

    public TmTaskTaskTypeContract(WabSQLiteHelper dbHelper) {
        super(dbHelper);
    }
}
