/*
 * Fetches one page of orders and turns the reply into an OrderPage. create stores the access
 * token, order type, order time, page size and page index as strings and sets act 302 and encrypt
 * type 4. buildRequestBody sends those values unchanged. parseResponse requires TotalPage and
 * OrderList, then builds one OrderItem per entry. Any entry missing a required field fails the
 * whole page with an error naming that field.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.config.ProtocolRequest;
import com.baidu.platformsdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OrderPageRequest extends ProtocolRequest<OrderPage> {

    /**
     * All paging and filter values are kept and sent as strings, with no parsing or range check
     * here.
     */
    private String accessToken, orderType, orderTime, pageSize, pageIndex;

    private OrderPageRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    public static OrderPageRequest create(Context context, String accessToken, String orderType, String orderTime,
            String pageSize, String pageIndex) {
        OrderPageRequest req = new OrderPageRequest(context, AppConfig.cashCallUrl, ProtocolContext.getInstance());
        req.setEncryptType(4);
        req.act = 302;
        req.accessToken = accessToken;
        req.orderType = orderType;
        req.orderTime = orderTime;
        req.pageSize = pageSize;
        req.pageIndex = pageIndex;
        return req;
    }

    @Override
    public JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("AccessToken", accessToken);
        jo.put("OrderType", orderType);
        jo.put("OrderTime", orderTime);
        jo.put("PageSize", pageSize);
        jo.put("PageIndex", pageIndex);

        return jo;
    }

    @Override
    public boolean parseResponse(ProtocolContext context, int errCode, Pair2<String, OrderPage> respPair,
            JSONObject contentJs) {
        // A non-zero error code returns true without a result.
        if (errCode != 0) {
            return true;
        }

        // TotalPage is checked before OrderList, so a reply lacking both reports TotalPage.
        Number pageNum = JsonUtils.getNumber(contentJs, "TotalPage");

        if (pageNum == null) {
            respPair.first = getAbsentError("TotalPage");
            return false;
        }
        JSONArray list = JsonUtils.getJSONArray(contentJs, "OrderList");

        if (list == null) {
            respPair.first = getAbsentError("OrderList");
            return false;
        }

        List<OrderItem> orderList = new ArrayList<OrderItem>();
        // An empty OrderList is accepted and gives a page with no items but with the given total.
        if (list.length() > 0) {
            for (int i = 0; i < list.length(); i++) {
                try {
                    // getJSONObject throws when an entry is not an object; the catch below reports
                    // that as a format error on OrderList.
                    JSONObject orderItem = list.getJSONObject(i);
                    Number orderNumber = JsonUtils.getNumber(orderItem, "OrderType");
                    if (orderNumber == null) {
                        respPair.first = getAbsentError("OrderType");
                        return false;
                    }
                    // OrderType may be any number and is truncated by intValue, so 2.7 becomes 2.
                    int orderType = orderNumber.intValue();

                    String orderSerial = JsonUtils.getString(orderItem, "OrderSerial");
                    if (TextUtils.isEmpty(orderSerial)) {
                        respPair.first = getAbsentError("OrderSerial");
                        return false;
                    }

                    String orderAmount = JsonUtils.getString(orderItem, "Amount");
                    if (TextUtils.isEmpty(orderAmount)) {
                        respPair.first = getAbsentError("Amount");
                        return false;
                    }

                    // Order time is kept as the raw StartDateTime text; no date parsing happens
                    // here.
                    String orderTime = JsonUtils.getString(orderItem, "StartDateTime");
                    if (TextUtils.isEmpty(orderTime)) {
                        respPair.first = getAbsentError("StartDateTime");
                        return false;
                    }

                    String orderChannel = JsonUtils.getString(orderItem, "Channel");
                    if (TextUtils.isEmpty(orderChannel)) {
                        respPair.first = getAbsentError("Channel");
                        return false;
                    }
                    // OrderMoney and ItemName are optional and are passed through without a check.
                    String orderMoney = JsonUtils.getString(orderItem, "OrderMoney");
                    String itemName = JsonUtils.getString(orderItem, "ItemName");

                    orderList.add(new OrderItem(orderType, orderSerial, orderAmount, orderTime, orderChannel,
                            orderMoney, itemName));
                } catch (JSONException e) {
                    // A malformed entry drops the items parsed so far and fails the whole page.
                    respPair.first = getFormatError("OrderList");
                    return false;
                }
            }

        }

        // TotalPage is truncated to int in the same way as OrderType.
        respPair.second = new OrderPage(orderList, pageNum.intValue());

        return true;
    }

    @Override
    public String getUrl() {
        // The configured cash call URL takes priority over the base URL whenever it is non-empty.
        if (!TextUtils.isEmpty(AppConfig.cashCallUrl))
            return AppConfig.cashCallUrl;
        else
            return super.getUrl();
    }
}
