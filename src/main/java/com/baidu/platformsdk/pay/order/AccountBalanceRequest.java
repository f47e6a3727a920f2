/*
 * Builds and parses the account-balance call for three balance kinds: cash, voucher and kudian.
 * Each kind has a static factory that fixes balanceType, plus an anonymous subclass whose
 * configureBalance stamps rate and type onto the parsed PriceInfo. buildRequestBody sends the
 * token, kind and money. parseResponse turns a successful reply into one PriceInfo holding the
 * balance, the voucher list, the kudian list and the float flags, then wraps it according to
 * balanceType. Any missing or malformed required field sets an error message in
 * errorMsgAndPackage.first and returns false.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.config.ProtocolRequest;
import com.baidu.platformsdk.pay.model.ActionList;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.PriceInfo;
import com.baidu.platformsdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户余额接口请求
 * <p>
 * 请求参数：RequestBody<br>
 * AccessToken <string>用户AccessToken</string><br>
 * BalanceType <int>余额类型（0、1、2）</int><br>
 * Money <long>出金总额</long><br>
 * <p>
 * 返回参数：JSON Body：RequestBody<br>
 * AccountMoney <string>账户余额金额，单位是元</string><br>
 * VouchersList <Array>代金券列表</Array><br>
 * VoucherIsSupFloat <int>代金券是否支持浮动金额（0为支持）</int><br>
 * KudianSupFloat <int>酷点是否支持浮动金额（0为支持）</int><br>
 * KudianList <Array>酷点列表</Array><br>
 * PayPasswordSet <int>计费密码设置状态</int><br>
 */
public class AccountBalanceRequest extends ProtocolRequest<Object> {
	
	/** 标识购买百度商品*/
	public String purchaseFlag;

	/**
	 * Sent as AccessToken; balanceType is sent as BalanceType and also decides how parseResponse
	 * packages its result, while money is sent as Money.
	 */
	private String accessToken;
	private int balanceType;
	private long money;

	/**
	 * Private, so instances come only from the factories below, which set act, the encryption type
	 * and the request fields after construction.
	 */
	private AccountBalanceRequest(Context baseContext, String url,
			ProtocolContext context) {
		super(baseContext, url, context);
	}

	/**
	 * Hook called by parseResponse after both lists and both float flags are filled but before
	 * amount and divisor are set. The base does nothing; each factory's anonymous subclass writes
	 * rate 1 and a type equal to its own balanceType.
	 */
	protected void configureBalance(PriceInfo cash) {
	}

	/**
	 * Cash kind with balanceType 0, so a successful parse yields a ChannelConfig carrying the
	 * PriceInfo and the pay-password state.
	 */
	public static AccountBalanceRequest createCashBalance(Context baseContext,
			String accessToken, long money) {
		AccountBalanceRequest request = new AccountBalanceRequest(baseContext,
				AppConfig.cashCallUrl, ProtocolContext.getInstance()) {
			@Override
			protected void configureBalance(PriceInfo cash) {
				cash.rate = 1f;
				cash.type = 0;
			}
		};
		request.act = 301;
		request.setEncryptType(4);
		request.accessToken = accessToken;
		request.balanceType = 0;
		request.money = money;
		return request;
	}

	/**
	 * Voucher kind with balanceType 1. parseResponse neither wraps this kind nor reads
	 * PayPasswordSet for it, so the package is the bare PriceInfo.
	 */
	public static AccountBalanceRequest createVoucherBalance(
			Context baseContext, String accessToken, long money) {
		AccountBalanceRequest request = new AccountBalanceRequest(baseContext,
				AppConfig.cashCallUrl, ProtocolContext.getInstance()) {
			@Override
			protected void configureBalance(PriceInfo cash) {
				cash.rate = 1f;
				cash.type = 1;
			}
		};
		request.act = 301;
		request.setEncryptType(4);
		request.accessToken = accessToken;
		request.balanceType = 1;
		request.money = money;
		return request;
	}

	/**
	 * Kudian kind with balanceType 2, so a successful parse yields a CashPayInfo whose isSelected
	 * reflects PayPasswordSet.
	 */
	public static AccountBalanceRequest createKudianBalance(
			Context baseContext, String accessToken, long money) {
		AccountBalanceRequest request = new AccountBalanceRequest(baseContext,
				AppConfig.cashCallUrl, ProtocolContext.getInstance()) {
			@Override
			protected void configureBalance(PriceInfo cash) {
				cash.rate = 1f;
				cash.type = 2;
			}
		};
		request.act = 301;
		request.setEncryptType(4);
		request.accessToken = accessToken;
		request.balanceType = 2;
		request.money = money;
		return request;
	}

