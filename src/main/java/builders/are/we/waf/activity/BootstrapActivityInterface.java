package builders.are.we.waf.activity;

/**
 * Marks the bootstrap activity, which runs before a signed-in user exists.
 */
public interface BootstrapActivityInterface {
}
