/*
 * Puts toPhoto behind the two external-storage permissions. toPhotoWithPermissionCheck calls
 * toPhoto directly when both permissions are held. Otherwise it stores a pending request and
 * either shows the activity's rationale dialog or asks the system. The activity forwards
 * onRequestPermissionsResult here, which grants the pending request or calls showDenied, then
 * clears it.
 */
package com.bridavia.photorepair.activitys;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class BaseExampleActivityPermissionsDispatcher {
  private static final int REQUEST_TOPHOTO = 0;

  private static final String[] PERMISSION_TOPHOTO = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  /**
   * This field is static, so only one pending request exists at a time across all activities. A
   * new check replaces it, and each handled result for REQUEST_TOPHOTO clears it.
   */
  private static GrantableRequest PENDING_TOPHOTO;

  private BaseExampleActivityPermissionsDispatcher() {
  }

  static void toPhotoWithPermissionCheck(BaseExampleActivity target,
      int resource_code) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_TOPHOTO)) {
      target.toPhoto(resource_code);
    } else {
      PENDING_TOPHOTO = new BaseExampleActivityToPhotoPermissionRequest(target, resource_code);
      // The rationale dialog receives PENDING_TOPHOTO, and its proceed method makes the same
      // system request as the else branch.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_TOPHOTO)) {
        target.showRationale(PENDING_TOPHOTO);
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_TOPHOTO, REQUEST_TOPHOTO);
      }
    }
  }

  static void onRequestPermissionsResult(BaseExampleActivity target,
      int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_TOPHOTO:
        // Success needs every entry in grantResults to be granted. Results with other request
        // codes fall to the default case and leave the pending request in place.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          if (PENDING_TOPHOTO != null) {
            PENDING_TOPHOTO.grant();
          }
        } else {
          target.showDenied();
        }
        PENDING_TOPHOTO = null;
        break;
      default:
        break;
    }
  }

  private static final class BaseExampleActivityToPhotoPermissionRequest implements GrantableRequest {
    /**
     * The activity is held weakly so a pending request does not keep it alive. Each method does
     * nothing if the activity has been collected.
     */
    private final WeakReference<BaseExampleActivity> weakTarget;

    private final int requestCode;

    private BaseExampleActivityToPhotoPermissionRequest(BaseExampleActivity target, int resource_code) {
      this.weakTarget = new WeakReference<BaseExampleActivity>(target);
      this.requestCode = resource_code;
    }

    // 重新请求
    @Override
    public void proceed() {
      BaseExampleActivity target = weakTarget.get();
      if (null == target) return; // Activity was garbage collected
      ActivityCompat.requestPermissions(target, PERMISSION_TOPHOTO, REQUEST_TOPHOTO);
    }

    // 取消
    @Override
    public void cancel() {
      BaseExampleActivity target = weakTarget.get();
      if (null == target) return; // Activity was garbage collected
      target.showDenied();
    }

    // 通过
    @Override
    public void grant() {
      BaseExampleActivity target = weakTarget.get();
      if (null == target) return; // Activity was garbage collected
      target.toPhoto(requestCode);
    }
  }
}
