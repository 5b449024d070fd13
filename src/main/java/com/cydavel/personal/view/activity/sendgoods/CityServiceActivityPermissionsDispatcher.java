/*
 * Runs the photo action through the runtime permission flow for camera and storage. It calls
 * needPermission at once when the permissions are already granted, and otherwise shows a rationale
 * or requests them. The request result is then mapped back to the activity's grant, denial or
 * never-ask-again handler.
 */
package com.cydavel.personal.view.activity.sendgoods;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class CityServiceActivityPermissionsDispatcher {
  /**
   * Request code 0 ties the request made here to the case handled in onRequestPermissionsResult.
   */
  private static final int REQUEST_NEEDPERMISSION = 0;

  private static final String[] PERMISSION_NEEDPERMISSION = new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private CityServiceActivityPermissionsDispatcher() {
  }

  static void needPermissionWithPermissionCheck(CityServiceActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPERMISSION)) {
      target.needPermission();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
        target.whyPermission(new CityServiceActivityNeedPermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(CityServiceActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDPERMISSION:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.needPermission();
      } else {
        // A denial with no rationale due is treated as never-ask-again. Otherwise it is a plain
        // denial.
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
   * Passed to the rationale dialog. It holds the activity weakly so a pending dialog does not keep
   * it alive, and does nothing once the activity is gone.
   */
  private static final class CityServiceActivityNeedPermissionPermissionRequest implements PermissionRequest {
    private final WeakReference<CityServiceActivity> weakTarget;

    private CityServiceActivityNeedPermissionPermissionRequest(CityServiceActivity target) {
      this.weakTarget = new WeakReference<CityServiceActivity>(target);
    }

    @Override
    public void proceed() {
      CityServiceActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
    }

    @Override
    public void cancel() {
      CityServiceActivity target = weakTarget.get();
      if (target == null) return;
      target.deniedPermission();
    }
  }
}
