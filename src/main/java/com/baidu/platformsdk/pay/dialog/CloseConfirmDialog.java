/*
 * Confirmation dialog asking whether to give up paying, with an ensure and a cancel button.
 * Listeners can be supplied before or after the view exists: each setter stores its listener and
 * binds it at once if the button has been found. createView binds the stored listeners when it
 * inflates the layout.
 */
package com.baidu.platformsdk.pay.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtil;

/**
 * 收银台关闭弹窗
 * 
 */
public final class CloseConfirmDialog extends PayDialog {

	/**
	 * Builder for creating instances quickly.
	 * 
	 */
	public static final class Builder {

		/**
		 * Created in the constructor so each setter can forward to it; CashierDialog reads this
		 * field directly.
		 */
		CloseConfirmDialog dialog;

		public Builder(Context context) {
			dialog = new CloseConfirmDialog(context);
		}

		public final Builder setEnsureListener(View.OnClickListener ensureListener) {
			dialog.setEnsureListener(ensureListener);
			return this;
		}

		public final Builder setCancelListener(View.OnClickListener cancelListener) {
			dialog.setCancelListener(cancelListener);
			return this;
		}
	}

	private View.OnClickListener ensureListener;
	private View.OnClickListener cancelListener;
	private String tipContent = null;
	private String giveUpContent = null;
	private TextView tipText;
	private TextView giveUpText;
	
	private View ensureButton;
	private View cancelButton;

	public CloseConfirmDialog(Context context) {
		super(context);
	}

	public final void setEnsureListener(View.OnClickListener listener) {
		ensureListener = listener;
		// Buttons stay null until createView runs, so the stored listener is bound there instead.
		if (ensureButton != null) {
			ensureButton.setOnClickListener(ensureListener);
		}
	}

	public final void setCancelListener(View.OnClickListener listener) {
		cancelListener = listener;
		if (cancelButton != null) {
			cancelButton.setOnClickListener(cancelListener);
		}
	}

	@Override
	protected final boolean useFixedWidth() {
		// Asks PayDialog for a fixed width, where ExtendDialog answers false.
		return true;
	}

	@Override
	protected final View createView(LayoutInflater inflater) {
		// inflate from layout
		View rootView = inflater.inflate(ResourceUtil.getResourceId(this.context,
						"bdp_paycenter_layout_dialog_close", "layout"), null);
		tipText = (TextView) rootView.findViewById(ResourceUtil.getResourceId(
				this.context, "bdp_paycenter_tv_dialog_tip_tip", "id"));
		giveUpText = (TextView) rootView.findViewById(ResourceUtil.getResourceId(
				this.context, "bdp_paycenter_tv_dialog_is_give_up_pay", "id"));
		ensureButton = rootView.findViewById(ResourceUtil.getResourceId(this.context,
				"bdp_paycenter_btn_dialog_ensure", "id"));
		cancelButton = rootView.findViewById(ResourceUtil.getResourceId(this.context,
				"bdp_paycenter_btn_dialog_cancel", "id"));
		
		// 设置文案
		if (tipContent != null) {
			// Text is replaced only for non-null content; otherwise the layout's own text remains.
			tipText.setText(tipContent);
		}
		
		if (giveUpContent != null) {
			giveUpText.setText(giveUpContent);
		}

		// setup listeners
		if (ensureListener != null)
			ensureButton.setOnClickListener(ensureListener);
		if (cancelListener != null)
			cancelButton.setOnClickListener(cancelListener);
		return rootView;
	}

}
