/*
 * Loads activity entries from a stored JSON config and hands them to a callback. Each public
 * method wraps its work in a Runnable and passes it to the inherited submit. LoadTask reads the
 * file with the inherited readJsonFile, turns each array entry into an ActivityInfo2 and reports
 * an ActivityList through the callback, always with code 0.
 */
package com.baidu.platformsdk.pay.marquee.activity;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.login.JsonFileStore;
import com.baidu.platformsdk.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActivityLoader
        extends JsonFileStore {

    public final void loadActivities(Context context, ICallback<ActivityList> callback) {
        submit(new LoadTask(context, callback));
    }

    public final void prefetch(Context context) {
        submit(new PrefetchTask(context));
    }

    final class LoadTask implements Runnable {

        private ICallback<ActivityList> callback;
        private Context context;

        LoadTask(Context context, ICallback<ActivityList> callback) {
            this.callback = callback;
            this.context = context;
        }

        @Override
        public void run() {
            // 解析活动列表信息
            JSONObject object = readJsonFile(context, "bdp_activity_config");
            // A missing or unreadable file reports null data, still with code 0, so callers must
            // check the data itself for null.
            if (object == null) {
                // 读取失败,返回空
                callback.onCallback(0, null, null);
                return;
            }

            ActivityList list = new ActivityList();
            if (!JSONObject.NULL.equals(object) && object != null) {
                try {
                    JSONArray activityArray = JsonUtils.getJSONArray(object, "ActivityList");
                    // Without an ActivityList array, the returned list keeps activities null
                    // rather than empty.
                    if (activityArray != null) {
                        list.activities = new ArrayList<ActivityInfo2>();
                        JSONObject activityObject = null;
                        for (int i = 0; i < activityArray.length(); i++) {
                            activityObject = activityArray.optJSONObject(i);

                            // 一定要有活动ID
                            String activityId = JsonUtils.getString(activityObject, "ActivityId");
                            // Entries without an ActivityId are skipped entirely.
                            if (TextUtils.isEmpty(activityId)) {
                                continue;
                            }

                            // 先把活动基本内容提取出来
                            String isExpired = JsonUtils.getString(activityObject, "IsExpire");
                            // A missing IsExpire value counts as "0". Only the exact string "0"
                            // marks an activity as not expired; any other value, such as "1" or
                            // "false", marks it expired.
                            if (TextUtils.isEmpty(isExpired)) {
                                isExpired = "0";
                            }

                            String beginTime = JsonUtils.getString(activityObject, "BeginTime");
                            String endTime = JsonUtils.getString(activityObject, "EndTime");
                            ActivityInfo2 info = new ActivityInfo2();
                            info.id = activityId;

                            if (isExpired.equals("0")) {
                                info.expired = false;
                            } else {
                                info.expired = true;
                            }

                            info.beginTime = beginTime;
                            info.endTime = endTime;
                            info.info = JsonUtils.getString(activityObject, "ActivityInfo");
                            list.activities.add(info);
                        }
                    }
                } catch (Exception e) {
                    // A failure part-way through keeps the entries added before it, and that
                    // partial list is still passed to the callback below.
                    e.printStackTrace();
                }
            }
            callback.onCallback(0, null, list);
        }

    }

    final class PrefetchTask implements Runnable {

        private Context context;

        PrefetchTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
        }

    }

}
