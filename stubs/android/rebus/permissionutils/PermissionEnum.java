// Stand-in for a runtime permission helper library, which no registry here serves: only the
// members the app calls.
package rebus.permissionutils;

import android.Manifest;

public enum PermissionEnum {
    CAMERA(Manifest.permission.CAMERA),
    CALL_PHONE(Manifest.permission.CALL_PHONE);

    private final String mPermission;

    PermissionEnum(String permission) {
        mPermission = permission;
    }

    /** The manifest permission name. */
    public String getPermission() {
        return mPermission;
    }
}
