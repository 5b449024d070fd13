/*
 * Permission gate for StartActivity's startup chain: it checks the five location, storage and
 * audio permissions and calls back into the activity's needPermission, whyPermission,
 * deniedPermission or againPermission. A full grant, either already held or returned under request
 * code 3, continues startup, and a refusal ends it or points to settings.
 */
package com.cydavel.personal.view.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class StartActivityPermissionsDispatcher {
    /**
     * Links the request made here to its result in onRequestPermissionsResult; no other code is
     * handled.
     */
    private static final int REQUEST_NEEDPERMISSION = 3;

    private static final String[] PERMISSION_NEEDPERMISSION = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};

    private StartActivityPermissionsDispatcher() {
    }

    static void needPermissionWithPermissionCheck(StartActivity target) {
        // When every permission is already held, startup continues at once without any prompt.
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPERMISSION)) {
            target.needPermission();
        } else {
            // A rationale is shown first when the system suggests it for any of the permissions;
            // otherwise the request goes straight to the system.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
                target.whyPermission(new StartActivityNeedPermissionPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
            }
        }
    }

    /*package*/ static void onRequestPermissionsResult(StartActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEEDPERMISSION:
                // Every entry in grantResults must be a grant for startup to continue.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needPermission();
                } else {
                    // After a refusal, no rationale means the user chose never to ask again, so
                    // settings are suggested; otherwise it is a plain denial.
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

    private static final class StartActivityNeedPermissionPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale dialog does not keep a finished activity alive;
         * proceed and cancel do nothing once it has been collected.
         */
        private final WeakReference<StartActivity> weakTarget;

        private StartActivityNeedPermissionPermissionRequest(StartActivity target) {
            this.weakTarget = new WeakReference<StartActivity>(target);
        }

        @Override
        public void proceed() {
            StartActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
        }

        @Override
        public void cancel() {
            StartActivity target = weakTarget.get();
            if (target == null) return;
            target.deniedPermission();
        }
    }
}
