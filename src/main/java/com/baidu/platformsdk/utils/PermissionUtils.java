/*
 * Checks and requests Android permissions. A runtime request stores one static listener, and
 * onRequestPermissionsResult later reports to it. The host activity must therefore forward its
 * result callback here, and each new request replaces the earlier listener. On Android O and
 * later, a missing install-unknown-apps permission brings up a confirm dialog offering the system
 * settings page. checkApkInstallPermission skips that check on its first call, recording the call
 * in PrefsStore.
 */
package com.baidu.platformsdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.baidu.platform.util.PrefsStore;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限检测与申请
 */
public class PermissionUtils {

    /**
     * Android O更新后 权限检测
     *
     * @return false:未审核状态  true:已经审核通过
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static boolean isHasInstallPermissionWithO(Context context) {
        // Below O this returns true, so callers on older releases are never blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (context == null) {
                return false;
            }
            return context.getPackageManager().canRequestPackageInstalls();
        } else {
            //VERSION.SDK_INT <26 默认有权限，不走这个方法
            return true;
        }
    }

    /**
     * Android O ，前往设置界面
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void startInstallPermissionSettingActivity(Context context) {
        if (context == null) {
            return;
        }
        // The package: URI opens the unknown-sources settings for this app only.
        Uri packageUri = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        context.startActivity(intent);
    }


    /**
     * 权限申请
     */
    public static boolean requestRuntimePermissions(Activity activity, String[] permissions, PermissionListener listener) {
        // The listener is stored first. When nothing is missing, granted() fires right away;
        // otherwise it fires later through onRequestPermissionsResult.
        mListener = listener;
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }

        if (!permissionList.isEmpty()) {
            // Only the missing permissions are requested, with request code 1. false means the
            // outcome is still pending.
            ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), 1);
            return false;
        } else {
            mListener.granted();
            return true;
        }
    }

    private static PermissionListener mListener;

    /**
     * 权限申请结果
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is cancelled, reports nothing to the
        // listener. requestCode is not checked.
        if (grantResults.length > 0) {
            List<String> deniedPermissions = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // granted() runs once per granted entry, so two granted permissions call it
                    // twice. denied() runs once with every refused permission.
                    mListener.granted();
                } else {
                    deniedPermissions.add(permissions[i]);
                }
            }

            if (!deniedPermissions.isEmpty()) {
                mListener.denied(deniedPermissions);
            }
        }
    }

    public interface PermissionListener {
        void granted();

        void denied(List<String> deniedPermission);
    }

    /**
     * 检测 安装来源权限
     *
     * @return 是否拥有安装来源权限,8.0以下默认有
     */

    public static boolean getApkInstallPermission(final Context context) {
        // While the dialog is shown this returns false, and the user's choice is not reported
        // back, so callers must check again later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isHasInstallPermissionWithO(context)) {   // 没有安装未知应用权限
                final ConfirmDialog dialog = new ConfirmDialog(context);
                dialog.setContent(context.getString(ResourceUtil.getResourceId(context,
                        "bdp_account_need_setup_install_permission", "string")));
                dialog.setButtonB(context.getString(ResourceUtil.getResourceId(context, "bdp_account_need_setup_install_permission_comfirm", "string")), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        startInstallPermissionSettingActivity(v.getContext());
                    }
                });
                dialog.setButtonA(context.getString(ResourceUtil.getResourceId(context, "bdp_cancel", "string")),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * 检测读写权限
     */
    public static boolean checkWritePermission(final Activity activity) {
        String permissions[] = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The granted callback does nothing, so the return value is the only success signal
            // when permissions were already held. Denial shows a toast.
            return requestRuntimePermissions(activity, permissions, new PermissionListener() {
                @Override
                public void granted() {
                }

                @Override
                public void denied(List<String> deniedPermission) {
                    Toast.makeText(activity, "获取权限失败\n请在系统设置为应用添加权限", Toast.LENGTH_LONG).show();

                }
            });
        } else {
            return true;
        }
    }

    /**
     * 检测安装来源权限
     */
    public static boolean checkApkInstallPermission(final Activity activity) {
        // The first call returns true without checking and sets the flag. For example, on O
        // without the permission, the first call returns true and the second shows the dialog and
        // returns false.
        boolean isNotFirstInstall = PrefsStore.getInstance(activity)
                .getBoolean("bdp_not_first_install");
        if (isNotFirstInstall) {//非首次安装apk
            return getApkInstallPermission(activity);
        } else {//首次安装
            PrefsStore.getInstance(activity).putBoolean("bdp_not_first_install",
                    true);
            return true;
        }
    }


}
