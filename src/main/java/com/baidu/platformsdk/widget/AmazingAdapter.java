package com.baidu.platformsdk.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.baidu.platformsdk.resource.ResourceUtil;

/**
 * A list adapter which loads its data page by page and also displays pinned section headers.
 * 
 * Subclasses implement {@link #getCount()}, {@link #getAmazingView(int, android.view.View, android.view.ViewGroup)},
 * {@link #getSections()}, {@link #getPositionForSection(int)}, {@link #getSectionForPosition(int)} and
 * {@link #bindSectionHeader(android.view.View, int, boolean)}.
 */
public abstract class AmazingAdapter extends BaseAdapter implements OnScrollListener, SectionIndexer {
	public enum Style {
		Top, Middle, Bottom, Single
	}

	public static final String TAG = AmazingAdapter.class.getSimpleName();

	private Context context;

	/**
	 * This is the last page requested; startLoad resets it to initialPage and then asks for
	 * initialPage + 1.
	 */
	int page = 0;
	int initialPage = 0;

	HasMorePagesListener hasMorePagesListener;

	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

	// what == 0 forwards a data change, anything else an invalidation
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				handleNotifyDataSetChanged();
				return;
			}
			handleNotifyDataSetInvalidated();
		}
	};

	public AmazingAdapter(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public int getScrollState() {
		return mScrollState;
	}

	/**
	 * Set an {@link HasMorePagesListener} to get a notification if more pages can be requested.
	 */
	void setHasMorePagesListener(HasMorePagesListener hasMorePagesListener) {
		this.hasMorePagesListener = hasMorePagesListener;
	}

	/**
	 * The header is pushed up on the last row of a section, so the next header can slide it off
	 * the screen.
	 */
	public int getPinnedHeaderState(int rawPosition) {
		if (rawPosition < 0 || getCount() == 0) {
			return PINNED_HEADER_GONE;
		}

		int realPosition = rawPosition;
		// An index past the last section must return -1 from getPositionForSection, or the last
		// row of the last section would be treated as a pushed-up header.
		int nextSectionPosition = getPositionForSection(getSectionForPosition(realPosition) + 1);
		if (nextSectionPosition != -1 && realPosition == nextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}

		return PINNED_HEADER_VISIBLE;
	}

	/**
	 * Set the initial page (default 0).
	 */
	public void setInitialPage(int initialPage) {
		this.initialPage = initialPage;
	}

	/**
	 * Reset the page.
	 */
	public void resetPage() {
		page = initialPage;
	}

	/**
	 * Advance to the next page.
	 */
	public void nextPage() {
		page++;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
	}

	/**
	 * If it was instantiated from the {@link AmazingListView} tweak the header position.
	 */
	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount) {
		if (view instanceof AmazingListView) {
			((AmazingListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	/**
	 * Store the scroll state and refresh the list once scrolling has stopped.
	 */
	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		// Refreshes the list only when the state moves into idle from some other state, so the
		// rows are rebound after scrolling stops.
		if (scrollState != mScrollState && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			mScrollState = scrollState;
			// The refresh is posted so that it runs after the current scroll callback and not
			// inside it.
			view.post(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
		mScrollState = scrollState;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View amazingView = getAmazingView(position, convertView, parent);

		// The flag is cleared before the request, so the last row asks for the next page only once
		// until notifyMayHaveMorePages sets it again.
		if (position == getCount() - 1 && automaticNextPageLoading) {
			automaticNextPageLoading = false;
			onNextPageRequestedWrapper(page + 1);
		}

		// a simple sections header will be available. But only if you need one! If you want to do your own stuff for a
		// header adapt this code.
		final int section = getSectionForPosition(position);
		// Only the first row of each section gets a header.
		final boolean needHeader = getPositionForSection(section) == position;

		bindSectionHeader(amazingView, position, needHeader);
		Style style = getStyle(position);
		configureView(amazingView, position, style);

		return amazingView;
	}

	protected Style getStyle(int position) {
		// A single row gets Single; otherwise the first row is Top, the last is Bottom and the
		// rest are Middle.
		int amount = getCount();
		if (amount == 1) {
			return Style.Single;
		} else if (position == 0) {
			return Style.Top;
		} else if (position + 1 == amount) {
			return Style.Bottom;
		} else {
			return Style.Middle;
		}
	}

	/**
	 * Every style currently maps to the same white color resource.
	 */
	protected int getBackground(Style style) {
		int id = ResourceUtil.getResourceId(context, "bdp_white", "color");
		return id;
	}

	protected void configureView(View v, int position, Style style) {
		if (v == null) {
			return;
		}
		v.setBackgroundResource(getBackground(style));
	}

	// Paging
	// =========================================================================================

	/**
	 * Called when the given page should be loaded.
	 */
	protected abstract void onNextPageRequested(final int page);

	/**
	 * Whether the next page is requested automatically when the last row is shown.
	 */
	boolean automaticNextPageLoading = false;

	/**
	 * Notified whether more pages can be loaded or whether loading failed.
	 */
	public interface HasMorePagesListener {
		void noMorePages();

		void mayHaveMorePages();

		void tipLoadFail();
	}

	/**
	 * Internal callback which is called if there are no more pages.
	 * 
	 */
	public void notifyNoMorePages() {
		automaticNextPageLoading = false;

		if (hasMorePagesListener != null) {
			hasMorePagesListener.noMorePages();
		}
	}

	/**
	 * Internal callback which is called if loading a page failed.
	 */
	public void notifyLoadFail() {
		automaticNextPageLoading = false;
		if (hasMorePagesListener != null) {
			hasMorePagesListener.tipLoadFail();
		}
	}

	/**
	 * Internal callback which is called if there may be more pages.
	 */
	public void notifyMayHaveMorePages() {
		automaticNextPageLoading = true;
		if (hasMorePagesListener != null) {
			hasMorePagesListener.mayHaveMorePages();
		}
	}

	/**
	 * Start loading data.
	 */
	public void startLoad() {
		// The order matters here: clear the data, refresh the list, reset the page, allow
		// automatic loading, and then request the first page.
		reset();
		notifyDataSetChanged();
		resetPage();
		notifyMayHaveMorePages();
		onNextPageRequestedWrapper(page + 1);
	}

	protected abstract void reset();

    protected abstract void onEmptyView(boolean isEmpty);

	/**
	 * The empty view is hidden before every page request, including the first one.
	 */
	protected void onNextPageRequestedWrapper(int page) {
        onEmptyView(false);
        onNextPageRequested(page);
	}

	/**
	 * Internal method that handles the original {@link BaseAdapter#notifyDataSetChanged()} behavior.
	 */
	private void handleNotifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Internal method that handles the original {@link BaseAdapter#notifyDataSetInvalidated()} behavior.
	 */
	private void handleNotifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
	}

	// Abstract Methods
	// =========================================================================================

	/**
	 * Bind the section header for the given position in the list.
	 * 
	 * @param view the row view
	 * @param position the position of the row in the list
	 * @param displaySectionHeader true if the row is the first one of its section
	 */
	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	/**
	 * The sections which are displayed in the {@link AmazingListView} as headers.
	 */
	@Override
	public abstract Object[] getSections();

	/**
	 * Translate a list position to its section index.
	 */
	@Override
	public abstract int getSectionForPosition(int position);

	/**
	 * Retrieve the first position for the given section number.
	 */
	@Override
	public abstract int getPositionForSection(int section);

	/**
	 * Called by {@link #getView(int, android.view.View, android.view.ViewGroup)} to create or reuse the row view
	 * for the given position.
	 */
	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/**
	 * Bind the given pinned header view with the data of the given position.
	 */
	public abstract void configurePinnedHeader(View v, int position, int alpha);

}
