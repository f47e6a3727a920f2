package com.baidu.platformsdk.pay.marquee;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.PayHelper;
import com.baidu.platformsdk.pay.cashier.CashierPage;
import com.baidu.platformsdk.pay.order.PayInfoPair;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the pay center announcements and activity texts shown by NoticeView.
 */
public final class NoticeData {

	/**
	 * 公告
	 */
	public List<PayInfoPair> notices = null;
	
	CashierPage payCenter;

	public NoticeData(CashierPage payCenter) {
		this.payCenter = payCenter;
		notices = new ArrayList<PayInfoPair>();

	}

	public boolean hasNotices() {
		return notices != null && !notices.isEmpty();
	}
	
	/**
	 * 刷新公告
	 */
	public void loadNotices() {
		PayHelper.loadAnnouncements(payCenter.getContext(), new ICallback(){
			@Override
			public void onCallback(int resultCode, String resultDesc, Object extraData) {
				List<PayInfoPair> notice = (List<PayInfoPair>)extraData;
				if(notice != null && !notice.isEmpty()){
					notices.addAll(notice);
					// This is called whenever new notices arrive.
					payCenter.exitWithCancel();
				}
			}
		});

		PayHelper.queryInfo(payCenter.getContext(), new NoticeData$2(this));
	}



}
