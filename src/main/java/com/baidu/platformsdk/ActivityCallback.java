/*
 * Defines how a component receives activity results and learns that its host activity is ready.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;

public interface ActivityCallback {

	boolean handleActivityResult(int requestCode, Intent data);
	
	void onActivityReady(Activity activity);

}
