/*
 * Holds one activity entry: a PayInfoPair plus the id that ActivityRequest sets.
 */
package com.baidu.platformsdk.pay.order;

public final class ActivityItem extends PayInfoPair {
    String id;
}
