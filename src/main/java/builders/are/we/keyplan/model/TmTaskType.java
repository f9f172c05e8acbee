/*
 * Task type read from a cursor, optionally under a column prefix for joined queries, and displayed
 * by its name.
 */
package builders.are.we.keyplan.model;

import android.database.Cursor;

import builders.are.we.keyplan.model.base.BaseTmTaskType;

public final class TmTaskType extends BaseTmTaskType {
    public TmTaskType(Cursor cursor) {
        super(cursor);
    }

    public TmTaskType(Cursor cursor, String prefix) {
        super(cursor, prefix);
    }

    @Override
    public String toString() {
        // List adapters and similar text views show the name directly.
        return getName();
    }
}
