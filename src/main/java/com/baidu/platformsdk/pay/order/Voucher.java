/*
 * Describes one voucher: its display kind, source type, amounts and the action list sent when it
 * is used. Type.of maps the raw useType string to a display kind. isDisabled uses
 * diffConditionMoney to decide whether the voucher can be chosen.
 */
package com.baidu.platformsdk.pay.order;

import android.text.TextUtils;

import com.baidu.platformsdk.pay.model.ActionList;

/**
 * 代金券（权益券），由账户余额接口的VouchersList解析得到
 */
public final class Voucher {

    /**
     * 代金券来源类型（VoucherType 1～4），未知时为0
     */
    public static final class VoucherType {
        public static final int LAXIN_TYPE = 1; // 拉新
        public static final int ACTIVE_TYPE = 2; // 活动
        public static final int SUBSIDY_TYPE = 3; // 补贴
        public static final int REFUND_TYPE = 4; // 退款
    }

    /**
     * 代金券展示类型，由UseType得到："2"折扣券，"3"余额卡，其余为金额券
     */
    public static final class Type {
        public static final int CASH = 0;
        /**
         * AMOUNT is the same value as CASH, so the two compare equal.
         */
        public static final int AMOUNT = CASH;
        public static final int DISCOUNT = 1;
        public static final int BALANCE_CARD = 2;

        /**
         * For example, "2" gives DISCOUNT and "3" gives BALANCE_CARD; null, "1" or any other text
         * gives CASH.
         */
        public static int of(String useType) {
            if ("2".equals(useType)) {
                return DISCOUNT;
            } else if ("3".equals(useType)) {
                return BALANCE_CARD;
            }
            return CASH;
        }
    }

    public static final class Kind {
        /** 余额卡：可按浮动金额使用 */
        public static final int BALANCE = Type.BALANCE_CARD;
    }

    /** 面额，单位元 */
    public double amount;
    /** 到期时间 */
    public String expireTime;
    /** 来源类型，见VoucherType */
    public int type;
    /** 展示类型，见Type */
    public int kind;
    /** 使用该券时提交的ACTION */
    public ActionList actionInfo;
    /** 使用条件说明 */
    public String conditionAvailableDesc;
    /** 即将到期标志："1"即将到期，"0"否 */
    public String aboutToExpire;
    /**
     * Raw use type string that Type.of turns into a kind value.
     */
    public String useType;
    public String voucherName;
    /** 限定用户（来源），"15"为酷点 */
    public String ableUser;
    /** 距可用条件的差额，单位元；空或"0"表示已满足 */
    public String diffConditionMoney;
    /** 折扣 */
    public String voucherDiscount;
    /** 是否是平台级代金券 */
    public Boolean platform;

    /**
     * 未满足使用条件（还有差额）的券不可选
     */
    public boolean isDisabled() {
        // A null or empty gap means the condition is met, so the voucher stays selectable.
        if (TextUtils.isEmpty(diffConditionMoney)) {
            return false;
        }
        try {
            // For example, " 5.5 " trims to 5.5 and disables the voucher, while "0" or "-1" leaves
            // it selectable. Text that cannot be parsed also counts as selectable.
            return Double.parseDouble(diffConditionMoney.trim()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
