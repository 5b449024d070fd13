/*
 * Routes the photo-picker launch through Android runtime permissions for the camera and storage.
 * needPermissionWithPermissionCheck opens the picker right away when all three are held. Otherwise
 * it shows the rationale or asks the system using request code 2. The activity must forward
 * onRequestPermissionsResult here so that a matching result can open the picker, report a denial
 * or send the user to settings.
 */
package com.cydavel.personal.view.activity.sendgoods;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class GoodsServiceActivityPermissionsDispatcher {
    private static final int REQUEST_NEEDPERMISSION = 2;

    private static final String[] PERMISSION_NEEDPERMISSION = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private GoodsServiceActivityPermissionsDispatcher() {
    }

    /**
     * The rationale comes first only when the platform says to show it; otherwise the system
     * dialog is requested directly.
     */
    static void needPermissionWithPermissionCheck(GoodsServiceActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPERMISSION)) {
            target.needPermission();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
                target.whyPermission(new GoodsServiceActivityNeedPermissionPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
            }
        }
    }

    /**
     * Ignores request codes other than 2. After a denial, if the rationale is no longer to be
     * shown, the user chose not to be asked again, so againPermission runs instead of
     * deniedPermission.
     */
    static void onRequestPermissionsResult(GoodsServiceActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEEDPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needPermission();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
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
     * Holds the activity through a weak reference so a pending rationale dialog does not keep it
     * alive. proceed and cancel do nothing once it is gone.
     */
    private static final class GoodsServiceActivityNeedPermissionPermissionRequest implements PermissionRequest {
        private final WeakReference<GoodsServiceActivity> weakTarget;

        private GoodsServiceActivityNeedPermissionPermissionRequest(GoodsServiceActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            GoodsServiceActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
        }

        @Override
        public void cancel() {
            GoodsServiceActivity target = weakTarget.get();
            if (target == null) return;
            target.deniedPermission();
        }
    }
}
