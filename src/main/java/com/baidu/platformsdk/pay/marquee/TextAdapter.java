/*
 * Source of marquee items by position: display text, clickability, click value and count.
 */
package com.baidu.platformsdk.pay.marquee;

public abstract class TextAdapter {

    public abstract String getText(int position);

    public abstract boolean isSelectable(int position);

    public abstract String getValue(int position);

    public abstract int getCount();

}
