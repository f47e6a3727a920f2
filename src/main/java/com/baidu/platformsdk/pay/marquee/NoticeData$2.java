package com.baidu.platformsdk.pay.marquee;

import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.event.EventRecord;
import com.baidu.platformsdk.event.EventReporter;
import com.baidu.platformsdk.pay.model.ActionList;
import com.baidu.platformsdk.pay.order.ActivityItem;
import com.baidu.platformsdk.pay.order.ActivityResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds activity texts from queryInfo to the top of the notice list and merges the activity info
 * into the pay result.
 */
final class NoticeData$2 implements ICallback {
    final NoticeData noticeData;

    NoticeData$2(NoticeData noticeData) {
        this.noticeData = noticeData;
    }

	@Override
	public void onCallback(int resultCode, String resultDesc,
			Object extraData) {
		ActivityResponse actResponse = (ActivityResponse)extraData;
		if(resultCode == 0 && actResponse != null){
			// 只保留有文字的活动
			List<ActivityItem> activities = null;
			if(actResponse.activities != null && !actResponse.activities.isEmpty()){
				activities = new ArrayList<ActivityItem>();
				for(ActivityItem item : actResponse.activities){
					// Items without text are dropped, so a reply with only empty texts adds
					// nothing.
					if(!TextUtils.isEmpty(item.text)){
						activities.add(item);
					}
				}
			}
			if(activities != null && !activities.isEmpty()){
				// Inserted at index 0 so activities come before announcements already loaded.
				noticeData.notices.addAll(0, activities);
				noticeData.payCenter.exitWithCancel();
				EventReporter.report(noticeData.payCenter.getContext(), EventRecord.create(40));
			}
			ActionList actionInfo = actResponse.activityInfo;
			if(actionInfo != null){
				// The action list is created lazily and merged into, so earlier entries are kept.
				if(noticeData.payCenter.payResult == null){
					noticeData.payCenter.payResult = new ActionList();
				}
				noticeData.payCenter.payResult.merge(actionInfo);
			}
		}
		
    }
}
