/*
 * Contract for the TmPhoto table, adding nothing to its base beyond the constructor.
 */
package builders.are.we.keyplan.database.contract;

import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.keyplan.database.contract.base.BaseTmPhotoContract;

public final class TmPhotoContract extends BaseTmPhotoContract {

    public TmPhotoContract(WabSQLiteHelper helper) {
        super(helper);
    }
}
