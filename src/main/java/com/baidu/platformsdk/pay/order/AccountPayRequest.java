/*
 * Builds and parses account-balance payment calls on top of the shared pay request, adding an
 * optional password to the body and an amount-parsing step to the reply. Three static factories
 * create anonymous subclasses that differ only in act code, request code and the PriceInfo type
 * written by configureAmount, and all use encrypt type 4. The reply must carry a cash order serial
 * and an account money string. The money string is turned into an integer amount over a
 * power-of-ten divisor and returned in a CashOrderResult.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.PayChannelItem;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.PayDetail;
import com.baidu.platformsdk.pay.model.PriceInfo;
import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountPayRequest extends PayRequest<CashOrderResult> {

    /**
     * Sent as PayPassword only when non-empty; otherwise the key is left out of the body.
     */
    private String password;
    
    private AccountPayRequest(Context ctx, PayChannelItem<?> payChannel,
            PayDetail order) {
        super(ctx, payChannel, order);
    }

    public static AccountPayRequest createVoucherRequest(Context ctx, PayChannelItem<?> payChannel,
            PayDetail order) {
        // The anonymous subclass exists only to fix rate 1.0 and type 0 on the amount that
        // parseResponse builds.
        AccountPayRequest apr = new AccountPayRequest(ctx, payChannel, order) {
            @Override
            protected final void configureAmount(PriceInfo info) {
                info.rate = 1.0f;
                info.type = 0;
            }
        };
        apr.act = 350;
        apr.setEncryptType(4);
        apr.requestCode = 11;
        return apr;
    }
    
    public static AccountPayRequest createBaiduCoinRequest(Context ctx, PayChannelItem<?> payChannel,
            PayDetail order) {
        AccountPayRequest apr = new AccountPayRequest(ctx, payChannel, order) {
            @Override
            protected final void configureAmount(PriceInfo info) {
                info.rate = 1.0f;
                info.type = 2;
            }
        };
        apr.act = 365;
        apr.setEncryptType(4);
        apr.requestCode = 10;
        return apr;
    }

    public static AccountPayRequest createBankRequest(Context ctx, PayChannelItem<?> payChannel,
            PayDetail order) {
        AccountPayRequest apr = new AccountPayRequest(ctx, payChannel, order) {
            @Override
            protected final void configureAmount(PriceInfo  info) {
                info.rate = 1.0f;
                info.type = 1;
            }
        };
        apr.act = 366;
        apr.setEncryptType(4);
        apr.requestCode = 1;
        return apr;
    }

    /**
     * No-op hook run on a fresh PriceInfo before amount and divisor are set; each factory
     * overrides it with its own type.
     */
    protected void configureAmount(PriceInfo info) {}

    @Override
    public final JSONObject buildRequestBody(ProtocolContext ctx) throws JSONException {
        JSONObject req = super.buildRequestBody(ctx);
        if (!TextUtils.isEmpty(password)) {
            req.put("PayPassword", password);
        }
        return req;
    }

    @Override
    public final boolean parseResponse(ProtocolContext ctx, int code,
            Pair2<String, CashOrderResult> respDes, JSONObject resp) {
        // A non-zero code returns true without touching respDes.
        if (code != 0) {
            return true;
        }
        
        String cashOrderSerial = JsonUtils.getString(
                resp, "CashOrderSerial");
        if (TextUtils.isEmpty(cashOrderSerial)) {
            respDes.first = getAbsentError(
                    "CashOrderSerial");
            return false;
        }
        
        String accountMoney = JsonUtils.getString(
                resp, "AccountMoney");
        if (TextUtils.isEmpty(accountMoney)) {
            respDes.first = getAbsentError(
                    "AccountMoney");
            return false;
        }
        
        accountMoney = accountMoney.trim();        
        CashOrderResult result = new CashOrderResult();
        result.cashOrderSerial = cashOrderSerial;

        PriceInfo priceInfo = new PriceInfo();
        configureAmount(priceInfo);
        try {
            // Any failure here, such as a non-numeric money string, lands in the catch and reports
            // a format error for AccountMoney.
            long value = MoneyUtils.yuanToFen(Double.parseDouble(accountMoney));
            // The pair amount/divisor keeps the value of value/100: 1200 becomes 12 over 1, 1250
            // becomes 125 over 10, 1205 stays 1205 over 100, and 0 stays 0 over 100 because the
            // loop skips zero.
            int divisor = 100;
            // strip trailing zeros, shrinking the divisor down to at least 1
            while (value != 0 && value % 10 == 0) {
                value /= 10;
                divisor /= 10;
                if (divisor == 1) {
                    break;
                }
            }
            priceInfo.amount = value;
            priceInfo.divisor = divisor;
        } catch (Exception e) {
            respDes.first = getFormatError(
                    "AccountMoney");
            return false;
        }
        result.amountInfo = priceInfo;

        respDes.second = result;
        return true;
    }
}
