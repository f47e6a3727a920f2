/*
 * Declares an empty interface that serves as the type of the load listener.
 */
package com.baidu.platformsdk.image;

public interface BitmapProcessor {

}
