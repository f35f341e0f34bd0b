/*
 * Checks runtime permissions as soon as it is constructed and asks the system for those not yet
 * granted. The request code picks the set: 0 checks all three permissions together, and 1 to 3
 * check a single one through permissionByCode. When nothing is missing, callback.onGranted runs at
 * once on the calling thread. Otherwise the system delivers the answer to the activity's
 * onRequestPermissionsResult under the same code, and this class never calls the callback for it.
 */
package tv.garvoza.professional.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;

public class PermissionRequester {
    public static int requestCode = 0;
    /**
     * 写外部存储（包括读）权限的常量。
     */
    private static String WRITE_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static String CAMERA_PERMISSION = Manifest.permission.CAMERA;
    private static String PHONE_STATE_PERMISSION = Manifest.permission.READ_PHONE_STATE;

    /**
     * Codes 1, 2 and 3 map to storage, camera and phone state; the same number is sent as the
     * request code, so the activity's result handler can tell the cases apart.
     */
    private static SparseArray<String> permissionByCode = new SparseArray<>();

    static {
        permissionByCode.put(1, WRITE_STORAGE_PERMISSION);
        permissionByCode.put(2, CAMERA_PERMISSION);
        permissionByCode.put(3, PHONE_STATE_PERMISSION);
    }

    private String[] permissions = new String[]{WRITE_STORAGE_PERMISSION, CAMERA_PERMISSION, PHONE_STATE_PERMISSION};
    private ArrayList<String> pendingPermissions = new ArrayList<>();
    private final PermissionCallback callback;
    private final int requestType;
    private Activity activity;

    public PermissionRequester(Activity activity, int requestCode, PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.requestType = requestCode;
        requestPermissions();
    }

    public void requestPermissions() {
        if (this.requestType == 0) {
            //检查权限操作，没有授权添加到未许权限列表
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    pendingPermissions.add(permissions[i]);
                }
            }

            //未许校验，动态申请
            if (pendingPermissions.size() > 0) {
                //动态申请未授权的权限
                requestPermissionArray(pendingPermissions.toArray(new String[pendingPermissions.size()]));
            } else {
                callback.onGranted();
            }
        } else {
            if (ContextCompat.checkSelfPermission(activity, permissionByCode.get(this.requestType)) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(permissionByCode.get(this.requestType));
            } else {
                callback.onGranted();
            }
        }
    }

    private void requestPermissionArray(String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestType);
    }

    private void requestPermission(String permissions) {
        ActivityCompat.requestPermissions(activity, new String[]{permissions}, requestType);
    }

    public interface PermissionCallback {
        void onGranted();
    }
}
