/*
 * Wraps a department row read from a Cursor, with an optional column prefix; toString gives the
 * plain name, which the task summaries join into their department lists.
 */
package builders.are.we.keyplan.model;

import android.content.Context;
import android.database.Cursor;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.model.base.BaseRmDepartment;

public class RmDepartment extends BaseRmDepartment {

    public RmDepartment(final Cursor cursor) {
        super(cursor);
    }

    public RmDepartment(final Cursor cursor, final String prefix) {
        super(cursor, prefix);
    }

    @Override
    public String toString() {
        return getName();
    }

    public String getDisplayName(final Context context) {
        String displayName = getName();
        // The localized archived suffix is appended only when an archive timestamp is set.
        if (getArchivedDatetime() != null) {
            displayName += " " + context.getString(R.string.core_archived_suffix);
        }

        return displayName;
    }
}
