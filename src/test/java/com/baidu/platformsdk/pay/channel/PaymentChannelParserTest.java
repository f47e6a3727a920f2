/*
 * Builds act-300-shaped JSON in memory and runs PaymentChannelParser.parseChannels on it, then
 * checks which channels and items remain and what amount bounds they carry. The helpers nest item
 * objects under a channel's "Channel" array and the channels under "PaymentChannel". Each item's
 * Name equals its ID, so titles can be checked against the ids.
 */
package com.baidu.platformsdk.pay.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The channel list of act 300: which channels and items survive, and the amount limits they carry. */
@RunWith(RobolectricTestRunner.class)
public class PaymentChannelParserTest {

    /**
     * AmountLimit is left out when null, so the unlimited case can be tested.
     */
    private static JSONObject item(String id, String amountLimit) throws Exception {
        JSONObject o = new JSONObject().put("ID", id).put("Name", id).put("PayID", "p-" + id).put("PayType", "1");
        if (amountLimit != null) {
            o.put("AmountLimit", amountLimit);
        }
        return o;
    }

    private static JSONObject channel(String id, JSONObject... items) throws Exception {
        return new JSONObject().put("ID", id).put("Name", "name-" + id).put("Channel", new JSONArray(Arrays.asList(items)));
    }

    private static List<PayChannel> parse(JSONObject... channels) throws Exception {
        return PaymentChannelParser.parseChannels(
                new JSONObject().put("PaymentChannel", new JSONArray(Arrays.asList(channels))));
    }

    @Test
    public void amountLimitInYuanBecomesFenBoundsAndAMalformedOneDropsTheItem() throws Exception {
        // Worked through: "1,500" yuan becomes the bounds 100 and 50000 fen; "5," becomes 500 with
        // Long.MAX_VALUE as the open upper bound; a missing limit becomes 0 to Long.MAX_VALUE.
        List<PayChannel> channels = parse(
                channel("AliPay", item("AliKuai", "1,500"), item("AliFast", "5,")),
                channel("TencentPay", item("TencentWap", null)),
                channel("Mo9Pay", item("Mo9Credit", "100")));

        // Mo9Pay's only item has a limit without a comma: the item and so the channel are dropped.
        assertEquals(2, channels.size());
        PayChannel ali = channels.get(0);
        assertEquals("AliPay", ali.code);
        assertEquals(2, ali.options.size());
        assertEquals(100L, ali.options.get(0).startTime);
        assertEquals(50000L, ali.options.get(0).expireTime);
        assertEquals(500L, ali.options.get(1).startTime);
        assertEquals(Long.MAX_VALUE, ali.options.get(1).expireTime);
        PayChannelItem<?> wap = channels.get(1).options.get(0);
        assertEquals(0L, wap.startTime);
        assertEquals(Long.MAX_VALUE, wap.expireTime);
    }

    @Test
    public void unknownChannelsAndItemsAreSkippedAndCardItemsAreCappedByTheirLargestAmount() throws Exception {
        // AmountList "50,10,30" is in yuan. The expected amounts come out sorted and times 100:
        // 1000, 3000, 5000. The upper bound is the largest amount, 5000, even though AmountLimit
        // allows up to 1000 yuan.
        JSONObject card = item("RechargeCard", "1,1000").put("BankID", "SZX").put("AmountList", "50,10,30");
        List<PayChannel> channels = parse(
                channel("NoSuchPay", item("AliKuai", null)),
                channel("AliPay", item("NoSuchItem", null), item("AliKuai", null)),
                channel("RechargeCardPay", card));

        // The unknown NoSuchPay channel is dropped as a whole, while in AliPay only NoSuchItem is
        // skipped and AliKuai is kept.
        assertEquals(2, channels.size());
        assertEquals(1, channels.get(0).options.size());
        assertEquals("AliKuai", channels.get(0).options.get(0).title);
        PayChannelItem<?> recharge = channels.get(1).options.get(0);
        assertEquals(Arrays.asList(1000L, 3000L, 5000L), recharge.amounts);
        assertEquals(5000L, recharge.expireTime);
        assertTrue(recharge.value instanceof com.baidu.platformsdk.pay.channel.gamecard2.AmountInfo);
    }
}
