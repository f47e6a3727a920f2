/*
 * Builds a non-cancelable dialog from the bdp_dialog_sure layout that shows a title, a message
 * with clickable phone numbers, and an optional single button. Callers set the title, the public
 * content field and the button before the dialog is shown, because onInflateView reads those
 * fields once when it builds the view. onScreenOrientationChanged sets the window width from the
 * screen size minus a fixed margin on each side.
 */
package com.baidu.platformsdk.a.dialog;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.widget.BaseDialog;

public final class AccountForbiddenDialog extends BaseDialog {
	private String buttonText;
	private View.OnClickListener buttonListener;
	/**
	 * Public so callers can assign the message directly; it must be set before inflation or it
	 * will not appear.
	 */
	public String content;
	private float textSize;
	private String title;
	private TextView titleView;
	private TextView contentView;
	private TextView buttonView;

	public AccountForbiddenDialog(Context context) {
		super(context);
	}

	@Override
	public final View onInflateView(LayoutInflater inflater) {
		View view = inflater.inflate(
				ResourceUtil.getResourceId(context, "bdp_dialog_sure", "layout"), null);
		titleView = (TextView) view
				.findViewById(ResourceUtil.getResourceId(context, "txtTitle", "id"));
		contentView = (TextView) view
				.findViewById(ResourceUtil.getResourceId(context, "txtContent", "id"));
		buttonView = (TextView) view
				.findViewById(ResourceUtil.getResourceId(context, "btnA", "id"));

		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		// The autolink mask is set before setText because links are detected when the text is set.
		if (!TextUtils.isEmpty(content)) {
			contentView.setAutoLinkMask(Linkify.PHONE_NUMBERS);
			contentView.setText(content);
		}
		// The button is set up only when both a label and a listener exist; otherwise its
		// visibility stays as the layout declares it.
		if (!TextUtils.isEmpty(buttonText) && buttonListener != null) {
			buttonView.setText(buttonText);
			buttonView.setOnClickListener(buttonListener);
			buttonView.setVisibility(View.VISIBLE);
		}

		// Not cancelable, so the back key and outside touches do not close it; only a dismiss
		// call, such as the one in the button listener, does.
		setCancelable(false);
		return view;
	}

	@Override
	public final void onScreenOrientationChanged() {
		int orientation = DeviceUtils.getScreenOrientation(context);
		// Example: if 25dp converts to 75 px and the screen is 1080 px wide in portrait, width =
		// 1080 - 2*75 = 930 px; landscape uses the screen height in the same formula.
		int padding = DeviceUtils.dp2px(context, 25.0F);
		int width;
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			width = DeviceUtils.getScreenWidth(context) - padding * 2;
		} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			width = DeviceUtils.getScreenHeight(context) - padding * 2;
		} else {
			width = 0;
		}
		getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public final void setTitle(String title) {
		this.title = title;
		this.textSize = 20F;
	}

	/**
	 * Returns this so the call can be chained after construction.
	 */
	public final AccountForbiddenDialog setButton(String buttonText, View.OnClickListener buttonListener) {
		this.buttonText = buttonText;
		this.buttonListener = buttonListener;
		return this;
	}

}
