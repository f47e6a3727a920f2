/*
 * Cashier page that sets the default title and fills the content area from layoutResId.
 * attachContent inflates that layout into the paycontent container, calling initContent before
 * adding it and bindContent afterwards on the whole parent. It also turns the host's hasPayInfo
 * flag and dispatched codes into retry or back actions on the loading view.
 */
package com.baidu.platformsdk.pay.dialog;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.pay.marquee.NoticeData;
import com.baidu.platformsdk.pay.widget.PayCenterLoadingView;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ResourceUtils;

public abstract class PayContentPage extends PayBasePage {
	public int layoutResId;
	public int extraLayoutId;
	CashierDialog cashierDialog;

	public PayContentPage(ControllerManager manager, CashierDialog cashierDialog) {
		super(manager, cashierDialog);
		this.cashierDialog = cashierDialog;
		// Runs before the view exists; the text is shown when onViewCreated refreshes the title.
		setTitle(ResourceUtils.getStringResource(activity, "bdp_paycenter_title"));
	}
	
	protected void setTitle(String title) {
		super.setTitle(title);
	}
	
	protected void showActivityArea(NoticeData noticeData) {
		super.showActivityArea(noticeData);
	}
	
	protected void setActivityVisible(boolean visible) {
		super.setActivityVisible(visible);
	}

	protected abstract void initContent(ViewGroup view);

	protected abstract void bindContent(ViewGroup view);

	protected final void attachContent(ViewGroup parent) {
		LinearLayout main = (LinearLayout) parent.findViewById(ResourceUtil.getResourceId(
				activity, "bdp_paycenter_layout_paycontent", "id"));
		ViewGroup layout;
		// layoutResId must hold a valid layout before the content is built, since it is inflated
		// as is.
		if ((layout = (ViewGroup) inflater.inflate(layoutResId, null)) != null)
		{
			initContent(layout);
			main.addView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// bindContent gets the whole parent rather than only the inflated layout.
		bindContent(parent);
	}

	protected final void onDataReady() {
		super.onDataReady();
		// The flag is read and cleared, so a set flag triggers the retry view once.
		boolean hadPayInfo = this.cashierDialog.hasPayInfo;
		this.cashierDialog.hasPayInfo = false;
		if (hadPayInfo) {
			showRetry();
		}
   	}
   
    /**
     * Errors also pass through dispatchCode, so codes 0 and 1 get the same handling either way.
     */
    public void dispatchError(int errCode) {
    	super.dispatchError(errCode);
    	dispatchCode(errCode);
    }
    
    public void dispatchCode(int errCode) {
    	super.dispatchCode(errCode);
    	// Code 0 offers a retry that reruns the host's onPrepare; code 1 turns the button into a
    	// back action that finishes the manager; other codes change nothing here.
    	if (errCode == 0) {
    		showRetry();
    	} else if (errCode == 1) {
			loadingView.showErrorMessage(cashierDialog.errorMessage);
			loadingView.setBtnText(ResourceUtils.getStringResource(PayContentPage.this.activity, "bdp_paycenter_tips_back"));
			loadingView.setOnRetryListener(new PayCenterLoadingView.OnRetryListener()
			{
			  public void onRetry()
			  {
				  cashierDialog.manager.finish();
			  }
			});
		}
     }
    
    private void showRetry() {
    	loadingView.showErrorMessage(cashierDialog.errorMessage);
    	loadingView.setOnRetryListener(new PayCenterLoadingView.OnRetryListener() {
    		public void onRetry() {
    			cashierDialog.onPrepare();
			}
		});
    }
}
