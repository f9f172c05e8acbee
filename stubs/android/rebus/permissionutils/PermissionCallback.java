// Stand-in for a runtime permission helper library, which no registry here serves: the result
// callback that PermissionManager.callback takes.
package rebus.permissionutils;

public interface PermissionCallback {
    /**
     * granted: every asked permission is granted. foreverDenied: some denied permission may not
     * be asked for again (denied without a rationale to show).
     */
    void result(boolean granted, boolean foreverDenied);
}
