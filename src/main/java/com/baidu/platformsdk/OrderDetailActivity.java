/*
 * Hosts the order-detail screen as a single OrderDetailController inside a transparent,
 * full-screen window. onCreate inflates the pay-center blank layout, builds a ControllerManager on
 * its main container and fills it with the controller, passing on the launching intent's extras.
 * The container's padding follows screen orientation and is recomputed on configuration changes.
 * Back presses and activity results go to the controller manager first.
 */
package com.baidu.platformsdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.pay.beandetail.OrderDetailController;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.DeviceUtils;

@SuppressLint("NewApi")
public class OrderDetailActivity extends BaseLoginActivity {
	
	private ControllerManager viewControllerManager;
	private ViewGroup contentContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setBackgroundDrawableResource(ResourceUtil.getResourceId(getBaseContext(), "bdp_transparent", "color"));
		
		if (Build.VERSION.SDK_INT >= 11)
            setFinishOnTouchOutside(false);
		
		setContentView(ResourceUtil.getResourceId(this, "bdp_paycenter_blank", "layout"));
    	contentContainer = (ViewGroup) findViewById(ResourceUtil.getResourceId(OrderDetailActivity.this, "bdp_paycenter_main", "id"));
    	
    	viewControllerManager = ControllerManager.create(this, contentContainer);
    	
    	Bundle extras = getIntent().getExtras();
    	BaseController controller = new OrderDetailController(viewControllerManager);
    	// replace makes this controller the content and gives it the intent extras as arguments;
    	// extras are null when the intent carries none.
    	viewControllerManager.replace(controller, extras);
    	
        int orientation = DeviceUtils.getScreenOrientation(getBaseContext());
        int pd = DeviceUtils.dip2px(getBaseContext(), 0);
        // DeviceUtils orientation code 1 gives pd on the sides and half of pd on top and bottom,
        // and code 0 gives the reverse; any other code leaves the padding unchanged.
        if (orientation == 1) {
        	contentContainer.setPadding(pd, pd / 2, pd, pd / 2);
        } else if (orientation == 0) {
        	contentContainer.setPadding(pd / 2, pd, pd / 2, pd);
        }
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

        int pd = DeviceUtils.dip2px(getBaseContext(), 0);
        // Applies the same two padding layouts keyed on Configuration constants: landscape gets pd
        // on the sides and half of it on top and bottom, and portrait gets the reverse.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	contentContainer.setPadding(pd, pd / 2, pd, pd / 2);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        	contentContainer.setPadding(pd / 2, pd, pd / 2, pd);
        }
		viewControllerManager.hideTop();
    }

	@Override
	public void onBackPressed() {
		// The controller stack handles back first, and the activity closes only when the stack
		// does not consume it.
		if (!viewControllerManager.onBackPressed()) {
			super.onBackPressed();
		}		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		viewControllerManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public ControllerManager getViewControllerManager() {
		return viewControllerManager;
	}

}
