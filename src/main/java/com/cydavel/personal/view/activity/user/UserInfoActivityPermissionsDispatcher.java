/*
 * Routes the avatar-picker launch through Android runtime permission checks for camera and
 * storage. If all three permissions are held, needPermission runs at once. If the system suggests
 * a rationale, whyPermission is shown. Otherwise the system is asked under request code 6, and the
 * activity forwards the answer to onRequestPermissionsResult here.
 */
package com.cydavel.personal.view.activity.user;

import android.Manifest;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class UserInfoActivityPermissionsDispatcher {

    /**
     * Only this code is matched in onRequestPermissionsResult; any other code is ignored.
     */
    private static final int REQUEST_NEEDPERMISSION = 6;

    private static final String[] PERMISSION_NEEDPERMISSION = new String[] {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private UserInfoActivityPermissionsDispatcher() {
    }

    static void needPermissionWithPermissionCheck(UserInfoActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPERMISSION)) {
            target.needPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
            target.whyPermission(new UserInfoActivityNeedPermissionPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
        }
    }

    static void onRequestPermissionsResult(UserInfoActivity target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEEDPERMISSION:
                // Every entry must be granted. A denial with no rationale suggested is treated as
                // never-ask-again and sends the user to settings; otherwise it counts as a plain
                // denial.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needPermission();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
                        target.againPermission();
                    } else {
                        target.denidePermission();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handed to the rationale dialog. It holds the activity weakly, so a dialog that outlives the
     * activity does not keep it alive, and both methods return without acting once it is gone.
     */
    private static final class UserInfoActivityNeedPermissionPermissionRequest implements PermissionRequest {

        private final WeakReference<UserInfoActivity> weakTarget;

        private UserInfoActivityNeedPermissionPermissionRequest(UserInfoActivity target) {
            this.weakTarget = new WeakReference<UserInfoActivity>(target);
        }

        @Override
        public void proceed() {
            UserInfoActivity target = weakTarget.get();
            if (target == null) return;
            // Reissues the same system request with code 6, so the answer arrives through
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
        }

        @Override
        public void cancel() {
            UserInfoActivity target = weakTarget.get();
            if (target == null) return;
            target.denidePermission();
        }
    }
}
