/*
 * Feeds hand-built act-301 replies to AccountBalanceRequest.parseResponse for a cash and a kudian
 * balance request, then inspects what comes out: a ChannelConfig for cash and a CashPayInfo for
 * kudian. The parse helper nulls the output whenever parseResponse returns false, so a rejected
 * reply reads as a null second. The cases cover the money string split into amount and divisor,
 * the voucher and kudian lists, and the accepted PayPasswordSet values.
 */
package com.baidu.platformsdk.pay.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.PriceInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 账户余额应答（act 301）：余额、代金券、酷点与计费密码状态
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBalanceRequestTest {

    /**
     * The fen value goes into VouchersMoney. useType and diff are the two fields the tests vary:
     * "1" with "0" gives a cash voucher, "2" with "5" a discount voucher that reads as disabled.
     */
    private static JSONObject voucherJson(int fen, String useType, String diff) throws Exception {
        JSONObject v = new JSONObject();
        v.put("VouchersMoney", fen);
        v.put("ExpireTime", "2030-01-01");
        v.put("ActionInfo", "act-" + fen);
        v.put("VoucherType", 2);
        v.put("UseType", useType);
        v.put("VoucherName", "新手券");
        v.put("DiffConditionMoney", diff);
        v.put("platform", true);
        return v;
    }

    private static Pair2<String, Object> parse(AccountBalanceRequest request, JSONObject json) {
        Pair2<String, Object> out = new Pair2<String, Object>(null, null);
        // Null context and result code 0, as for a successful act. The Pair2 collects the parsed
        // result in second.
        if (!request.parseResponse(null, 0, out, json)) {
            out.second = null;
        }
        return out;
    }

    @Test
    public void cashBalanceCarriesVouchersKudianAndPasswordState() throws Exception {
        JSONObject json = new JSONObject();
        json.put("AccountMoney", "12.30");
        json.put("VouchersList", new JSONArray().put(voucherJson(1250, "1", "0")).put(voucherJson(800, "2", "5")));
        json.put("VoucherIsSupFloat", 0);
        json.put("KudianList", new JSONArray().put(new JSONObject()
                .put("KudianMoney", 300).put("ExpireTime", "2030-02-02").put("ActionInfo", "kd").put("KudianType", 2)));
        json.put("PayPasswordSet", 2);

        ChannelConfig config = (ChannelConfig) parse(
                AccountBalanceRequest.createCashBalance(RuntimeEnvironment.getApplication(), "token", 1000), json).second;
        assertNotNull(config);
        // The config type is the reply's PayPasswordSet, 2.
        assertEquals(2, config.type);
        PriceInfo cash = config.channel;
        // 12.30 元 = 1230 分, kept as 123 / 10
        assertEquals(123, cash.amount);
        assertEquals(10, cash.divisor);
        assertEquals(1230, MoneyUtils.calculatePayAmount(cash));
        assertTrue(cash.isEnabled);
        // Enabled but not visible, as parsed from this reply.
        assertFalse(cash.isVisible);

        assertEquals(2, cash.items.size());
        Voucher first = cash.items.get(0);
        // VouchersMoney 1250 fen reads back as 12.5 yuan.
        assertEquals(12.5, first.amount, 0.0001);
        assertEquals(Voucher.VoucherType.ACTIVE_TYPE, first.type);
        assertEquals(Voucher.Type.CASH, first.kind);
        // actionInfo holds the voucher's JSON, including its ActionInfo field.
        assertTrue(first.actionInfo.toString().contains("\"ActionInfo\":\"act-1250\""));
        assertEquals(Boolean.TRUE, first.platform);
        assertFalse(first.isDisabled());
        Voucher second = cash.items.get(1);
        // UseType "2" gives a DISCOUNT voucher; together with DiffConditionMoney "5" it reads as
        // disabled.
        assertEquals(Voucher.Type.DISCOUNT, second.kind);
        assertTrue(second.isDisabled());

        assertEquals(1, cash.coupons.size());
        // KudianMoney 300 reads back unchanged as 300, with count MULTI.
        assertEquals(300, cash.coupons.get(0).amount, 0.0001);
        assertEquals(PayAmountInfo.PayDetailMode.MULTI, cash.coupons.get(0).count);
    }

    @Test
    public void passwordStateAndAmountFormatAreChecked() throws Exception {
        JSONObject json = new JSONObject().put("AccountMoney", "3.00").put("PayPasswordSet", "1");
        ChannelConfig config = (ChannelConfig) parse(
                AccountBalanceRequest.createCashBalance(RuntimeEnvironment.getApplication(), "t", 1), json).second;
        assertEquals(1, config.type);
        // "3.00" becomes 3 over a divisor of 1, while "12.30" became 123 over 10, so the zeros of
        // the fraction are dropped before the amount is scaled.
        assertEquals(3, config.channel.amount);
        assertEquals(1, config.channel.divisor);

        // kudian balance accepts only 0 and 2
        json.put("PayPasswordSet", 1);
        assertEquals(null, parse(AccountBalanceRequest.createKudianBalance(RuntimeEnvironment.getApplication(), "t", 1), json).second);
        json.put("PayPasswordSet", 2);
        // PayPasswordSet 2 is accepted for kudian; the result is a selected CashPayInfo with
        // amountInfo.type 2.
        CashPayInfo kudian = (CashPayInfo) parse(
                AccountBalanceRequest.createKudianBalance(RuntimeEnvironment.getApplication(), "t", 1), json).second;
        assertTrue(kudian.isSelected);
        assertEquals(2, kudian.amountInfo.type);

        // A money string that is not a number is rejected.
        assertEquals(null, parse(AccountBalanceRequest.createCashBalance(RuntimeEnvironment.getApplication(), "t", 1),
                new JSONObject().put("AccountMoney", "abc").put("PayPasswordSet", 0)).second);
        // PayPasswordSet 7 is rejected for a cash balance.
        assertEquals(null, parse(AccountBalanceRequest.createCashBalance(RuntimeEnvironment.getApplication(), "t", 1),
                new JSONObject().put("AccountMoney", "1").put("PayPasswordSet", 7)).second);
    }
}
