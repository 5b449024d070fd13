/*
 * Checks that the camera and both storage permissions are granted before calling
 * StoreDecorFragment.needPermission, and maps the outcome to one of the fragment's callbacks.
 * needPermissionWithPermissionCheck starts the check. The fragment must pass its permission result
 * to onRequestPermissionsResult so the shared request code can be matched. A pending rationale is
 * held through a weak reference, so it does not keep the fragment alive.
 */
package com.cydavel.personal.view.fragment.store;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class StoreDecorFragmentPermissionsDispatcher {
    /**
     * Request code used both when asking and when matching the result; onRequestPermissionsResult
     * ignores any other code.
     */
    private static final int REQUEST_NEEDPERMISSION = 4;
    /**
     * Checked as one group: needPermission runs only when all three entries are granted.
     */
    private static final String[] PERMISSION_NEEDPERMISSION = new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private StoreDecorFragmentPermissionsDispatcher() {
    }

    /**
     * Three outcomes. If everything is already granted, the work runs at once. If Android says a
     * rationale should be shown, the fragment gets a PermissionRequest to proceed or cancel.
     * Otherwise the system dialog is requested directly.
     */
    static void needPermissionWithPermissionCheck(StoreDecorFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_NEEDPERMISSION)) {
            target.needPermission();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_NEEDPERMISSION)) {
                target.whyPermission(new StoreDecorFragmentNeedPermissionPermissionRequest(target));
            } else {
                target.requestPermissions(PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
            }

        }
    }

    /**
     * Must be called by the fragment's own result callback; without it, nothing happens after the
     * system dialog closes.
     */
    static void onRequestPermissionsResult(StoreDecorFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEEDPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needPermission();
                } else {
                    // After a denial, a false rationale flag is Android's signal that the user
                    // chose not to be asked again, so againPermission is called; otherwise the
                    // denial is reported through deniedPermission.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_NEEDPERMISSION)) {
                        target.againPermission();
                    } else {
                        target.deniedPermission();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handed to whyPermission so the fragment's rationale UI can either continue to the system
     * request (proceed) or report a denial (cancel). Both do nothing if the fragment has already
     * been collected.
     */
    private static final class StoreDecorFragmentNeedPermissionPermissionRequest implements PermissionRequest {
        private final WeakReference<StoreDecorFragment> weakTarget;

        private StoreDecorFragmentNeedPermissionPermissionRequest(StoreDecorFragment target) {
            this.weakTarget = new WeakReference(target);
        }

        public void proceed() {
            StoreDecorFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
        }

        public void cancel() {
            StoreDecorFragment target = weakTarget.get();
            if (target == null) return;
            target.deniedPermission();
        }
    }
}
