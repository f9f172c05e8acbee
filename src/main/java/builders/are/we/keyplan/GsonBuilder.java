/*
 * Subclasses the shared GsonBuilder unchanged, giving this package its own type.
 */
package builders.are.we.keyplan;

public class GsonBuilder extends builders.are.we.waf.GsonBuilder {
}
