/*
 * Row model built from a Cursor; its fields and loading come from the base class.
 */
package builders.are.we.keyplan.model;

import android.database.Cursor;

import builders.are.we.keyplan.model.base.BaseRmEmployeeDepartment;

public class RmEmployeeDepartment extends BaseRmEmployeeDepartment {

    public RmEmployeeDepartment(final Cursor cursor) {
        super(cursor);
    }
}
