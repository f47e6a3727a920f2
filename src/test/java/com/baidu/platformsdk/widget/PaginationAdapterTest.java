/*
 * Drives a PaginationAdapter subclass through paging with fake pages and records what it asks for.
 * startLoad clears the rows and requests page 1; onReceiveSuccess appends the parsed rows and
 * records whether more pages follow; asking for the view of the last row requests the next page
 * once. Failures go through onReceiveFail, and inside an AmazingListView the adapter's footer
 * loading bar shows the failure and retries the same page when clicked.
 */
package com.baidu.platformsdk.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Paged lists (the order history): startLoad asks for page 1, showing the last row asks once for the next page, a page
 * that says "no more" stops paging, and after a failed page the footer offers a retry of the same page.
 */
@RunWith(RobolectricTestRunner.class)
public class PaginationAdapterTest {

    /** A page of rows plus whether more pages follow */
    static final class Page {
        /**
         * Rows in the order the adapter should show them; parse returns this list as it is.
         */
        final List<String> rows;
        /**
         * hasMorePage answers from this flag.
         */
        final boolean more;

        Page(boolean more, String... rows) {
            this.rows = Arrays.asList(rows);
            this.more = more;
        }
    }

    /**
     * Holds the TextView row, since inflateView builds a bare TextView and initView only casts it.
     */
    static final class Holder extends NdListItemHolder {
        TextView text;

        @Override
        public void initView(View view) {
            text = (TextView) view;
        }
    }

    /**
     * Page numbers in the order onNextPageRequested was called, so a duplicate request shows up as
     * a repeated entry.
     */
    final List<Integer> requested = new ArrayList<Integer>();
    /**
     * Every onEmptyView argument in order; only the last entry reflects the latest page.
     */
    final List<Boolean> empty = new ArrayList<Boolean>();
    Activity activity;
    PaginationAdapter adapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new PaginationAdapter(activity) {
            @Override
            public void bindData(int position, Object data, NdListItemHolder holder) {
                ((Holder) holder).text.setText((String) data);
            }

            @Override
            public void unbindData(NdListItemHolder holder) {
            }

            @Override
            public NdListItemHolder initHolder(View holderView) {
                Holder h = new Holder();
                h.initView(holderView);
                return h;
            }

            @Override
            public View inflateView() {
                return new TextView(activity);
            }

            @Override
            public List parse(Object data) {
                return ((Page) data).rows;
            }

            @Override
            public boolean hasMorePage(Object data) {
                return ((Page) data).more;
            }

            @Override
            protected void onEmptyView(boolean isEmpty) {
                empty.add(isEmpty);
            }

            @Override
            protected void onNextPageRequested(int page) {
                requested.add(page);
            }
        };
    }

    private TextView row(int position) {
        // getView on the last row is what triggers a next-page request, so this helper doubles as
        // scrolling to a row.
        return (TextView) adapter.getView(position, null, new FrameLayout(activity));
    }

    @Test
    public void pagesUntilNoMore() {
        adapter.startLoad();
        assertEquals(Arrays.asList(1), requested);

        adapter.onReceiveSuccess(new Page(true, "a", "b"));
        assertEquals(2, adapter.getCount());
        assertEquals("a", row(0).getText().toString());
        // Showing row 0 of two rows does not ask for another page; only the last row does.
        assertEquals(Arrays.asList(1), requested);
        row(1);
        row(1);
        // Row 1 is shown twice but page 2 is asked for only once, because a page is already being
        // loaded.
        assertEquals(Arrays.asList(1, 2), requested);

        adapter.onReceiveSuccess(new Page(false, "c"));
        assertEquals("c", row(2).getText().toString());
        // Page 2 said no more, so showing its last row, index 2, requests nothing.
        assertEquals(Arrays.asList(1, 2), requested);
        assertEquals(Boolean.FALSE, empty.get(empty.size() - 1));

        adapter.startLoad(); // a reload starts again from page 1 with an empty list
        assertEquals(0, adapter.getCount());
        // The reload asks for page 1 again, so page numbers start over rather than carrying on at
        // 3.
        assertEquals(Arrays.asList(1, 2, 1), requested);
        adapter.onReceiveSuccess(new Page(false));
        // A first page with no rows reports the list as empty.
        assertEquals(Boolean.TRUE, empty.get(empty.size() - 1));
    }

    @Test
    public void failedPageCanBeRetriedFromFooter() {
        AmazingListView list = new AmazingListView(activity, null);
        // The list wraps the adapter in a HeaderViewListAdapter once a footer is added, which is
        // why the footer is read through getAdapter below.
        list.setAdapter(adapter);
        adapter.startLoad();
        adapter.onReceiveFail();

        assertEquals(1, list.getFooterViewsCount());
        HeaderViewListAdapter wrapped = (HeaderViewListAdapter) list.getAdapter();
        // The footer is the last item of the wrapping adapter, after the adapter's own rows.
        AmazingLoadingBar bar = (AmazingLoadingBar) wrapped.getView(wrapped.getCount() - 1, null, list);
        TextView tip = bar.findViewById(ResourceUtil.getResourceId(activity, "progress_tip", "id"));
        assertEquals(activity.getString(ResourceUtil.getResourceId(activity, "bdp_amazing_loading_fail", "string")),
                tip.getText().toString());

        bar.performClick();
        // Clicking the footer asks for page 1 again, the page that failed, and switches the tip
        // back to the loading text.
        assertEquals(Arrays.asList(1, 1), requested);
        assertEquals(activity.getString(ResourceUtil.getResourceId(activity, "bdp_amazing_loading", "string")),
                tip.getText().toString());

        adapter.onReceiveSuccess(new Page(false, "a"));
        // A page without more removes the footer altogether.
        assertEquals(0, list.getFooterViewsCount());
    }
}
