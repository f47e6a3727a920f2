/*
 * Subclass of the support library FileProvider with no added behavior, giving the SDK a provider
 * class of its own.
 */
package com.baidu.platformsdk.widget;

import android.support.v4.content.FileProvider;

public class BDFileProvider extends FileProvider {
}
