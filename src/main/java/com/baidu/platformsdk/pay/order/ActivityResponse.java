/*
 * Carries the parsed activity entries and the wrapped ActivityInfo extra data.
 */
package com.baidu.platformsdk.pay.order;

import com.baidu.platformsdk.pay.model.ActionList;

import java.util.List;

public final class ActivityResponse {

    public List<ActivityItem> activities;

    public ActionList activityInfo;
}
