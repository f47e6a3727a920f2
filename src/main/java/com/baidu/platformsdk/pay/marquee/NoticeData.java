/*
 * Holds the notice entries that NoticeView shows and fills them from two PayHelper requests, both
 * started by loadNotices. Announcements are appended to the shared notices list. Named activities
 * from queryInfo are inserted at its front, and their action info is merged into the CashierPage's
 * payResult. Each request that adds entries also calls exitWithCancel on the page. Both callbacks
 * write to the same list, so the final order depends on which reply arrives first.
 */
package com.baidu.platformsdk.pay.marquee;

import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.PayHelper;
import com.baidu.platformsdk.pay.cashier.CashierPage;
import com.baidu.platformsdk.pay.model.ActionList;
import com.baidu.platformsdk.pay.order.ActivityItem;
import com.baidu.platformsdk.pay.order.ActivityResponse;
import com.baidu.platformsdk.perf.PerformanceTag;
import com.baidu.platformsdk.perf.PerformanceTagManager;
import com.baidu.platformsdk.pay.order.PayInfoPair;

import java.util.ArrayList;
import java.util.List;

public final class NoticeData {

	/**
	 * 公告
	 */
	public List<PayInfoPair> notices = null;
	
	CashierPage payCenter;

	public NoticeData(CashierPage payCenter) {
		this.payCenter = payCenter;
		// Starts empty, so hasNotices is false until a request adds entries.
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
					// Appended at the end, after any activities already inserted at the front.
					notices.addAll(notice);
					payCenter.exitWithCancel();
				}
			}
		});

		final NoticeData noticeData = this;
		PayHelper.queryInfo(payCenter.getContext(), new ICallback() {
			@Override
			public void onCallback(int resultCode, String resultDesc,
					Object extraData) {
				ActivityResponse actResponse = (ActivityResponse)extraData;
				// Only a zero result with a response is used; any other result leaves notices and
				// payResult unchanged.
				if(resultCode == 0 && actResponse != null){
					// 只保留有文字的活动
					List<ActivityItem> activities = null;
					if(actResponse.activities != null && !actResponse.activities.isEmpty()){
						// Items with an empty name are dropped, and an empty or missing activity
						// list adds nothing.
						activities = new ArrayList<ActivityItem>();
						for(ActivityItem item : actResponse.activities){
							if(!TextUtils.isEmpty(item.name)){
								activities.add(item);
							}
						}
					}
					if(activities != null && !activities.isEmpty()){
						// Inserted at index 0 so activities come before announcements; a
						// performance tag is queued each time this happens.
						noticeData.notices.addAll(0, activities);
						noticeData.payCenter.exitWithCancel();
						PerformanceTagManager.enqueue(noticeData.payCenter.getContext(), PerformanceTag.create(40));
					}
					ActionList actionInfo = actResponse.activityInfo;
					if(actionInfo != null){
						// payResult is created on first use, and each later reply is merged into
						// it.
						if(noticeData.payCenter.payResult == null){
							noticeData.payCenter.payResult = new ActionList();
						}
						noticeData.payCenter.payResult.merge(actionInfo);
					}
				}
			}
		});
	}



}
