/*
 * Employee model that can be built from a Cursor or from an id and a User, and shows itself
 * through its user's text.
 */
package builders.are.we.keyplan.model;

import android.database.Cursor;

import builders.are.we.keyplan.model.base.BaseRmEmployee;

import java.util.Locale;

public class RmEmployee extends BaseRmEmployee {

    /**
     * Builds an employee without a cursor, linking the given user.
     */
    public RmEmployee(int rmEmployeeId, User user) {
        this();
        setUser(user);
        setRmEmployeeId(rmEmployeeId);
    }

    public RmEmployee() {
    }

    public RmEmployee(final Cursor cursor) {
        super(cursor);
    }

    @Override
    public String toString() {
        String displayValue;
        // With an id and a user it shows the user's text, with an id but no user e.g.
        // "RmEmployee[5]", and with no id "---".
        if (getRmEmployeeId() != null) {
            final User user = getUser();
            if (user != null) {
                displayValue = user.toString();
            } else {
                displayValue = String.format(Locale.getDefault(), "RmEmployee[%d]", getRmEmployeeId());
            }
        } else {
            displayValue = "---";
        }
        return displayValue;
    }
}
