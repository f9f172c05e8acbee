/*
 * Restricts TmTaskType rows to types linked to a task through TmTaskTaskType rows that are not
 * marked deleted; it returns this for chaining.
 */
package builders.are.we.keyplan.query;

import builders.are.we.waf.database.query.WhereConstraints;

public class TmTaskTypeQuery extends WhereConstraints {

    //<editor-fold desc="Constructors">
    public TmTaskTypeQuery(String name) {
        super(name);
    }
    //</editor-fold>

    //<editor-fold desc="Callapsar functions">
    public TmTaskTypeQuery filterByTmTaskId(Integer tmTaskId) {
        WhereConstraints whereConstraints = new WhereConstraints();
        // A null task id is replaced by 0, so the subquery is still built and only matches rows
        // whose tm_task_id is 0.
        whereConstraints.add("TmTaskTaskType.tm_task_id", tmTaskId != null ? tmTaskId : 0);
        whereConstraints.add("TmTaskTaskType.is_deleted", false);

        add("TmTaskType.tm_task_type_id IN ( " +
                "SELECT TmTaskTaskType.tm_task_type_id " +
                    "FROM TmTaskTaskType " +
                    "WHERE " + whereConstraints.build() +
                ")");
        return this;
    }
    //</editor-fold>

}
