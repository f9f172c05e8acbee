/*
 * Defines an empty marker interface for photo adapters.
 */
package builders.are.we.waf.adapter;

public interface PhotoAdapterInterface {
}
