/*
 * Subclasses PreferencesAbstract unchanged, giving this app its own preferences type.
 */
package builders.are.we.keyplan;

import builders.are.we.keyplanbase.PreferencesAbstract;

public class Preferences extends PreferencesAbstract {

}
