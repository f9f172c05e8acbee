/*
 * Entry contexts that each list group pairs with a FilterType.
 */
package builders.are.we.keyplan.enums;

public enum EntryContext {
    TODAY,
    LATER,
    ASSIGN,
}
