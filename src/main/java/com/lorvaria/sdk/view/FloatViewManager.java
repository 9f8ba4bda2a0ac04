/*
 * Shows, hides and tears down a floating ball in one of two ways, chosen on each call by
 * FloatPermissionManager.checkPermission. When it returns true, the ball is drawn by a bound
 * FloatViewService; otherwise a FloatViewNoNeedPermission view is added inside the activity's
 * content FrameLayout after a three-second delay. Showing either way first hides the other, so
 * only one ball is visible at a time. The shared state is the service reference, filled
 * asynchronously by the ServiceConnection, the in-content view, and the noNeedShown flag that the
 * delayed add rereads. The service path shows nothing until bindPermissionService has been called
 * and the connection has completed.
 */
package com.lorvaria.sdk.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.opengl.GLSurfaceView;
import android.os.IBinder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import lorvaria.sdk.manager.GDsdk;
import lorvaria.sdk.service.FloatViewService;

public class FloatViewManager {

    /**
     * In-content ball, tied to the activity it was built with; a show from a different activity
     * replaces it with a new instance.
     */
    private FloatViewNoNeedPermission floatView;

    /**
     * Set and cleared only by the connection callbacks and destroy(), so it stays null from the
     * bind request until onServiceConnected runs.
     */
    private FloatViewService mFloatViewService;
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mFloatViewService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mFloatViewService = ((FloatViewService.FloatViewServiceBinder) service).getService();
        }
    };
    /**
     * Nulled by destroy() and recreated lazily by showFloatView and hideFloatView.
     */
    private FloatPermissionManager permissionManager = new FloatPermissionManager();
    // Whether the in-content ball is still wanted when its delayed add runs.
    private boolean noNeedShown;

    public FloatViewManager() {

    }

    /**
     * Returns the current connection, which is null after destroy() until bindPermissionService
     * rebuilds it.
     */
    public ServiceConnection getServiceConnection() {
        return mServiceConnection;
    }

    /**
     * Recreates the connection if destroy() cleared it, then binds with BIND_AUTO_CREATE so the
     * service is started if it is not running; any bind failure is swallowed.
     */
    public void bindPermissionService(Context mainActivity) {
        if (mainActivity != null) {
            if (mServiceConnection == null) {
                mServiceConnection = new ServiceConnection() {

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        mFloatViewService = null;
                    }

                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        mFloatViewService = ((FloatViewService.FloatViewServiceBinder) service).getService();
                    }
                };
            }

            try {
                mainActivity.bindService(new Intent(mainActivity, FloatViewService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {

            }
        }

    }

    public void showFloatView(Activity mainActivity) {
        try {
            if (mainActivity == null || mainActivity.isFinishing()) {
                return;
            }

            if (permissionManager == null) {
                permissionManager = new FloatPermissionManager();
            }

            // A true check selects the service-drawn ball, and false selects the in-content view;
            // the same test picks the branch in hideFloatView.
            if (permissionManager.checkPermission(mainActivity)) {
                showFloatViewNeedPermission(mainActivity);
                return;
            } else {
                showFloatViewNoNeedPermission(mainActivity);
            }

        } catch (Exception e) {

        }
    }

    private void showFloatViewNeedPermission(Activity mainActivity) {
        if (mainActivity == null || mainActivity.isFinishing()) {
            return;
        }
        hideFloatViewNoNeedPermission();

        // Nothing is shown while GDsdk reports no login, whichever way the service reference
        // stands.
        if (mFloatViewService != null && GDsdk.getLogin()) {
            mFloatViewService.showFloat();
        } else if (mFloatViewService == null && GDsdk.getLogin()) {
            try {
                // If the connection is still pending, the float is not shown on this call; a later
                // call shows it once the service field is set. bindPermissionService rebuilds the
                // connection that destroy() cleared.
                bindPermissionService(mainActivity);

            } catch (Exception e) {

            }
            // binding is asynchronous, so the service may still be missing here
            if (mFloatViewService != null) {
                mFloatViewService.showFloat();
            }
        }
    }

    private void showFloatViewNoNeedPermission(final Activity context) {
        if (context == null || context.isFinishing()) {
            return;
        }
        hideFloatViewNeedPermission();
        // Set before the delay starts, so a hide during the three seconds clears it and cancels
        // the pending add.
        noNeedShown = true;

        // The wait runs on a background thread so the UI thread is not blocked, and all view work
        // is posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                }

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // Raises the z-order of every surface view in the content before the
                            // ball is added, so the ball draws over it.
                            surfaceViewSetting(context);
                        } catch (Exception ef) {

                        }
                        // Login is read after the delay, so a logout, a hide or the activity
                        // finishing during the wait prevents the view from appearing.
                        if (GDsdk.getLogin() && noNeedShown && !context.isFinishing()) {
                            final FrameLayout parent = (FrameLayout) context.getWindow().getDecorView()
                                    .findViewById(android.R.id.content);

                            // Three cases follow: an existing view from the same activity is
                            // re-added, a view from another activity is replaced by a new one, and
                            // with no view a new one is created.
                            if (floatView != null) {
                                if (floatView.getContext() == context) {
                                    floatView.setTag("gamedogsdk");
                                    addNoNeedFloatViewToWindow(parent);
                                } else {
                                    floatView = null;
                                    floatView = new FloatViewNoNeedPermission(context);
                                    floatView.setTag("gamedogsdk");
                                    // The tag lookup keeps a second ball from being stacked when a
                                    // view with this tag is already in the content; if one is
                                    // there, it is swapped out for the current view.
                                    if (parent.findViewWithTag("gamedogsdk") == null) {
                                        parent.addView(floatView);
                                        floatView.show();
                                        floatView.bringToFront();
                                    } else {
                                        addNoNeedFloatViewToWindow(parent);
                                    }
                                }
                            } else {
                                floatView = new FloatViewNoNeedPermission(context);
                                floatView.setTag("gamedogsdk");
                                if (parent.findViewWithTag("gamedogsdk") == null) {
                                    parent.addView(floatView);
                                } else {
                                    addNoNeedFloatViewToWindow(parent);
                                }

                                if (floatView != null) {
                                    floatView.show();
                                    floatView.bringToFront();
                                }
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Removes whatever view carries the tag, then adds floatView in the finally block so the add
     * happens even when the removal throws; if floatView itself was the tagged child, it is
     * detached and re-added.
     */
    private void addNoNeedFloatViewToWindow(FrameLayout parent) {
        try {

            parent.removeView(parent.findViewWithTag("gamedogsdk"));
        } catch (Exception e) {

        } finally {
            parent.addView(floatView);
        }
        if (floatView != null) {
            floatView.show();
            floatView.bringToFront();
        }
    }

    /**
     * Hides only the ball of the path the current permission check selects.
     */
    public void hideFloatView(Context context) {
        try {
            if (permissionManager == null) {
                permissionManager = new FloatPermissionManager();
            }
            if (permissionManager.checkPermission(context)) {
                hideFloatViewNeedPermission();
            } else {
                hideFloatViewNoNeedPermission();
            }
        } catch (Exception e) {

        }
    }

    private void hideFloatViewNeedPermission() {
        if (mFloatViewService != null) {
            mFloatViewService.hideFloat();
        }
    }

    private void hideFloatViewNoNeedPermission() {
        // Clearing the flag also stops a delayed add that is still waiting.
        noNeedShown = false;
        if (floatView != null) {
            floatView.hide();
        }
    }

    /**
     * Acts only when the view belongs to the given activity, so a view already rebuilt for another
     * activity survives.
     */
    public void destoryFloatView(Activity mainActivity) {
        if (floatView != null && floatView.getContext() == mainActivity) {
            floatView.destroy();
            floatView = null;
        }
    }

    /**
     * Walks the tree depth-first, recursing into every ViewGroup and setting both z-order flags on
     * each SurfaceView leaf; GLSurfaceView is a SurfaceView subclass and so also matches the first
     * leaf test.
     */
    private void getSurfaceView(ViewGroup parents) {
        for (int i = 0; i < parents.getChildCount(); i++) {
            if (parents.getChildAt(i) instanceof ViewGroup) {
                View child = parents.getChildAt(i);
                getSurfaceView((ViewGroup) child);
            } else if (parents.getChildAt(i) instanceof SurfaceView) {
                SurfaceView sfview = (SurfaceView) parents.getChildAt(i);
                sfview.setZOrderOnTop(true);
                sfview.setZOrderMediaOverlay(true);
            } else if (parents.getChildAt(i) instanceof GLSurfaceView) {
                GLSurfaceView glview = (GLSurfaceView) parents.getChildAt(i);
                glview.setZOrderOnTop(true);
                glview.setZOrderMediaOverlay(true);
            }
        }
    }

    private void surfaceViewSetting(Activity context) {
        FrameLayout parent = (FrameLayout) context.getWindow().getDecorView().findViewById(android.R.id.content);
        getSurfaceView(parent);
    }

    /**
     * Drops every reference without hiding the ball or unbinding the service; later show and hide
     * calls rebuild the permission manager and connection on demand.
     */
    public void destroy() {
        floatView = null;
        mServiceConnection = null;
        mFloatViewService = null;
        permissionManager = null;
    }

}
