/*
 * Checks and requests the permission to draw over other apps: checkPermission() reports whether it
 * is held, and applyPermission() opens the system screen where the user grants it.
 */
package com.lorvaria.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮窗权限(在其他应用上层显示)
 */
public class FloatPermissionManager {

    public boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        // Before Android M the overlay permission is granted at install, so there is nothing to
        // check.
        return true;
    }

    /**
     * 打开系统的授权界面
     */
    public void applyPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
