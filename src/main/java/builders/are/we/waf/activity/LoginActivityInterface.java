package builders.are.we.waf.activity;

/**
 * Marks the login activity, which runs before a signed-in user exists.
 */
public interface LoginActivityInterface {
}
