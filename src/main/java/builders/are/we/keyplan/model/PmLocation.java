/*
 * Wraps a location row read from a Cursor, with an optional column prefix, and gives its plain
 * name for lists and a display name that appends the localized archived suffix.
 */
package builders.are.we.keyplan.model;

import android.content.Context;
import android.database.Cursor;

import builders.are.we.keyplan.R;
import builders.are.we.keyplan.model.base.BasePmLocation;

@SuppressWarnings("WeakerAccess")
public final class PmLocation extends BasePmLocation {

    public PmLocation(final Cursor cursor) {
        super(cursor);
    }

    public PmLocation(final Cursor cursor, final String prefix) {
        super(cursor, prefix);
    }

    @Override
    public String toString() {
        return getName();
    }

    public String getDisplayName(final Context context) {
        String displayName = getName();
        // Only whether the archive timestamp is present matters, not its value.
        if (getArchivedDatetime() != null) {
            displayName += " " + context.getString(R.string.core_archived_suffix);
        }

        return displayName;
    }
}
