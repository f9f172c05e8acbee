/*
 * Wraps a group row read from a Cursor, with an optional column prefix, and shows it by name,
 * marking archived groups with a localized suffix.
 */
package builders.are.we.keyplan.model;

import android.content.Context;
import android.database.Cursor;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.model.base.BasePmGroup;

public class PmGroup extends BasePmGroup {

    public PmGroup(final Cursor cursor) {
        super(cursor);
    }

    public PmGroup(final Cursor cursor, final String prefix) {
        super(cursor, prefix);
    }

    @Override
    public String toString() {
        return getName();
    }

    public String getDisplayName(final Context context) {
        String displayName = getName();
        // Any non-null archive timestamp counts as archived, so a name like Alpha becomes "Alpha"
        // plus a space and the suffix string.
        if (getArchivedDatetime() != null) {
            displayName += " " + context.getString(R.string.core_archived_suffix);
        }

        return displayName;
    }
}
