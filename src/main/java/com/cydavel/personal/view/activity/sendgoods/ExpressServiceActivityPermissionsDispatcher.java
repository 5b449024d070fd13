/*
 * Decides what happens when the activity asks for camera and storage access. If all three
 * permissions are already held it calls needPermission at once; otherwise it shows the rationale
 * or asks the system. onRequestPermissionsResult then picks the follow-up from the grant outcome.
 * Request code 1 ties each request to its result, so every use of it must change together.
 */
package com.cydavel.personal.view.activity.sendgoods;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

@SuppressWarnings("ALL")
final class ExpressServiceActivityPermissionsDispatcher {
    private static final int REQUEST_NEEDPERMISSION = 1;
    private static final String[] PERMISSION_NEEDPERMISSION = new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private ExpressServiceActivityPermissionsDispatcher() {
    }

    static void needPermissionWithPermissionCheck(ExpressServiceActivity target) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPERMISSION)) {
            target.needPermission();
        } else {
            // When a rationale is due, the activity's dialog uses the PermissionRequest to decide
            // whether to ask.
            if(PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
                target.whyPermission(new ExpressServiceActivityNeedPermissionPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, 1);
            }
        }
    }

    static void onRequestPermissionsResult(ExpressServiceActivity target, int requestCode, int[] grantResults) {
        // Results for any other request code are ignored.
        if(requestCode == 1) {
            if(PermissionUtils.verifyPermissions(grantResults)) {
                target.needPermission();
            } else {
                // A refusal with no rationale flag is treated as "never ask again", so the user is
                // sent toward settings; otherwise it counts as a plain denial.
                if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
                    target.againPermission();
                } else {
                    target.deniedPermission();
                }
            }
        }
    }

    private static final class ExpressServiceActivityNeedPermissionPermissionRequest implements PermissionRequest {
        /**
         * Weakly held so a pending dialog does not keep a finished activity alive; proceed and
         * cancel do nothing once it is gone.
         */
        private final WeakReference<ExpressServiceActivity> weakTarget;

        private ExpressServiceActivityNeedPermissionPermissionRequest(ExpressServiceActivity target) {
            this.weakTarget = new WeakReference(target);
        }

        public void proceed() {
            ExpressServiceActivity target = (ExpressServiceActivity)this.weakTarget.get();
            if(target != null) {
                ActivityCompat.requestPermissions(target, ExpressServiceActivityPermissionsDispatcher.PERMISSION_NEEDPERMISSION, 1);
            }

        }

        public void cancel() {
            ExpressServiceActivity target = (ExpressServiceActivity)this.weakTarget.get();
            if(target != null) {
                target.deniedPermission();
            }

        }
    }
}
