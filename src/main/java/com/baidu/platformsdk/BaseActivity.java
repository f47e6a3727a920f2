/*
 * Base for SDK activities that requests a title-less window before super.onCreate, ahead of any
 * content a subclass sets.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * SDK 界面的父类：去掉标题栏，由子类设置自己的内容。
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
}
