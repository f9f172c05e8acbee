/*
 * Contract for the Setting table. It adds only three fixed, distinct integer ids, 1, 2 and 3, to
 * the base contract.
 */
package builders.are.we.keyplan.database.contract;

import builders.are.we.keyplan.database.WabSQLiteHelper;
import builders.are.we.keyplan.database.contract.base.BaseSettingContract;

public final class SettingContract extends BaseSettingContract {

    public static final int ID_LAST_SYNC_VERSION = 1;
    public static final int ID_FILTERED_PM_LOCATIONS = 2;
    public static final int ID_LAST_SYNC_DATE_TIME = 3;

    public SettingContract(WabSQLiteHelper helper) {
        super(helper);
    }
}
