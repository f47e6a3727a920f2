/*
 * Dialog with a content text view and two buttons. Its style, layout and view ids are resolved by
 * name through ResourceUtil. Button clicks are forwarded to the public TipsListener, and show
 * fixes the window width in density-independent units.
 */
package com.baidu.platformsdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.DeviceUtils;

public final class TipsDialog extends Dialog implements android.view.View.OnClickListener {

	private android.view.View cancelButton;
	public android.widget.TextView contentText;
	public TipsListener listener;
	private android.view.View okButton;

	public TipsDialog(Context context)
	{
		// The style, layout and ids are resolved by resource name at runtime, so these names must
		// exist in the app's resources.
		super(context, ResourceUtil.getResourceId(context, "bdp_dialog_style", "style"));
		LayoutInflater inflater;
		View dialogLayout;
		inflater = LayoutInflater.from(context);
		dialogLayout = inflater.inflate(ResourceUtil.getResourceId(context, "bdp_tips_dialog", "layout"), null);
		contentText = (TextView)dialogLayout.findViewById(ResourceUtil.getResourceId(context, "bdpContentText", "id"));
		cancelButton = dialogLayout.findViewById(ResourceUtil.getResourceId(context, "btnCancel", "id"));
		cancelButton.setOnClickListener(this);
		okButton = dialogLayout.findViewById(ResourceUtil.getResourceId(context, "bdpOk", "id"));
		okButton.setOnClickListener(this);
		setContentView(dialogLayout);
	}
	
	/**
	 * Nothing happens without a listener. Neither button dismisses the dialog here, so the
	 * listener decides whether to close it.
	 */
	@Override
	public final void onClick(View view)
	{
		if (listener == null) {
			return;
		}
		if (view == cancelButton) {
			listener.onCancel();
		} else if (view == okButton) {
			listener.onConfirm();
		}
	}
	
	/**
	 * The window is sized after super.show(): 278 dp wide, converted to pixels for the device, and
	 * as tall as its content.
	 */
	@Override
	public final void show()
	{
		super.show();
		getWindow().setLayout(DeviceUtils.dipToPx(getContext(), 278F), ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	public interface TipsListener {
		void onConfirm();
		void onCancel();
	}
}
