/*
 * Shows the notice list of a NoticeData as a scrolling text strip inside an inflated layout. The
 * constructor stores the data in a static field shared by every NoticeView. It builds a
 * ScrollTextView whose adapter reads names and values straight from that list, and it hides the
 * inflated layout when there is nothing to show. refresh rebuilds the strip after the data
 * changes, and tapping an entry with a value opens it in WebActivity. The strip is reset when it
 * is replaced or when the view leaves the window.
 */
package com.baidu.platformsdk.pay.marquee;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ResourceUtils;
import com.baidu.platform.util.ToastUtil;

@SuppressLint("NewApi")
public final class NoticeView extends LinearLayout {

    private LinearLayout contentLayout;
    private ScrollTextView noticeList;
	/**
	 * Static, so building another NoticeView replaces the data that every existing instance and
	 * its adapter reads.
	 */
	public static NoticeData notices;

    public NoticeView(Context context, NoticeData notices) {
        super(context);
        NoticeView.notices = notices;
        
        View v = LayoutInflater.from(getContext()).inflate(
                ResourceUtil.getResourceId(getContext(), "bdp_paycenter_layout_activity_notices", "layout"), null);
        this.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        contentLayout = (LinearLayout) findViewById(ResourceUtil.getResourceId(getContext(), "bdp_paycenter_layout_notice_content", "id"));
        
        renderNotices();
        
    	// Visibility of the inflated child is set only here; refresh later changes the outer view,
    	// not this child.
    	if(notices.hasNotices()){
    		v.setVisibility(View.VISIBLE);
    	}else{
    		v.setVisibility(View.GONE);
    	}
    }
    
	/**
	 * Boolean overload: true shows the view, false removes it from layout with GONE.
	 */
	public void setVisibility(boolean visible) {
		if (visible) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
	}

	public void refresh() {

		if (notices.hasNotices()) {
			this.setVisibility(true);
			renderNotices();
		} else {
			this.setVisibility(false);
		}

	}
	
	private void renderNotices() {

		// With no entries, any current strip is left in place.
		if (notices.notices == null || notices.notices.isEmpty()) {
			return;
		}

		// The old strip is reset before a new one replaces it.
		if (noticeList != null) {
			noticeList.reset();
			noticeList = null;
		}
		
		initList();
		// Clearing the container first keeps a single strip in it.
		contentLayout.removeAllViews();
		contentLayout.addView(noticeList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		noticeList.scroll();
	}

    private void initList() {

    	noticeList = new ScrollTextView(getContext());
        noticeList.setOnClickTextCallback(new ScrollTextView.OnTextClickListener() {
                    @Override
                    public void onTextClick(String value) {
                        // Entries without a value do nothing. A value is passed to WebActivity
                        // with the notice title string, and any exception there shows a short
                        // toast instead.
                        if (TextUtils.isEmpty(value)) {
                            return;
                        }
                        try {
                        	WebActivity.show(getContext(), ResourceUtils.getStringResource(getContext(), "bdp_paycenter_payment_notice"), value);
                        } catch (Exception e) {
                            ToastUtil.showShort(getContext(),
                            		ResourceUtils.getStringResource(getContext(), "bdp_paycenter_tips_cannot_open_webapp"));
                        }
                    }
        });
        
        noticeList.setAdapter(new TextAdapter() {

			@Override
			public String getValue(int index) {
				// Reads the static list on each call, so the adapter follows later changes to that
				// list.
				return notices.notices.get(index).value;
			}

			@Override
			public int getCount() {
				return notices.notices.size();
			}

			@Override
			public String getText(int index) {
				return notices.notices.get(index).name;
			}

			@Override
			public boolean isSelectable(int index) {
				// Entries with an empty value are not selectable, matching the click handler that
				// ignores them.
				if(TextUtils.isEmpty(getValue(index))){
					return false;
				}
				return true;
			}

        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The strip is reset but not set to null, so a later refresh resets it again before
        // building a new one.
        if (noticeList != null) {
            noticeList.reset();
        }
    }

}
