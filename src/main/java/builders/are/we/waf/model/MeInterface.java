package builders.are.we.waf.model;

/**
 * The signed-in user as the framework sees it.
 */
public interface MeInterface {
    int getId();

    String getName();
}
