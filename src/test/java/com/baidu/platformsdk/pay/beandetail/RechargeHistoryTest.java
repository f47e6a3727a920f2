/*
 * Drives the recharge-history screen end to end through a PayStage harness. Each test signs an
 * account in, opens the history with BDGameSDK.enterRechargeHistory, and pumps the stage until the
 * first page shows either the empty text or at least one row. Row views are then read back from
 * the list's inner adapter. Orders are placed through the same stage with CashPayRequest, and the
 * stage's server marks one of them paid so that both status icons can be checked. setUp must sign
 * in before any order or history call is made, and tearDown stops the stage.
 */
package com.baidu.platformsdk.pay.beandetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.OrderDetailActivity;
import com.baidu.platformsdk.pay.PayStage;
import com.baidu.platformsdk.pay.channel.PayChannelItem;
import com.baidu.platformsdk.pay.model.PayDetail;
import com.baidu.platformsdk.pay.order.CashPayRequest;
import com.baidu.platformsdk.pay.order.CashPayResult;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.widget.AmazingListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * BDGameSDK.enterRechargeHistory: the order history (OrderDetailActivity) lists the orders the
 * platform server holds for the user, newest first, or shows its empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeHistoryTest {
    /**
     * A fresh harness for each test; the tests reach the application, the game activity and the
     * server through it.
     */
    private PayStage stage;

    @Before
    public void setUp() throws Exception {
        stage = new PayStage(RuntimeEnvironment.getApplication());
        // The history and the orders both belong to a user, so an account is signed in before
        // anything else runs.
        stage.logInAccount();
    }

    @After
    public void tearDown() {
        stage.stop();
    }

    /**
     * Resolves a resource name to its id through the stage, so views are looked up by the names
     * the layouts use.
     */
    private int id(String name) {
        return stage.id(name);
    }

    /** an unpaid order of this user, made as the web bank channel makes it (act 355) */
    private String placeOrder(String serial, long cents) throws InterruptedException {
        PayChannelItem<Object> channel = new PayChannelItem<Object>();
        channel.description = "AliFast";
        channel.detail = "1201";
        PayDetail detail = new PayDetail();
        detail.title = serial;
        detail.subtitle = "60元宝";
        detail.totalPriceCent = cents;
        detail.channelPayCent = cents;
        detail.count = 10;
        detail.description = "cp-uid";
        // Returns the cash order serial from the CashPayResult, not the cooperator serial passed
        // as the title; the rows show this serial in txt_order_no.
        return ((CashPayResult) stage.send(CashPayRequest.create(stage.app, channel, detail))).serial;
    }

    /** enterRechargeHistory, run until its first page has loaded */
    private OrderDetailActivity openHistory() throws Exception {
        BDGameSDK.enterRechargeHistory(stage.game);
        final OrderDetailActivity history = stage.runTo(OrderDetailActivity.class);
        // Since && binds tighter than ||, the row count matters only when the list is visible; a
        // visible empty text alone also ends the wait. If runUntil gives up, the test fails here.
        assertTrue("the first page did not load", stage.runUntil(new PayStage.Check() {
            public boolean done() {
                return history.findViewById(id("txt_empty")).getVisibility() == View.VISIBLE
                        || history.findViewById(id("alsv_order")).getVisibility() == View.VISIBLE
                        && rows(history).getCount() > 0;
            }
        }));
        return history;
    }

    /** the order rows (the list wraps them with its loading footer) */
    private ListAdapter rows(OrderDetailActivity history) {
        ListAdapter adapter = ((AmazingListView) history.findViewById(id("alsv_order"))).getAdapter();
        // Once the list adds its footer, getAdapter returns a HeaderViewListAdapter; unwrapping it
        // makes getCount count only orders. Any other adapter is returned as it is.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsTheUsersOrdersOrItsEmptyState() throws Exception {
        // Opened before any order exists, so the server has nothing to list.
        OrderDetailActivity empty = openHistory();
        assertEquals(View.VISIBLE, empty.findViewById(id("txt_empty")).getVisibility());
        assertEquals(View.GONE, empty.findViewById(id("alsv_order")).getVisibility());
        // The back button must bring the game activity to the top before the history is opened a
        // second time.
        empty.findViewById(id("bdp_paycenter_btn_back")).performClick();
        assertTrue(stage.runUntil(new PayStage.Check() {
            public boolean done() {
                return stage.top() == stage.game;
            }
        }));

        String first = placeOrder("cp-history-1", 100);
        String second = placeOrder("cp-history-2", 250);
        // Only the first order, 100 cents, is marked paid; the 250-cent one stays unpaid.
        stage.server.acts().markPaid(first);
        OrderDetailActivity history = openHistory();
        assertEquals(View.GONE, history.findViewById(id("txt_empty")).getVisibility());
        AmazingListView list = history.findViewById(id("alsv_order"));
        ListAdapter rows = rows(history);
        assertEquals(2, rows.getCount());
        // With a null convertView a fresh row is built; position 0 is the newest order, the second
        // one placed.
        View newest = rows.getView(0, null, list);
        assertEquals(second, text(newest, id("txt_order_no")));
        // The 250 cents of the newest order are shown as 2.50.
        assertEquals("2.50", text(newest, id("txt_money")));
        // Expects a date like 2024.3.7 14:05, where month and day may have one or two digits; the
        // failure message is the actual text.
        assertTrue(text(newest, id("txt_time")), text(newest, id("txt_time")).matches("\\d{4}\\.\\d{1,2}\\.\\d{1,2} \\d\\d:\\d\\d"));
        View older = rows.getView(1, null, list);
        assertEquals(first, text(older, id("txt_order_no")));
        // the status icon: unpaid (0) and paid (1)
        assertEquals(ResourceUtil.getResourceId(stage.app, "bdp_icon_pay_order_list_init", "drawable"), icon(newest));
        assertEquals(ResourceUtil.getResourceId(stage.app, "bdp_icon_pay_order_list_success", "drawable"), icon(older));
    }

    private int icon(View row) {
        // Robolectric's drawable shadow records the resource id the drawable was created from, so
        // the icon is compared by resource id.
        return shadowOf(((ImageView) row.findViewById(id("img_status"))).getDrawable()).getCreatedFromResId();
    }
}