	/**
	 * Returns true and leaves the package unset when errorCode is non-zero. Fields are checked in
	 * the order below, so the first missing one decides the error. A single bad element in either
	 * list rejects the whole reply and discards the partly built PriceInfo.
	 */
	@Override
	public boolean parseResponse(ProtocolContext context, int errorCode,
			Pair2<String, Object> errorMsgAndPackage, JSONObject jsonRoot) {

		if (errorCode == 0) {
			/** 账户余额金额 */
			String accountMoney = JsonUtils
					.getString(jsonRoot, "AccountMoney");
			// An absent or empty AccountMoney is reported as an absent error; a present value is
			// trimmed before it is parsed further down.
			if (TextUtils.isEmpty(accountMoney)) {
				errorMsgAndPackage.first = getAbsentError("AccountMoney");
				return false;
			}
			accountMoney = accountMoney.trim();

			PriceInfo cash = new PriceInfo();

			/** 代金券余额信息 */
			JSONArray vouchers = JsonUtils.getJSONArray(jsonRoot,
					"VouchersList");
			// A missing or empty VouchersList leaves cash.items unassigned rather than setting an
			// empty list.
			if (vouchers != null && vouchers.length() > 0) {
				List<Voucher> items = cash.items = new ArrayList<Voucher>();
				for (int i = 0; i < vouchers.length(); i++) {
					JSONObject voucherObj = vouchers.optJSONObject(i);
					// An element that is not a JSON object fails the whole list.
					if (voucherObj == null) {
						errorMsgAndPackage.first = getAbsentError("VouchersList");
						return false;
					}

					Number voucherMoney = JsonUtils.getNumber(voucherObj, "VouchersMoney");
					if (voucherMoney == null) {
						errorMsgAndPackage.first = getAbsentError("VouchersMoney");
						return false;
					}
					// VouchersMoney arrives in hundredths, so a value of 250 becomes 2.5.
					voucherMoney = voucherMoney.doubleValue() / 100.0; // 修改成元

					String voucherLabel = JsonUtils.getString(
							voucherObj, "ExpireTime");
					if (TextUtils.isEmpty(voucherLabel)) {
						errorMsgAndPackage.first = getAbsentError("ExpireTime");
						return false;
					}

					String voucherDesc = JsonUtils
							.getString(voucherObj, "ActionInfo");
					if (TextUtils.isEmpty(voucherDesc)) {
						errorMsgAndPackage.first = getAbsentError("ActionInfo");
						return false;
					}

					// Codes 1 to 4 map to the Voucher.VoucherType constants; a missing code or any
					// other value leaves type at 0.
					int type = 0;
					Number number = JsonUtils.getNumber(voucherObj,
							"VoucherType");
					if (number != null) {
						int state = number.intValue();
						if (state == 1) {
							type = Voucher.VoucherType.LAXIN_TYPE;
						} else if (state == 2) {
							type = Voucher.VoucherType.ACTIVE_TYPE;
						} else if (state == 3) {
							type = Voucher.VoucherType.SUBSIDY_TYPE;
						} else if (state == 4) {
							type = Voucher.VoucherType.REFUND_TYPE;
						}
					}
					// These optional fields are copied as read, possibly null, with no validation.
					String conditionAvailableDesc = JsonUtils.getString(
							voucherObj, "conditionAvalibleDesc");
					String aboutToExpire = JsonUtils.getString(voucherObj,
							"AboutToExpire");

					String useType = JsonUtils.getString(voucherObj, "UseType");
					String voucherName = JsonUtils.getString(voucherObj, "VoucherName");
					String ableUser = JsonUtils.getString(voucherObj, "AbleUser");
					String diffConditionMoney = JsonUtils.getString(voucherObj,
							"DiffConditionMoney");
					String voucherDiscount = JsonUtils.getString(voucherObj,
							"VoucherDiscount");
					Boolean platform = JsonUtils.getBoolean(voucherObj,
							"platform");
					Voucher voucher = new Voucher();
					voucher.amount = voucherMoney.doubleValue();
					voucher.expireTime = voucherLabel;
					voucher.type = type;
					ActionList moreVoucher = new ActionList();
					moreVoucher.secondAction = voucherDesc;
					voucher.actionInfo = moreVoucher;

					// 代金券封面信息
					voucher.conditionAvailableDesc = conditionAvailableDesc;

					// 代金券到期提醒
					voucher.aboutToExpire = aboutToExpire;

					// 代金券使用类型
					voucher.useType = useType;
					// kind is derived from the same UseType string through Voucher.Type.of, so the
					// two fields always come from one value.
					voucher.kind = Voucher.Type.of(useType);

					// 代金券名称
					voucher.voucherName = voucherName;

					// 代金券限定用户
					voucher.ableUser = ableUser;

					// 代金券差额
					voucher.diffConditionMoney = diffConditionMoney;

					// 代金券折扣
					voucher.voucherDiscount = voucherDiscount;

					// 是否是平台级代金券
					voucher.platform = platform;

					items.add(voucher);
				}
			}

			/** 代金券是否支持浮动面额，默认不支持：0支持，其他不支持 */
			Number voucherIsSupFloat = JsonUtils.getNumber(jsonRoot,
					"VoucherIsSupFloat");
			// The voucher float flag is stored in cash.isEnabled; only the exact value 0 turns it
			// on.
			if (voucherIsSupFloat != null) {
				if (voucherIsSupFloat.intValue() == 0) {
					cash.isEnabled = true;
				} else {
					cash.isEnabled = false;
				}
			} else {
				// 接口缺失的情况下，默认处理为代金券不支持浮动面额
				cash.isEnabled = false;
			}

			/** 酷点是否支持浮动面额，默认不支持：0支持，其他不支持 */
			Number kudianSupFloat = JsonUtils.getNumber(jsonRoot, "KudianSupFloat");
			// The kudian float flag is stored in cash.isVisible, under the same rule that only 0
			// turns it on.
			if (kudianSupFloat != null) {
				if (kudianSupFloat.intValue() == 0) {
					cash.isVisible = true;
				} else {
					cash.isVisible = false;
				}
			} else {
				// 接口缺失的情况下，默认处理为酷点不支持浮动面额
				cash.isVisible = false;
			}
			
			/** 酷点列表 */
			JSONArray kudians = JsonUtils.getJSONArray(jsonRoot, "KudianList");
			// Same shape as the voucher loop: each element needs KudianMoney, ExpireTime and
			// ActionInfo, and its ExpireTime string is stored in description.
			if (kudians != null && kudians.length() > 0) {
				List<PayAmountInfo> items = cash.coupons = new ArrayList<PayAmountInfo>();
				for (int i = 0; i < kudians.length(); i++) {
					JSONObject kdObj = kudians.optJSONObject(i);
					if (kdObj == null) {
						errorMsgAndPackage.first = getAbsentError("KudianList");
						return false;
					}

					/** 酷点金额 */
					Number kudianMoney = JsonUtils.getNumber(kdObj, "KudianMoney");
					if (kudianMoney == null) {
						errorMsgAndPackage.first = getAbsentError("KudianMoney");
						return false;
					}

					/** 酷点的过期时间 */
					String kudianLabel = JsonUtils
							.getString(kdObj, "ExpireTime");
					if (TextUtils.isEmpty(kudianLabel)) {
						errorMsgAndPackage.first = getAbsentError("ExpireTime");
						return false;
					}

					/** 酷点的说明文字 */
					String kudianDesc = JsonUtils.getString(kdObj, "ActionInfo");
					if (TextUtils.isEmpty(kudianDesc)) {
						errorMsgAndPackage.first = getAbsentError("ActionInfo");
						return false;
					}

					// KudianType 1 maps to SINGLE and 2 maps to MULTI, and the result is stored in
					// pd.count; any other value or a missing one leaves 0.
					int type = 0;
					Number number = JsonUtils.getNumber(kdObj, "KudianType");
					if(number != null) {
						int state = number.intValue();
						if(state == 1) {
							type = PayAmountInfo.PayDetailMode.SINGLE;
						} else if(state == 2) {
							type = PayAmountInfo.PayDetailMode.MULTI;
						}
					}
					
					PayAmountInfo pd = new PayAmountInfo();
					pd.amount = kudianMoney.doubleValue();
					pd.description = kudianLabel;
					pd.count = type;
					// Kudian ActionInfo goes into thirdAction, whereas voucher ActionInfo goes
					// into secondAction.
					ActionList al = new ActionList();
					al.thirdAction = kudianDesc;
					pd.actionInfo = al;
					items.add(pd);
				}
			}

			// Runs before amount and divisor are assigned, so an override cannot rely on
			// cash.amount or cash.divisor.
			configureBalance(cash);

			try {
				/**
				 * 假如传入的是0.05，请注意需要用float或double，我们应该返回5而不是5.0或者0.05
				 * 
				 */
				long money = MoneyUtils.yuanToFen(Double
						.parseDouble(accountMoney));
				// Strips trailing zeros from the hundredths value while shrinking divisor, so
				// amount divided by divisor keeps its value. For example, 500 becomes amount 5
				// with divisor 1, 120 becomes 12 with divisor 10, and 5 stays 5 with divisor 100.
				int divisor = 100;

				// The zero check stops an endless loop on 0, which keeps divisor at 100. The break
				// at divisor 1 stops 1000 at amount 10 instead of going on to 1.
				while (money != 0 && money % 10 == 0) {
					money = money / 10;
					divisor = divisor / 10;
					if (divisor == 1) {
						break;
					}
				}

				cash.amount = money;
				cash.divisor = divisor;

			} catch (Exception e) {
				// Any parse failure, such as an AccountMoney of "abc", is reported as a format
				// error, not an absent one.
				errorMsgAndPackage.first = getFormatError("AccountMoney");
				return false;
			}

			// Packaging depends on the kind fixed by the factory; only kinds 0 and 2 require
			// PayPasswordSet.
			if (balanceType == 0) {
				ChannelConfig config = new ChannelConfig();
				config.channel = cash;

				String payPasswordSet = JsonUtils
						.getString(jsonRoot, "PayPasswordSet");
				try {
					// A missing PayPasswordSet makes parseInt throw, so it ends in the same format
					// error as a value outside 0 to 2.
					int code = Integer.parseInt(payPasswordSet);
					if (code == 0) {
						config.type = 0;
					} else if (code == 1) {
						config.type = 1;
					} else if (code == 2) {
						config.type = 2;
					} else {
						errorMsgAndPackage.first = getFormatError("PayPasswordSet");
						return false;
					}
					errorMsgAndPackage.second = config;
				} catch (Exception e) {
					errorMsgAndPackage.first = getFormatError("PayPasswordSet");
					return false;
				}

			} else if (balanceType == 2) {
				CashPayInfo cPayInfo = new CashPayInfo();
				cPayInfo.amountInfo = cash;
				String payPasswordSet = JsonUtils
						.getString(jsonRoot, "PayPasswordSet");
				try {
					// For this kind only 0 and 2 are accepted, so 1 is a format error here even
					// though kind 0 accepts it.
					int code = Integer.parseInt(payPasswordSet);
					if (code == 2) {
						// 支付密码存在
						cPayInfo.isSelected = true;
					} else if (code == 0) {
						// 支付密码不存在
						cPayInfo.isSelected = false;
					} else {
						errorMsgAndPackage.first = getFormatError("PayPasswordSet");
						return false;
					}
				} catch (Exception e) {
					errorMsgAndPackage.first = getFormatError("PayPasswordSet");
					return false;
				}
				errorMsgAndPackage.second = cPayInfo;
			} else {
				// Kind 1 returns the PriceInfo itself.
				errorMsgAndPackage.second = cash;
			}
		}
		return true;
	}

	/**
	 * BalanceType and Money are sent as strings, so money 100 is sent as "100".
	 */
	@Override
	public JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("AccessToken", accessToken);
		body.put("BalanceType", String.valueOf(balanceType));
		body.put("Money", String.valueOf(money));
		// 购买百度商品，需要传此参数
		if("true".equals(purchaseFlag)){
			body.put("isPurchaseBaiduGoods", purchaseFlag);
		}
		return body;
	}

	@Override
	public String getUrl() {
		// Reads AppConfig.cashCallUrl at call time, so a value set after construction wins; when
		// it is empty or null the method falls back to super.getUrl().
		if (!TextUtils.isEmpty(AppConfig.cashCallUrl)) {
			return AppConfig.cashCallUrl;
		}
		return super.getUrl();
	}
}
