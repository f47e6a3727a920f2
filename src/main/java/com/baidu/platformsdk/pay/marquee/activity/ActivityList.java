/*
 * Holder for parsed activities; the list stays null when no array was found.
 */
package com.baidu.platformsdk.pay.marquee.activity;

import java.util.List;

public final class ActivityList {

    public List<ActivityInfo2> activities;

}
