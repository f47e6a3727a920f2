/*
 * Base class for pages hosted in a container. The host calls the final methods init, pause and
 * destroy, which forward to the overridable hooks, so subclasses override only the hooks. init
 * always runs onCreate before onCreateView with the same param. The host or subclass fills the
 * public rootView and viewType fields, and findView returns null until rootView is assigned.
 */
package com.baidu.platform.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.platform.container.ViewType;
import com.baidu.platform.util.ResourceIds;

/**
 * BDContainerActivity中页面的基类：init时依次onCreate、onCreateView，之后rootView加入容器；
 * pause时onStop，destroy时onDestroy
 */
public abstract class BaseView {

	public ViewGroup rootView;
	public ViewType viewType;
	protected Context mContext;

	public BaseView(Context context) {
		this.mContext = context;
	}

	public void onCreate(Object param) {
	}

	public void onCreateView(Object param) {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public final void init(Object param) {
		onCreate(param);
		onCreateView(param);
	}

	public final void pause() {
		onStop();
	}

	public final void destroy() {
		onDestroy();
	}

	public ViewType getViewType() {
		return viewType;
	}

	public View findView(int id) {
		return rootView == null ? null : rootView.findViewById(id);
	}

	public String getStringByName(String name) {
		return mContext.getString(ResourceIds.getStringId(mContext, name));
	}
}
