// Stand-in for a runtime permission helper library, which no registry here serves: only the
// members the app calls.
package rebus.permissionutils;

/** Asked after the user denied a permission but may still be shown why it is needed. */
public interface AskAgainCallback {

    /** The app explains the permission, then answers through response exactly once. */
    void showRequestPermission(UserResponse response);

    interface UserResponse {
        /** true requests the permissions again; false reports them as denied. */
        void result(boolean askAgain);
    }
}
