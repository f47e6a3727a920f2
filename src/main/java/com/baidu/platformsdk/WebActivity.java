/*
 * Shows a web page in a BrowserLayout below a title bar that is rebuilt as needed. show() starts
 * it with TITLE and URL extras. onCreate reads them, builds the title bar, adds the browser to the
 * content frame and loads the URL 50 ms later. The back button first lets the browser go back and
 * finishes only when it cannot; the close button always finishes. A configuration change rebuilds
 * the title bar and resizes the browser's control bar for the new orientation.
 */
package com.baidu.platformsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.widget.BrowserLayout;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.JsUrlUtils;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.SoftKeyboardResizer;

@SuppressLint("NewApi")
public class WebActivity extends BaseLoginActivity implements View.OnClickListener {
	
	/**
	 * Supplies no controller manager; the views of this screen are managed directly here.
	 */
	@Override
	public ControllerManager getViewControllerManager() {
		return null;
	}
	
	private FrameLayout contentFrame;
	private FrameLayout titleFrame;
	private ImageView backButton;
	private ImageView closeButton;
	private TextView titleView;

	protected LayoutInflater inflater;

	BrowserLayout webView;
	/**
	 * Both default to "", which stays in place when an extra is missing or empty.
	 */
	private String title = "";
	String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// The transparent window background, together with the zero transition below, lets the
		// page appear without a visible frame animation.
		getWindow().setBackgroundDrawableResource(ResourceUtil.getResourceId(getBaseContext(), "bdp_transparent", "color"));
		
		this.setContentView(ResourceUtil.getResourceId(getBaseContext(), "bdp_paycenter_web_frame", "layout"));
		SoftKeyboardResizer.assistActivity(this);
				
		inflater = LayoutInflater.from(this);
		titleFrame = (FrameLayout) this.findViewById(ResourceUtil.getResourceId(this, "bdp_paycenter_title_frame", "id"));
		webView = new BrowserLayout(this);
		
		String mTitle = getIntent().getStringExtra("TITLE");
		if (!TextUtils.isEmpty(mTitle)) {
			title = mTitle;
		}
		String mUrl = getIntent().getStringExtra("URL");
		if (!TextUtils.isEmpty(mUrl)) {			
			url = mUrl;
		}

		Logger.log();

		int orientation = DeviceUtils.getConfigOrientation(getBaseContext());
		// Rebuilds the title bar and rebinds the back and close buttons; it is also called on every
		// configuration change.
		setupTitleBar();
		webView.setControlBarSize(orientation);
		contentFrame = (FrameLayout) this.findViewById(ResourceUtil.getResourceId(getBaseContext(), "bdp_paycenter_content_frame", "id"));
		contentFrame.addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// The load is posted to the main looper with a 50 ms delay, after the views are attached.
		// The URL passes through processJavascriptUrl again here, so a URL from show() is
		// processed twice.
		Handler handler = new Handler(this.getMainLooper());
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Logger.log();
				webView.loadUrl(JsUrlUtils.processJavascriptUrl(url));
			}
		}, 50);

		// Forces the window to full screen in both directions.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		overridePendingTransition(0, 0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		int orientation = DeviceUtils.getConfigOrientation(getBaseContext());
		setupTitleBar();
		webView.setControlBarSize(orientation);
	}

	/**
	 * Old title views are removed before a new layout is inflated, so the buttons and title must
	 * be looked up again. The fields then point at the current views, which onClick compares by
	 * identity.
	 */
	private void setupTitleBar() {

		int titleId = ResourceUtil.getResourceId(this, "bdp_paycenter_title_web", "layout");
		titleFrame.removeAllViews();
		titleFrame.addView(inflater.inflate(titleId, null), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		backButton = (ImageView) this.findViewById(ResourceUtil.getResourceId(getBaseContext(), "bdp_paycenter_btn_back", "id"));
		closeButton = (ImageView) this.findViewById(ResourceUtil.getResourceId(getBaseContext(), "bdp_paycenter_iv_close", "id"));
		titleView = (TextView) this.findViewById(ResourceUtil.getResourceId(getBaseContext(), "bdp_paycenter_tv_title", "id"));
		titleView.setText(title);
		backButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			finish();
		} else if (v == backButton) {
			// onBack returns false when the browser has nothing to go back to, and the activity
			// then finishes.
			boolean onBack = webView.onBack();
			if (!onBack) {
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Browser child views are removed only when the activity is really finishing, not on an
		// ordinary pause.
		if (isFinishing()) {
			webView.removeAllViews();
		}
	}

	/**
	 * A null title or URL is not added, so the activity falls back to "". FLAG_ACTIVITY_NEW_TASK
	 * lets a non-activity context start it.
	 */
	public static void show(Context context, String title, String url) {

		Intent intent = new Intent(context, WebActivity.class);

		if (title != null)
			intent.putExtra("TITLE", title);
		if (url != null)
			intent.putExtra("URL", JsUrlUtils.processJavascriptUrl(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	 
}
