/*
 * Base for the SDK's dialogs. The constructor applies the bdp_dialog_style theme by default.
 * onCreate removes the title and background and installs the subclass's view. Every show is
 * followed by onScreenOrientationChanged, so subclasses can size the window once it exists.
 */
package com.baidu.platformsdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.baidu.platformsdk.resource.ResourceUtil;

/**
 * SDK 对话框基类：无标题、透明背景，内容由子类 {@link #onInflateView(LayoutInflater)} 提供；
 * 每次显示后调用 {@link #onScreenOrientationChanged()}，子类在其中按屏幕方向设置窗口尺寸。
 */
public abstract class BaseDialog extends Dialog {

    /** 创建对话框时传入的 Context */
    protected Context context;

    /** 使用默认样式 bdp_dialog_style */
    public BaseDialog(Context context) {
        this(context, ResourceUtil.getResourceId(context, "bdp_dialog_style", "style"));
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // getContext returns the themed context the Dialog built, so the inflated view picks up
        // the dialog theme rather than the raw context field.
        setContentView(onInflateView(LayoutInflater.from(getContext())));
    }

    @Override
    public void show() {
        super.show();
        onScreenOrientationChanged();
    }

    /**
     * 创建对话框的内容
     */
    protected abstract View onInflateView(LayoutInflater inflater);

    /**
     * 显示后及屏幕方向变化时调用，子类在此调整窗口尺寸
     */
    public void onScreenOrientationChanged() {
    }
}
