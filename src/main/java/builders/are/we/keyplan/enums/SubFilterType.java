/*
 * Sub-filter kinds; the task list in this code always passes ALL.
 */
package builders.are.we.keyplan.enums;

public enum SubFilterType {
    ALL,
    USER_DEPARTMENTS,
    USER,
}
