package tv.garvoza.professional.ui.activity;

import android.content.pm.PackageManager;

import tv.garvoza.professional.utils.PermissionRequester;

/**
 * A screen that asks for runtime permissions through PermissionRequester. permissionSuccess comes
 * once everything asked for is granted, at once when it already was; permissionFailue when the
 * user refuses any of it.
 */
public abstract class BasePermissionActivity extends BaseActivity {
    private int pendingRequestCode = -1;

    /**
     * requestCode 0 asks for storage, camera and phone state; 1, 2 and 3 for one of them.
     */
    public void doPermission(int requestCode) {
        pendingRequestCode = requestCode;
        new PermissionRequester(this, requestCode, new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted() {
                pendingRequestCode = -1;
                permissionSuccess();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != pendingRequestCode) {
            return;
        }
        pendingRequestCode = -1;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            permissionSuccess();
        } else {
            permissionFailue();
        }
    }

    public abstract void permissionSuccess();

    public abstract void permissionFailue();
}
