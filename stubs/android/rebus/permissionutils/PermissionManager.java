// Stand-in for a runtime permission helper library, which no registry here serves: only the
// members the app calls. It checks with ContextCompat.checkSelfPermission, requests with
// ActivityCompat.requestPermissions, and reports through the PermissionCallback once the host's
// onRequestPermissionsResult hands the answer to handleResult. Main thread only.
package rebus.permissionutils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PermissionManager {

    /** Requests waiting for their answer, by request code. */
    private static final SparseArray<PermissionManager> PENDING = new SparseArray<>();
    /** Request codes stay below 0x10000, as FragmentActivity requires. */
    private static int sNextRequestCode = 0x7000;

    private final List<String> mPermissions = new ArrayList<>();
    private boolean mAskAgain;
    private AskAgainCallback mAskAgainCallback;
    private PermissionCallback mCallback;

    private PermissionManager() {
    }

    public static PermissionManager Builder() {
        return new PermissionManager();
    }

    public PermissionManager permission(PermissionEnum... permissions) {
        for (PermissionEnum permission : permissions) {
            mPermissions.add(permission.getPermission());
        }
        return this;
    }

    public PermissionManager askAgain(boolean askAgain) {
        mAskAgain = askAgain;
        return this;
    }

    public PermissionManager askAgainCallback(AskAgainCallback askAgainCallback) {
        mAskAgainCallback = askAgainCallback;
        return this;
    }

    public PermissionManager callback(PermissionCallback callback) {
        mCallback = callback;
        return this;
    }

    /** Reports granted at once when nothing is missing; otherwise asks the user for the rest. */
    public void ask(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            report(true, false);
            return;
        }
        int requestCode = sNextRequestCode;
        sNextRequestCode = sNextRequestCode == 0xFFFF ? 0x7000 : sNextRequestCode + 1;
        PENDING.put(requestCode, this);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    public static void handleResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager manager = PENDING.get(requestCode);
        if (manager != null && activity != null) {
            PENDING.remove(requestCode);
            manager.onResult(activity, permissions, grantResults);
        }
    }

    public static void handleResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        handleResult(fragment.getActivity(), requestCode, permissions, grantResults);
    }

    /** An asked permission absent from the answer (a cancelled request) keeps its current state. */
    private void onResult(final Activity activity, String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            int i = Arrays.asList(permissions).indexOf(permission);
            boolean granted = i >= 0
                    ? i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED
                    : ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            report(true, false);
            return;
        }
        for (String permission : denied) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                report(false, true);
                return;
            }
        }
        if (mAskAgain && mAskAgainCallback != null) {
            mAskAgainCallback.showRequestPermission(askAgain -> {
                if (askAgain) {
                    ask(activity);
                } else {
                    report(false, false);
                }
            });
        } else {
            report(false, false);
        }
    }

    private void report(boolean granted, boolean foreverDenied) {
        if (mCallback != null) {
            mCallback.result(granted, foreverDenied);
        }
    }
}
