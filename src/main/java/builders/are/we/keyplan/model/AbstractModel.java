/*
 * Empty subclass giving this package its own AbstractModel type, adding no members.
 */
package builders.are.we.keyplan.model;

abstract public class AbstractModel extends builders.are.we.keyplanbase.model.AbstractModel {
}
