/*
 * Turns the server's payment-channel JSON into a list of PayChannel objects, each holding the
 * PayChannelItem options a user can pick. parseChannels walks the top-level PaymentChannel array
 * and uses each entry's ID to pick a parser from a static table. That parser's parseChannel reads
 * the channel-level fields, then builds one item per element of the entry's Channel array. For
 * each item, readCommonFields fills the shared fields, then the subclass's matchChannel accepts or
 * rejects it by its own ID and sets its key and value. Yuan amounts in text are converted with
 * MoneyUtils.yuanToFen, and entries or items that fail validation are logged and dropped instead
 * of failing the whole parse.
 */
package com.baidu.platformsdk.pay.channel;

import android.text.TextUtils;

import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.pay.channel.gamecard.GameCardConfig;
import com.baidu.platformsdk.pay.channel.gamecard2.AmountInfo;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.Singleton;
import com.baidu.platformsdk.utils.JsonUtils;
import com.baidu.platformsdk.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentChannelParser {
    /**
     * Maps a top-level entry ID to its parser. It is filled once at class load and only read
     * afterwards. The key each matchChannel writes into an accepted item equals the ID its parser
     * is registered under here.
     */
    private static Map<String, ChannelParser> parsers;

    static {
        parsers = new HashMap<String, ChannelParser>();
        parsers.put("AliPay", new AliPayParser());
        parsers.put("TencentPay", new TencentWapParser());
        parsers.put("Mo9Pay", new Mo9CreditParser());
        parsers.put("RechargeCardPay", new RechargeCardParser());
        parsers.put("Bean91Pay", new Bean91Parser());
        parsers.put("KubiPay", new KubiParser());
        parsers.put("BaiduBeanPay", new BaiduBeanParser());
        parsers.put("GameCardPay", new GameCardParser());
        parsers.put("QQWalletPay", new QqWalletParser());
        parsers.put("WeixinWallet", new WeixinWalletParser());
    }

    /**
     * Template for one payment method: parseChannel is final and holds the shared steps, and
     * subclasses override only matchChannel. The base matchChannel rejects every item, so without
     * an override parseChannel always ends with no options and returns null. T is the type of each
     * item's value.
     */
    abstract static class ChannelParser<T> {
        /**
         * Returns null when Name is empty, when the Channel array is absent, or when no item
         * survives. Otherwise it returns a channel whose code is the top-level ID the caller
         * looked the parser up by.
         */
        final PayChannel parseChannel(String code, JSONObject obj) {
            PayChannel channel = new PayChannel();
            channel.code = code;

            String name = JsonUtils.getString(obj, "Name");
            if (TextUtils.isEmpty(name)) {
                Logger.log(ChannelParser.class.getSimpleName(), "Name absent:" + obj.toString());
                return null;
            } else {
                channel.name = name;
            }

            String specialDesc = JsonUtils.getString(obj, "SpecialOfferDesc");
            if (!TextUtils.isEmpty(specialDesc)) {
                channel.remark = specialDesc;
            }

            String actionType = JsonUtils.getString(obj, "ActionType");
            if (!TextUtils.isEmpty(actionType)) {
                try {
                    // Only 0 through 4 are kept. "7" stores 0 and logs, while a non-number such as
                    // "x" or " 2" (parseInt rejects the space) only logs and leaves channel.type
                    // as it was.
                    int type = Integer.parseInt(actionType);
                    switch (type) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            channel.type = type;
                            break;
                        default:
                            channel.type = 0;
                            Logger.log(ChannelParser.class.getSimpleName(), "ActionType format mismatch:" + obj.toString());
                    }
                } catch (Exception e) {
                    Logger.log(ChannelParser.class.getSimpleName(), "ActionType format mismatch:" + obj.toString());
                }
            }

            JSONArray channelItems = obj.optJSONArray("Channel");
            if (channelItems == null) {
                Logger.log(ChannelParser.class.getSimpleName(), "Channel absent:" + obj.toString());
                return null;
            }

            List<PayChannelItem<?>> items = new ArrayList<PayChannelItem<?>>(1);
            for (int i = 0; i < channelItems.length(); i++) {
                try {
                    // getJSONObject throws JSONException when the element is not an object; only
                    // that item is skipped and the loop goes on.
                    JSONObject channelObj = channelItems.getJSONObject(i);
                    PayChannelItem<T> item = new PayChannelItem<T>();
                    // Common fields are read first so matchChannel can rely on item.title, which
                    // holds the item's own ID. matchChannel may then overwrite fields set here,
                    // such as expireTime.
                    boolean success = readCommonFields(channelObj, item);
                    if (success) {
                        boolean ret = matchChannel(item.title, channelObj, item);
                        if (ret) {
                            items.add(item);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.log(ChannelParser.class.getSimpleName(), "Channel mismatch:" + obj.toString());
                }
            }

            // Items rejected by readCommonFields or matchChannel are simply not added, so an entry
            // whose items all fail is dropped as a whole.
            if (items.size() <= 0) {
                Logger.log(ChannelParser.class.getSimpleName(), "Channel absent:" + obj.toString());
                return null;
            }
            channel.options = items;

            return channel;
        }

        /**
         * Returns false when PayID or PayType is empty, or when AmountLimit, QueryTime or
         * AmountList is malformed. Fields assigned before the failure stay on dst, but the caller
         * discards such an item.
         */
        private static boolean readCommonFields(JSONObject obj, PayChannelItem<?> dst) {
            // optString gives an empty string when ID or Name is missing, and an empty title
            // matches no parser, so the item is later rejected.
            dst.title = obj.optString("ID");
            dst.tag = obj.optString("Name");

            String detail = JsonUtils.getString(obj, "PayID");
            if (TextUtils.isEmpty(detail)) {
                Logger.log(PaymentChannelParser.class.getSimpleName(), "PayID absent:" + obj.toString());
                return false;
            } else {
                dst.detail = detail;
            }

            String desc = JsonUtils.getString(obj, "PayType");
            if (TextUtils.isEmpty(desc)) {
                Logger.log(PaymentChannelParser.class.getSimpleName(), "PayType absent:" + obj.toString());
                return false;
            } else {
                dst.description = desc;
            }

            String limitStr = JsonUtils.getString(obj, "AmountLimit");
            // A blank or absent AmountLimit gives the range 0..Long.MAX_VALUE, meaning no limit.
            // The lower bound is stored in startTime and the upper bound in expireTime.
            Pair2<Boolean, Pair2<Long, Long>> limit = parseAmountRange(limitStr);
            if (limit.first == Boolean.FALSE) {
                Logger.log(PaymentChannelParser.class.getSimpleName(), "AmountLimit format error:" + limitStr);
                return false;
            } else {
                dst.startTime = limit.second.first;
                dst.expireTime = limit.second.second;
            }

            // QueryTime is stored into queryTime. If it is absent, queryTime is left untouched.
            String queryTime = JsonUtils.getString(obj, "QueryTime");
            if (!TextUtils.isEmpty(queryTime)) {
                // Trimmed because Integer.parseInt rejects surrounding spaces: " 30 " becomes 30,
                // while "3s" fails the whole item.
                queryTime = queryTime.trim();
                try {
                    dst.queryTime = Integer.parseInt(queryTime);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(PaymentChannelParser.class.getSimpleName(), "QueryTime format error:" + queryTime);
                    return false;
                }
            }

            String hintText = JsonUtils.getString(obj, "HintText");
            if (!TextUtils.isEmpty(hintText)) {
                dst.remark = hintText;
            } else {
                // Set to an empty string on this branch, so an accepted item's remark is never
                // null.
                dst.remark = "";
            }

            String amountListText = JsonUtils.getString(obj, "AmountList");
            if (amountListText != null) {
                amountListText = amountListText.trim();
            }
            if (!TextUtils.isEmpty(amountListText)) {
                // Each yuan value is converted and the list sorted ascending, so "5,1" yields the
                // converted 1 before the converted 5.
                Pair2<Boolean, List<Long>> amounts = parseLongList(amountListText);
                if (amounts.first == Boolean.FALSE) {
                    Logger.log(PaymentChannelParser.class.getSimpleName(), "AmountList format error:" + amountListText);
                    return false;
                }
                // If AmountList is absent, amounts keeps whatever value it already had.
                dst.amounts = amounts.second;
            }

            return true;
        }

        /**
         * Called only after readCommonFields succeeded. Returning true adds dst to the channel's
         * options.
         */
        boolean matchChannel(String title, JSONObject obj, PayChannelItem<T> dst) {
            return false;
        }
    }

    /**
     * Accepts two item IDs, AliKuai and AliFast, both under the key AliPay. It carries no payload,
     * so value is the shared Singleton.INSTANCE.
     */
    static final class AliPayParser extends ChannelParser<Singleton> {
        @Override
        final boolean matchChannel(String title, JSONObject obj, PayChannelItem<Singleton> dst) {
            if ("AliKuai".equals(title)) {
                dst.value = Singleton.INSTANCE;
                dst.key = "AliPay";
                return true;
            }

            if ("AliFast".equals(title)) {
                dst.value = Singleton.INSTANCE;
                dst.key = "AliPay";
                return true;
            }
            return false;
        }
    }

    /**
     * Accepts only items whose ID is TencentWap, with no payload beyond the shared
     * Singleton.INSTANCE.
     */
    static final class TencentWapParser extends ChannelParser<Singleton> {
        @Override
        final boolean matchChannel(String title, JSONObject obj, PayChannelItem<Singleton> dst) {
            if ("TencentWap".equals(title)) {
                dst.value = Singleton.INSTANCE;
                dst.key = "TencentPay";
                return true;
            }
            return false;
        }
    }

    /**
     * Accepts only Mo9Credit items under the key Mo9Pay, with Singleton.INSTANCE as the value.
     */
    static final class Mo9CreditParser extends ChannelParser<Singleton> {
        @Override
        final boolean matchChannel(String title, JSONObject obj, PayChannelItem<Singleton> dst) {
            if ("Mo9Credit".equals(title)) {
                dst.value = Singleton.INSTANCE;
                dst.key = "Mo9Pay";
                return true;
            }
            return false;
        }
    }

    /**
     * Builds an AmountInfo and requires BankID and a non-empty AmountList. The card-number and
     * password length lists are optional, but when present each must parse and hold at least one
     * value.
     */
    static class RechargeCardParser extends ChannelParser<AmountInfo> {
        @Override
        final boolean matchChannel(String title, JSONObject obj, PayChannelItem<AmountInfo> dst) {
            if (!"RechargeCard".equals(title)) {
                return false;
            }

            AmountInfo info = new AmountInfo();
            String bankName = JsonUtils.getString(obj, "BankID");
            if (TextUtils.isEmpty(bankName)) {
                Logger.log(RechargeCardParser.class.getSimpleName(), "BankID absent:" + obj.toString());
                return false;
            } else {
                info.channelName = bankName;
            }

            String amountListText = JsonUtils.getString(obj, "AmountList");
            if (amountListText != null) {
                amountListText = amountListText.trim();
            }
            // AmountList is optional in readCommonFields but mandatory here, so a blank or absent
            // value rejects the item.
            if (TextUtils.isEmpty(amountListText)) {
                Logger.log(RechargeCardParser.class.getSimpleName(), "AmountList absent:" + obj.toString());
                return false;
            }

            Pair2<Boolean, List<Long>> amounts = parseLongList(amountListText);
            if (amounts.first == Boolean.FALSE || amounts.second.size() <= 0) {
                Logger.log(RechargeCardParser.class.getSimpleName(), "AmountList format error:" + amountListText);
                return false;
            }
            info.amountCents = amounts.second;
            // The list is sorted ascending, so the last element is the largest amount. For
            // "10,50,30", expireTime becomes the converted 50, replacing the AmountLimit upper
            // bound stored by readCommonFields.
            dst.expireTime = amounts.second.get(amounts.second.size() - 1);

            String cardNoLengthText = JsonUtils.getString(obj, "CardNoLengthLimit");
            if (cardNoLengthText != null) {
                cardNoLengthText = cardNoLengthText.trim();
            }
            if (!TextUtils.isEmpty(cardNoLengthText)) {
                // Pieces may not carry spaces: "16,19" parses, but "16, 19" fails because
                // Integer.parseInt rejects " 19".
                Pair2<Boolean, List<Integer>> lengths = parseIntList(cardNoLengthText);
                if (lengths.first == Boolean.FALSE || lengths.second.size() <= 0) {
                    Logger.log(RechargeCardParser.class.getSimpleName(), "CardNoLengthLimit format error:" + cardNoLengthText);
                    return false;
                }
                info.cardNumberLengths = lengths.second;
            }

            String cardPswLengthText = JsonUtils.getString(obj, "CardPswLengthLimit");
            if (cardPswLengthText != null) {
                cardPswLengthText = cardPswLengthText.trim();
            }
            if (!TextUtils.isEmpty(cardPswLengthText)) {
                Pair2<Boolean, List<Integer>> lengths = parseIntList(cardPswLengthText);
                if (lengths.first == Boolean.FALSE || lengths.second.size() <= 0) {
                    Logger.log(RechargeCardParser.class.getSimpleName(), "CardPswLengthLimit format error:" + cardPswLengthText);
                    return false;
                }
                info.passwordLengths = lengths.second;
            }

            dst.value = info;
            dst.key = "RechargeCardPay";
            return true;
        }
    }

    /**
     * Accepts only Bean91 items under the key Bean91Pay, with Singleton.INSTANCE as the value.
     */
    static final class Bean91Parser extends ChannelParser<Singleton> {
        @Override
        final boolean matchChannel(String title, JSONObject obj, PayChannelItem<Singleton> dst) {
            if ("Bean91".equals(title)) {
                dst.value = Singleton.INSTANCE;
                dst.key = "Bean91Pay";
                return true;
            }
            return false;
        }
    }

    /**
     * Accepts only Kubi items under the key KubiPay, with Singleton.INSTANCE as the value.
     */
    static final class KubiParser extends ChannelParser<Singleton> {
        @Override
        final boolean matchChannel(String title, JSONObject obj, PayChannelItem<Singleton> dst) {
            if ("Kubi".equals(title)) {
                dst.value = Singleton.INSTANCE;
                dst.key = "KubiPay";
                return true;
            }
            return false;
        }
    }

    /**
     * Accepts only BaiduBean items under the key BaiduBeanPay, with Singleton.INSTANCE as the
     * value.
     */
    static final class BaiduBeanParser extends ChannelParser<Singleton> {
        @Override
        final boolean matchChannel(String title, JSONObject obj, PayChannelItem<Singleton> dst) {
            if ("BaiduBean".equals(title)) {
                dst.value = Singleton.INSTANCE;
                dst.key = "BaiduBeanPay";
                return true;
            }
            return false;
        }
    }

    /**
     * Has the same shape as RechargeCardParser but builds a GameCardConfig and also requires a
     * numeric Ratio, which is stored in rate.
     */
    static class GameCardParser extends ChannelParser<GameCardConfig> {
        @Override
        final boolean matchChannel(String title, JSONObject obj, PayChannelItem<GameCardConfig> dst) {
            if (!"GameCard".equals(title)) {
                return false;
            }

            GameCardConfig config = new GameCardConfig();

            String bankName = JsonUtils.getString(obj, "BankID");
            if (!TextUtils.isEmpty(bankName)) {
                config.channelName = bankName;
            } else {
                Logger.log(GameCardParser.class.getSimpleName(), "BankID absent:" + obj.toString());
                return false;
            }

            String amountListText = JsonUtils.getString(obj, "AmountList");
            // The text is not trimmed before this check, so a value of only spaces passes it.
            // parseLongList then trims it to "", split yields one empty piece, parseDouble throws,
            // and the item is rejected.
            if (!TextUtils.isEmpty(amountListText)) {
                Pair2<Boolean, List<Long>> amounts = parseLongList(amountListText);
                if (amounts.first != Boolean.FALSE && amounts.second.size() > 0) {
                    config.amounts = amounts.second;
                    // The list is sorted ascending, so expireTime receives the largest converted
                    // amount and replaces the AmountLimit upper bound.
                    dst.expireTime = amounts.second.get(amounts.second.size() - 1);
                } else {
                    Logger.log(GameCardParser.class.getSimpleName(), "AmountList format error:" + amountListText);
                    return false;
                }
            } else {
                Logger.log(GameCardParser.class.getSimpleName(), "AmountList absent:" + obj.toString());
                return false;
            }

            String ratio = JsonUtils.getString(obj, "Ratio");
            if (!TextUtils.isEmpty(ratio)) {
                try {
                    // Double.parseDouble accepts forms such as "0.8" or "1e-1"; anything else
                    // rejects the item.
                    config.rate = Double.parseDouble(ratio);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(GameCardParser.class.getSimpleName(), "Ratio format error:" + ratio);
                    return false;
                }
            } else {
                Logger.log(GameCardParser.class.getSimpleName(), "Ratio absent:" + obj.toString());
                return false;
            }

            String cardNoLengthText = JsonUtils.getString(obj, "CardNoLengthLimit");
            if (cardNoLengthText != null) {
                cardNoLengthText = cardNoLengthText.trim();
            }
            if (!TextUtils.isEmpty(cardNoLengthText)) {
                Pair2<Boolean, List<Integer>> lengths = parseIntList(cardNoLengthText);
                if (lengths.first == Boolean.FALSE || lengths.second.size() <= 0) {
                    Logger.log(GameCardParser.class.getSimpleName(), "CardNoLengthLimit format error:" + cardNoLengthText);
                    return false;
                }
                config.cardNumberLengths = lengths.second;
            }

            String cardPswLengthText = JsonUtils.getString(obj, "CardPswLengthLimit");
            if (cardPswLengthText != null) {
                cardPswLengthText = cardPswLengthText.trim();
            }
            if (!TextUtils.isEmpty(cardPswLengthText)) {
                Pair2<Boolean, List<Integer>> lengths = parseIntList(cardPswLengthText);
                if (lengths.first == Boolean.FALSE) {
                    Logger.log(GameCardParser.class.getSimpleName(), "CardPswLengthLimit format error:" + cardPswLengthText);
                    return false;
                }
                config.passwordLengths = lengths.second;
            }

            dst.value = config;
            dst.key = "GameCardPay";
            return true;
        }
    }

    /**
     * Accepts only QQWallet items under the key QQWalletPay, with Singleton.INSTANCE as the value.
     */
    static final class QqWalletParser extends ChannelParser<Singleton> {
        @Override
        final boolean matchChannel(String title, JSONObject obj, PayChannelItem<Singleton> dst) {
            if ("QQWallet".equals(title)) {
                dst.value = Singleton.INSTANCE;
                dst.key = "QQWalletPay";
                return true;
            }
            return false;
        }
    }

    /**
     * Accepts only WeixinWallet items. Its key is the same text as its registration ID.
     */
    static final class WeixinWalletParser extends ChannelParser<Singleton> {
        @Override
        final boolean matchChannel(String title, JSONObject obj, PayChannelItem<Singleton> dst) {
            if ("WeixinWallet".equals(title)) {
                dst.value = Singleton.INSTANCE;
                dst.key = "WeixinWallet";
                return true;
            }
            return false;
        }
    }

    // Parses "min,max"; an empty side means unbounded, an empty string means no limit at all.
    private static Pair2<Boolean, Pair2<Long, Long>> parseAmountRange(String limit) {
        if (limit != null) {
            limit = limit.trim();
        }
        // The result's first element tells success, and the pair in second is null on failure, so
        // callers must check first before reading the bounds.
        if (TextUtils.isEmpty(limit)) {
            return new Pair2<Boolean, Pair2<Long, Long>>(Boolean.TRUE, new Pair2<Long, Long>(0L, Long.MAX_VALUE));
        }

        // Only the first comma splits the text, so in "1,2,3" the upper side is "2,3", which fails
        // Double.parseDouble and returns FALSE. A text without a comma, such as "100", is also
        // FALSE rather than a single bound.
        int index = limit.indexOf(",");
        if (index == -1) {
            return new Pair2<Boolean, Pair2<Long, Long>>(Boolean.FALSE, null);
        }

        long start = 0;
        String startStr = limit.substring(0, index);
        // Each side is trimmed before parsing, so "10 , 20" works. An empty side keeps its
        // default: for "10,", start is the converted 10 and end stays Long.MAX_VALUE.
        if (!TextUtils.isEmpty(startStr)) {
            startStr = startStr.trim();
            try {
                start = MoneyUtils.yuanToFen(Double.parseDouble(startStr));
            } catch (Exception e) {
                e.printStackTrace();
                return new Pair2<Boolean, Pair2<Long, Long>>(Boolean.FALSE, null);
            }
        }

        long end = Long.MAX_VALUE;
        String endStr = limit.substring(index + 1);
        if (!TextUtils.isEmpty(endStr)) {
            endStr = endStr.trim();
            try {
                end = MoneyUtils.yuanToFen(Double.parseDouble(endStr));
            } catch (Exception e) {
                e.printStackTrace();
                return new Pair2<Boolean, Pair2<Long, Long>>(Boolean.FALSE, null);
            }
        }

        return new Pair2<Boolean, Pair2<Long, Long>>(Boolean.TRUE, new Pair2<Long, Long>(start, end));
    }

    /**
     * The caller must pass non-null text, since it is trimmed at once. One bad piece fails the
     * whole list. String.split drops trailing empty pieces, so "1,2," gives two values, but "1,,2"
     * has an empty middle piece and fails. Duplicates are kept.
     */
    private static Pair2<Boolean, List<Long>> parseLongList(String amountListText) {
        amountListText = amountListText.trim();
        List<Long> amountList = new ArrayList<Long>(1);
        String[] amountArray = amountListText.split(",");
        for (String amount : amountArray) {
            try {
                amountList.add(MoneyUtils.yuanToFen(Double.parseDouble(amount)));
            } catch (Exception e) {
                e.printStackTrace();
                return new Pair2<Boolean, List<Long>>(Boolean.FALSE, null);
            }
        }

        // Sorted ascending so callers can take the last element as the maximum.
        Collections.sort(amountList);
        return new Pair2<Boolean, List<Long>>(Boolean.TRUE, amountList);
    }

    /**
     * Follows the same rules as parseLongList but parses plain integers with no conversion.
     * Because Integer.parseInt is used, pieces with spaces or decimals fail the whole list.
     */
    private static Pair2<Boolean, List<Integer>> parseIntList(String text) {
        text = text.trim();
        List<Integer> valueList = new ArrayList<Integer>(1);
        String[] valueArray = text.split(",");
        for (String value : valueArray) {
            try {
                valueList.add(Integer.parseInt(value));
            } catch (Exception e) {
                e.printStackTrace();
                return new Pair2<Boolean, List<Integer>>(Boolean.FALSE, null);
            }
        }

        Collections.sort(valueList);
        return new Pair2<Boolean, List<Integer>>(Boolean.TRUE, valueList);
    }

    /**
     * Never returns null: a missing PaymentChannel array gives an empty list. Entries with no ID,
     * with an ID not in parsers, or rejected by parseChannel are skipped. Accepted channels keep
     * their array order.
     */
    public static List<PayChannel> parseChannels(JSONObject raw) {
        List<PayChannel> channels = new ArrayList<PayChannel>();
        try {
            JSONArray channelList = raw.optJSONArray("PaymentChannel");
            if (channelList == null) {
                Logger.log(PaymentChannelParser.class.getSimpleName(), "PaymentChannel absent");
                return channels;
            }

            for (int i = 0; i < channelList.length(); i++) {
                JSONObject channelObj = (JSONObject) channelList.get(i);
                String id = JsonUtils.getString(channelObj, "ID");
                if (TextUtils.isEmpty(id)) {
                    Logger.log(PaymentChannelParser.class.getSimpleName(), "ID absent:" + channelObj.toString());
                    continue;
                }

                // The raw ChannelParser type lets one variable hold parsers whose items carry
                // different value types.
                ChannelParser parser = parsers.get(id);
                if (parser == null) {
                    Logger.log(PaymentChannelParser.class.getSimpleName(), "Parser absent:" + id);
                    continue;
                }

                PayChannel channel = parser.parseChannel(id, channelObj);
                if (channel != null) {
                    channels.add(channel);
                }
            }
        } catch (JSONException e) {
            // A JSONException ends the loop early, but channels already parsed before it are still
            // returned.
            e.printStackTrace();
        }

        return channels;
    }
}
