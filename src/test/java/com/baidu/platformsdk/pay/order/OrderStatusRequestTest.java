/*
 * Calls OrderStatusRequest.parseResponse directly on hand-built replies and checks the PayOrder it
 * yields. Statuses 0 to 2 are accepted as numbers or strings and other values are rejected with a
 * message in first. Every required field is enforced, and the yuan money string becomes fen. The
 * parse helper nulls second when parsing returns false, so a rejection shows up as a null order.
 */
package com.baidu.platformsdk.pay.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.platformsdk.config.Pair2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 订单状态应答（act 304/305）的解析：状态映射与必填字段
 */
@RunWith(RobolectricTestRunner.class)
public class OrderStatusRequestTest {

    /**
     * A complete, valid reply; each test changes or removes one field of it.
     */
    private static JSONObject reply(Object status) throws Exception {
        JSONObject json = new JSONObject();
        json.put("CashOrderSerial", "C100");
        json.put("CooperatorOrderSerial", "CP-1");
        json.put("OrderMoney", "12.50");
        json.put("OrderStatus", status);
        json.put("StatusMsg", "支付成功");
        return json;
    }

    private static Pair2<String, PayOrder> parse(JSONObject json) {
        OrderStatusRequest request = OrderStatusRequest.createCooperatorOrderQuery(
                RuntimeEnvironment.getApplication(), "token", "CP-1");
        Pair2<String, PayOrder> out = new Pair2<String, PayOrder>(null, null);
        // Null context and result code 0, as for a successful act.
        boolean ok = request.parseResponse(null, 0, out, json);
        if (!ok) {
            out.second = null;
        }
        return out;
    }

    @Test
    public void statusesZeroToTwoMapToTheOrderAndOthersAreRejected() throws Exception {
        for (int status = 0; status <= 2; status++) {
            PayOrder order = parse(reply(status)).second;
            assertNotNull(order);
            assertEquals(status, order.status);
        }
        // the status may also come as a string
        assertEquals(1, parse(reply("1")).second.status);

        // Status 3 is out of range: there is no order, but first holds a message.
        Pair2<String, PayOrder> bad = parse(reply(3));
        assertNull(bad.second);
        assertNotNull(bad.first);
    }

    @Test
    public void fieldsAreMappedAndYuanBecomesFen() throws Exception {
        JSONObject json = reply(1);
        json.put("ActivityInfo", "送10元代金券");
        PayOrder order = parse(json).second;
        assertEquals("C100", order.cashOrderSerial);
        assertEquals("CP-1", order.cooperatorOrderSerial);
        // "12.50" yuan becomes 1250 fen.
        assertEquals(1250, order.totalAmount);
        assertEquals("支付成功", order.statusMsg);
        assertEquals("送10元代金券", order.remark);

        // 0.53 yuan is 53 fen, not the 52 that truncating 0.53f*100 gives
        json.put("OrderMoney", "0.53");
        assertEquals(53, parse(json).second.totalAmount);
    }

    @Test
    public void aMissingRequiredFieldFailsTheParse() throws Exception {
        // Each required field is removed in turn from a fresh reply, and each removal alone must
        // fail the parse.
        for (String field : new String[] {"CashOrderSerial", "CooperatorOrderSerial", "OrderMoney", "OrderStatus", "StatusMsg"}) {
            JSONObject json = reply(1);
            json.remove(field);
            Pair2<String, PayOrder> out = parse(json);
            assertNull(field, out.second);
            assertNotNull(field, out.first);
        }
        // a failed act is handed on untouched
        OrderStatusRequest request = OrderStatusRequest.createCashOrderQuery(
                RuntimeEnvironment.getApplication(), "token", "C100");
        Pair2<String, PayOrder> out = new Pair2<String, PayOrder>(null, null);
        // With the nonzero code 1001, parseResponse returns true and leaves out empty. The same
        // empty JSON with code 0 returns false, because the required fields are missing.
        assertTrue(request.parseResponse(null, 1001, out, new JSONObject()));
        assertNull(out.second);
        assertFalse(request.parseResponse(null, 0, out, new JSONObject()));
    }
}
