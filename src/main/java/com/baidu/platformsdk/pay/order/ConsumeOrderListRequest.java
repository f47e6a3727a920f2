/*
 * Requests one page of the user's consumption orders (act 303, encrypt type 4) and turns the reply
 * into a ConsumeOrderPage. The static factory stores the token, filters and page index, fixing the
 * page size at 20. buildRequestBody sends exactly those five values. parseResponse validates the
 * reply strictly, so one bad entry rejects the whole page.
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

public final class ConsumeOrderListRequest
        extends ProtocolRequest<ConsumeOrderPage> {
    private String accessToken;
    private String orderType;
    private String orderTime;
    private int pageSize;
    private int pageIndex;

    private ConsumeOrderListRequest(Context ctx, String url, ProtocolContext config) {
        super(ctx, url, config);
    }
    
    /**
     * pageIndex is passed through as given; no range check is done here, so its base and limits
     * are whatever the server expects.
     */
    public static ConsumeOrderListRequest createConsumeOrderRequest(
            Context ctx, String accessToken, String orderType, String orderTime, int pageIndex) {
        ConsumeOrderListRequest colr 
                = new ConsumeOrderListRequest(ctx, 
                        AppConfig.cashCallUrl, 
                        ProtocolContext.getInstance());
        colr.setEncryptType(4);
        colr.act = 303;
        colr.accessToken = accessToken;
        colr.orderType = orderType;
        colr.orderTime = orderTime;
        // Fixed page size; callers cannot change it.
        colr.pageSize = 20;
        colr.pageIndex = pageIndex;
        return colr;
    }

    @Override
    public final JSONObject buildRequestBody(ProtocolContext ctx) throws JSONException {
        // Builds a fresh body rather than extending the superclass one; org.json drops a key whose
        // value is null, so a null token, type or time is simply left out.
        JSONObject reqjson = new JSONObject();
        reqjson.put("AccessToken", accessToken);
        reqjson.put("OrderType", orderType);
        reqjson.put("OrderTime", orderTime);
        reqjson.put("PageSize", pageSize);
        reqjson.put("PageIndex", pageIndex);
        return reqjson;
    }

    @Override
    public final boolean parseResponse(ProtocolContext ctx, 
            int code, Pair2<String, ConsumeOrderPage> respDes, JSONObject data) {
        // A non-zero code returns true and leaves respDes untouched for the caller to handle.
        if (code != 0) {
            return true;
        }
        
        // TotalPage may be any JSON number; it is cut to an int at the end, so 3.0 becomes 3.
        Number totalPageNum = JsonUtils.getNumber(data, "TotalPage");
        if (totalPageNum == null) {
            respDes.first = getAbsentError("TotalPage");
            return false;
        }

        // OrderList must be present even when empty; an empty array yields a page with an empty
        // list.
        JSONArray array = JsonUtils.getJSONArray(data, "OrderList");
        if (array == null) {
            respDes.first = getAbsentError("OrderList");
            return false;
        }

        List<ConsumeOrder> orderList = new ArrayList<ConsumeOrder>();
        if (array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    // getJSONObject throws JSONException when an element is not an object, which
                    // is reported as a format error on OrderList rather than on a field.
                    JSONObject orderNode = array.getJSONObject(i);

                    // All nine fields are required and must be non-empty; the first one missing
                    // stops parsing, its name goes into respDes.first, and orders already parsed
                    // are discarded.
                    String appName = JsonUtils.getString(orderNode, "AppName");
                    if (TextUtils.isEmpty(appName)) {
                        respDes.first = getAbsentError("AppName");
                        return false;
                    }
                    
                    String orderType = JsonUtils.getString(orderNode, "OrderType");
                    if (TextUtils.isEmpty(orderType)) {
                        respDes.first = getAbsentError("OrderType");
                        return false;
                    }

                    String cashOrderSerial = JsonUtils.getString(orderNode, "CashOrderSerial");
                    if (TextUtils.isEmpty(cashOrderSerial)) {
                        respDes.first = getAbsentError("CashOrderSerial");
                        return false;
                    }

                    String itemName = JsonUtils.getString(orderNode, "ItemName");
                    if (TextUtils.isEmpty(itemName)) {
                        respDes.first = getAbsentError("ItemName");
                        return false;
                    }

                    String amount = JsonUtils.getString(orderNode, "Amount");
                    if (TextUtils.isEmpty(amount)) {
                        respDes.first = getAbsentError("Amount");
                        return false;
                    }

                    String startDateTime = JsonUtils.getString(orderNode, "StartDateTime");
                    if (TextUtils.isEmpty(startDateTime)) {
                        respDes.first = getAbsentError("StartDateTime");
                        return false;
                    }

                    String orderStatus = JsonUtils.getString(orderNode, "OrderStatus");
                    if (TextUtils.isEmpty(orderStatus)) {
                        respDes.first = getAbsentError("OrderStatus");
                        return false;
                    }
                    
                    String stateMsg = JsonUtils.getString(orderNode, "StateMsg");
                    if (TextUtils.isEmpty(stateMsg)) {
                        respDes.first = getAbsentError("StateMsg");
                        return false;
                    }

                    String payName = JsonUtils.getString(orderNode, "PayName");
                    if (TextUtils.isEmpty(payName)) {
                        respDes.first = getAbsentError("PayName");
                        return false;
                    }

                    ConsumeOrder order = new ConsumeOrder(appName, orderType, 
                            cashOrderSerial, itemName, amount, startDateTime,
                            orderStatus, stateMsg, payName);
                    orderList.add(order);
                } catch (JSONException e) {
                    respDes.first = getFormatError("OrderList");
                    return false;
                }
            }
        }
        // Only reached when every entry passed, so the page never holds a partial list.
        respDes.second = new ConsumeOrderPage(orderList, totalPageNum.intValue());
        return true;
    }

    /**
     * Same URL rule as the other cash requests: the current cashCallUrl if non-empty, else the
     * superclass URL.
     */
    @Override
    public final String getUrl() {
        if (!TextUtils.isEmpty(AppConfig.cashCallUrl)) {
            return AppConfig.cashCallUrl;
        }
        return super.getUrl();
    }
    
}
