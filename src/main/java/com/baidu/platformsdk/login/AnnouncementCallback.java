/*
 * Handles the network reply for announcements. A successful reply with parseable JSON is cached to
 * the bdp_announcement file and delivered; otherwise the cached file is used instead. The wrapped
 * callback gets announcements filtered by the current server time, or status -2 when neither
 * source parses.
 */
package com.baidu.platformsdk.login;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.config.ServerClock;
import com.baidu.platformsdk.pay.order.AnnouncementList;
import com.baidu.platformsdk.utils.LoginPrefs;

import org.json.JSONObject;

/**
* 从网络获取到公告
*/
final class AnnouncementCallback implements ICallback
{
	final Context context;
	final ICallback callback;
	
	AnnouncementCallback(Context context, ICallback callback)
	{
		this.context = context;
		this.callback = callback;
	}
	
	@Override
	public void onCallback(int statusCode, String error, Object data)
	{
		JSONObject json = (JSONObject)data;
		AnnouncementList list;
		if(statusCode == 0 && json != null && (list = AnnouncementList.parse(json)) != null)
		{
			// 重置公告最后一次显示时间并保存当前公告
			if(JsonFileStore.writeJsonFile(context, json, "bdp_announcement"))
			{
				// The alarm time is stamped only when the file write succeeds, so a failed write
				// keeps the previous timestamp.
				LoginPrefs.setAlarmTime(context, ServerClock.currentServerTime());
			}
			callback.onCallback(0, "", list.getAnnouncements(ServerClock.currentServerTime()));
		}
		else
		{
			JSONObject annoucementJson = JsonFileStore.readJsonFile(context, "bdp_announcement");
			AnnouncementList cachedList = null;
			if(annoucementJson != null)
			{
				cachedList = AnnouncementList.parse(annoucementJson);
			}
			if(annoucementJson == null || cachedList == null)
			{
				// Clears the stored alarm time whenever no usable cache exists.
				LoginPrefs.setAlarmTime(context, 0);
			}
			if(cachedList != null)
			{
				callback.onCallback(0, "", cachedList.getAnnouncements(ServerClock.currentServerTime()));
			}
			else
			{
				callback.onCallback(-2, "bdp_announcement: format error", null);
			}
		}
	}
}
