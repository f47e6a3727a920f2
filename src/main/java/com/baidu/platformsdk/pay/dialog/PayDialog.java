/*
 * Base dialog for payment screens. The constructor applies the dialog style and fullscreen flag.
 * onCreate sets the subclass view, a rounded white background and vertical centring, and blocks
 * outside taps. Each show then sizes the window, either to the fixed width or to a width derived
 * from the orientation.
 */
package com.baidu.platformsdk.pay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.DeviceUtils;

public abstract class PayDialog extends Dialog implements View.OnClickListener {
	protected Context context;
	protected Handler handler;

	public PayDialog(Context context) {
		// The style comes from a named resource looked up at runtime.
		super(context, ResourceUtil.getResourceId(context, "bdp_dialog_style", "style"));
		this.context = context;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        handler = new Handler(context.getMainLooper());
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View root = createView(LayoutInflater.from(context));
        setContentView(root);
        getWindow().setBackgroundDrawable(context.getResources()
                .getDrawable(ResourceUtil.getResourceId(context, "bdp_bg_white_round", "drawable")));
        getWindow().setGravity(Gravity.CENTER_VERTICAL);
        setCancelable(false); // 不允许点击空白关闭dialog
	}

	@Override
	public void show() {
		super.show();
		// Every show recomputes the width, so an orientation change between shows is picked up.
		resizeWindow();
	}
	
    protected abstract boolean useFixedWidth();

	public void onClick(View v) {}

	@Override
	public void onBackPressed() {
		// Dialog ignores back while not cancelable, so the explicit dismiss is what closes it.
		super.onBackPressed();
		dismiss();
	}

	protected abstract View createView(LayoutInflater inflater);

	/**
	 * Portrait width is the screen width minus 11 dp margins each side; e.g. 1080
	 * px with 33 px margins gives 1014 px. Landscape uses screen height minus the margins, other
	 * orientations 0; fixed width is 278 dp.
	 */
	public final int resizeWindow() {
		int orientation = DeviceUtils.getOrientation(context);
    	int margin = DeviceUtils.dpToPx(context, 11.0f);
        int width = 0;
        if (orientation == 1) {
            width = DeviceUtils.getScreenWidth(context) - margin * 2;
        } else if (orientation == 0) {
            width = DeviceUtils.getScreenHeight(context) - margin * 2;
        }
        
    	if (useFixedWidth()) {
    		getWindow().setLayout(DeviceUtils.dpToPx(context, 278.0f), WindowManager.LayoutParams.WRAP_CONTENT);
    	} else {
            getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    	}
    	
    	// The orientation code is returned even when the fixed width was used.
    	return orientation;
	}
}
