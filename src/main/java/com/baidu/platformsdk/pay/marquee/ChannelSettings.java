/*
 * Marks preferred payment channels for the cashier, using the activities that ActivityLoader
 * fetches. apply loads the activity list, clears the isOpenPriorChannel flag in the bdp_pref
 * preferences, then walks each activity. An activity with id "2" may have a time window; if it has
 * none, or the window covers the current time, its info is parsed as a PayChannelList. Every
 * PayChannel in the passed list whose code matches one of those ids gets type 99. An activity with
 * id "1" sets isOpenPriorChannel back to true, and the caller's callback then runs through
 * MainThreadCallback with 0 on success or Integer.MIN_VALUE when the load failed or gave no list.
 */
package com.baidu.platformsdk.pay.marquee;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.MainThreadCallback;
import com.baidu.platformsdk.config.ServerClock;
import com.baidu.platformsdk.pay.cashier.CashierPage;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.marquee.activity.ActivityInfo2;
import com.baidu.platformsdk.pay.marquee.activity.ActivityList;
import com.baidu.platformsdk.pay.marquee.activity.ActivityLoader;
import com.baidu.platformsdk.pay.marquee.activity.PayChannelList;
import com.baidu.platformsdk.utils.DateUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public final class ChannelSettings {

	/**
	 * Public, so callers can reach the loader that apply uses; each apply call starts a new load
	 * through it.
	 */
	public ActivityLoader channelState = new ActivityLoader();

	/**
	 * channels is an untyped list whose elements are cast to PayChannel and changed in place;
	 * callback may be null.
	 */
	public void apply(final CashierPage cashierPage, final List channels, final ICallback callback) {
		channelState.loadActivities(cashierPage.getContext(), new ICallback() {
			@Override
			public void onCallback(int resultCode, String resultDesc,
					Object extraData) {
				ActivityList activityList = (ActivityList)extraData;
				SharedPreferences perferences = cashierPage.getContext().getSharedPreferences("bdp_pref",
						Context.MODE_PRIVATE);
				Editor editor = perferences.edit();
				// The flag is cleared before the result is checked, so it stays false after a
				// failed load or when no activity has id "1".
				editor.putBoolean("isOpenPriorChannel", false);
				editor.commit();
				if (resultCode == 0 && activityList != null
						&& activityList.activities != null) {
					for (ActivityInfo2 activity : activityList.activities) {
						ActivityInfo2 hit;
						// Only activities with id "2" can mark channels; equals is called on the
						// id, so each activity needs a non-null id.
						if ((hit = activity).id.equals("2")) {
							if (hit != null) {
								boolean active = true;

								// 优先支付方式活动有开始结束时间日期的情况
								if (hit.expired) { 
									// A missing begin or end time defaults to the server time
									// shifted by a fixed offset, formatted like the stored times.
									if (TextUtils.isEmpty(hit.beginTime)) {
										hit.beginTime = DateUtil.formatDate(
												DateUtil.toDate(ServerClock.currentServerTime() - 1112096768L),
												"yyyy-MM-dd HH:mm:ss");
									}

									if (TextUtils.isEmpty(hit.endTime)) {
										hit.endTime = DateUtil.formatDate(
												DateUtil.toDate(ServerClock.currentServerTime() + 1112096768L),
												"yyyy-MM-dd HH:mm:ss");
									}

									// Both bounds are strict: now must be after begin and before
									// end, so a time equal to either bound is inactive. now comes
									// from the device clock, while any filled-in defaults come
									// from ServerClock.
									Date begin = DateUtil.parseDate(hit.beginTime, "yyyy-MM-dd HH:mm:ss");
									Date end = DateUtil.parseDate(hit.endTime, "yyyy-MM-dd HH:mm:ss");
									Date now = new Date();

									active = now.after(begin) && now.before(end) ? true : false;
								}

								if (active) {
									String data = hit.info;

									// info is the JSON text handed to PayChannelList; a null value
									// skips marking.
									if (data != null && !JSONObject.NULL.equals(data)) {
										PayChannelList idList = new PayChannelList(
												data);

										// 填充优先支付方式
										if (idList.channelIds != null
												&& (!idList.channelIds.isEmpty())) {

											// Each listed id is compared with each channel code,
											// so an id listed twice only sets the type again and
											// ids with no matching channel are ignored.
											for (String id : idList.channelIds) {
												for (PayChannel channel : (List<PayChannel>)channels) {
													if (id.equals(channel.code)) {
														channel.type = 99;
													}
												}
											}

										}
									}
								}
							}
						} else if(activity.id.equals("1")){
							// Activity "1" sets the same bdp_pref flag that was cleared above;
							// several "1" entries just write true again.
							SharedPreferences priorPrefs = cashierPage.getContext().getSharedPreferences("bdp_pref",
									Context.MODE_PRIVATE);
							Editor priorEditor = priorPrefs.edit();
							priorEditor.putBoolean("isOpenPriorChannel", true);
							priorEditor.commit();
						}
					}

					// 0 is reported whenever the load succeeded with a list, even if no channel
					// was marked.
					if (callback != null) {
						MainThreadCallback.wrap(callback).onCallback(0, null, null);
					}
				} else {
					if (callback != null) {
						// Integer.MIN_VALUE marks a failed or empty load; the channels are left
						// untouched.
						MainThreadCallback.wrap(callback).onCallback(Integer.MIN_VALUE, null, null);
					}
				}
			}
		});
	}

}
