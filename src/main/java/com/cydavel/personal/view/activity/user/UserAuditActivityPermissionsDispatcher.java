/*
 * Gates UserAuditActivity.needPermission behind the camera and storage permissions.
 * needPermissionWithPermissionCheck calls needPermission at once when all of them are held. If the
 * system asks for a rationale it shows the activity's dialog; otherwise it requests the
 * permissions under code 5. onRequestPermissionsResult then calls needPermission on a full grant,
 * otherwise againPermission or deniedPermission.
 */
package com.cydavel.personal.view.activity.user;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class UserAuditActivityPermissionsDispatcher {
  private static final int REQUEST_NEEDPERMISSION = 5;

  private static final String[] PERMISSION_NEEDPERMISSION = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private UserAuditActivityPermissionsDispatcher() {
  }

  static void needPermissionWithPermissionCheck(UserAuditActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPERMISSION)) {
      target.needPermission();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
        target.whyPermission(new UserAuditActivityNeedPermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(UserAuditActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDPERMISSION:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.needPermission();
      } else {
        // After a denial, no pending rationale means the user chose not to be asked again, so the
        // settings guidance runs. If a rationale is still pending, the denial is plain.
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

  private static final class UserAuditActivityNeedPermissionPermissionRequest implements PermissionRequest {
    /**
     * A weak reference stops a pending dialog from keeping a finished activity alive. proceed and
     * cancel do nothing once the activity has been collected.
     */
    private final WeakReference<UserAuditActivity> weakTarget;

    private UserAuditActivityNeedPermissionPermissionRequest(UserAuditActivity target) {
      this.weakTarget = new WeakReference<UserAuditActivity>(target);
    }

    @Override
    public void proceed() {
      UserAuditActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
    }

    @Override
    public void cancel() {
      UserAuditActivity target = weakTarget.get();
      if (target == null) return;
      target.deniedPermission();
    }
  }
}
