/*
 * Declares no members of its own; it only marks itself as a BitmapProcessor.
 */
package com.baidu.platformsdk.image;

public final class NoopBitmapProcessor implements BitmapProcessor {
}
