/*
 * Link record between a task and a task type, used for TmTask's link batches.
 */
package builders.are.we.keyplan.model;

import android.database.Cursor;

import builders.are.we.keyplan.model.base.BaseTmTaskTaskType;

public final class TmTaskTaskType extends BaseTmTaskTaskType {
    public TmTaskTaskType() {
    }

    public TmTaskTaskType(Cursor cursor) {
        super(cursor);
    }
}
