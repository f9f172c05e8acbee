/*
 * Filter kinds that each list group passes on to its query.
 */
package builders.are.we.keyplan.enums;

public enum FilterType {
    TODO,
    DEPARTMENT,
    MY_OBJECTS,
    HISTORY,
}
