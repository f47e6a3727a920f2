/*
 * Declares a single init hook that receives an Android Context.
 */
package com.baidu.platformsdk;

import android.content.Context;

public abstract interface ContextInitializer {

	public abstract void init(Context context); 

}
