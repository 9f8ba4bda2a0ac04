/*
 * An ImageView floating button, sized to its image, that is added to an activity's content
 * FrameLayout; a click hands the activity to GDActivityManager.JumperUser. show() and hide() only
 * toggle visibility, while destroy() detaches the view from its parent.
 */
package com.lorvaria.sdk.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import lorvaria.sdk.activity.GDActivityManager;
import lorvaria.sdk.common.ResourceUtils;

/**
 * 不需要悬浮窗权限的浮标:加在 Activity 的内容布局里,点击打开用户中心
 */
public class FloatViewNoNeedPermission extends ImageView {

    public FloatViewNoNeedPermission(final Activity context) {
        super(context);
        setImageResource(ResourceUtils.getDrawableId(context, "lorvaria_sdk_float"));
        // FrameLayout params match the activity's content container, android.R.id.content.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GDActivityManager.JumperUser(context);
            }
        });
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void destroy() {
        // Does nothing when the view is not attached.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
