/*
 * Bound service that owns the overlay floating ball. Clients bind, take the service from
 * FloatViewServiceBinder, and call showFloat() or hideFloat(). The first showFloat() builds the
 * ball and adds it to the WindowManager; later calls only change its visibility, and hideFloat()
 * never removes the window.
 */
package lorvaria.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import lorvaria.sdk.activity.GDActivityManager;
import lorvaria.sdk.common.ResourceUtils;

/**
 * 有悬浮窗权限时,把浮标加到 WindowManager 上显示
 */
public class FloatViewService extends Service {
    private ImageView floatView;

    public class FloatViewServiceBinder extends Binder {
        public FloatViewService getService() {
            return FloatViewService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, and every binder leads to this same service instance.
        return new FloatViewServiceBinder();
    }

    public void showFloat() {
        if (floatView == null) {
            floatView = new ImageView(this);
            floatView.setImageResource(ResourceUtils.getDrawableId(this, "lorvaria_sdk_float"));
            floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GDActivityManager.JumperUser(FloatViewService.this);
                }
            });
            // FLAG_NOT_FOCUSABLE keeps key input with the window below. TYPE_APPLICATION_OVERLAY
            // needs the draw-over-apps permission that FloatPermissionManager checks.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            // Anchored top-left; with no coordinates set, the ball sits in that corner.
            params.gravity = Gravity.START | Gravity.TOP;
            ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(floatView, params);
        }
        floatView.setVisibility(View.VISIBLE);
    }

    public void hideFloat() {
        // Before the first showFloat() there is nothing to hide.
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
    }
}
