/*
 * An ordered list of the fully qualified names of every contract class. WabSQLiteHelper hands it
 * to its base helper, and each name is turned into an object by reflection in
 * createNewTableContract, which needs a public constructor taking a WabSQLiteHelper.
 */
package builders.are.we.keyplan.database.contract;

import java.util.ArrayList;

public final class Contracts {

    /**
     * Class literals make each entry refer to a class that exists at compile time, so a renamed
     * contract cannot leave a stale name string here.
     */
    public static final ArrayList<String> CONTRACTS = new ArrayList<String>() {{
        add(PmGroupContract.class.getName());
        add(PmLocationContract.class.getName());
        add(PmObjectContract.class.getName());
        add(RmDepartmentContract.class.getName());
        add(RmEmployeeContract.class.getName());
        add(RmEmployeeDepartmentContract.class.getName());
        add(SettingContract.class.getName());
        add(TmPhotoContract.class.getName());
        add(TmTaskContract.class.getName());
        add(TmTaskTaskTypeContract.class.getName());
        add(TmTaskTimeRegistrationContract.class.getName());
        add(TmTaskTypeContract.class.getName());
        add(UserContract.class.getName());

    }};
}
