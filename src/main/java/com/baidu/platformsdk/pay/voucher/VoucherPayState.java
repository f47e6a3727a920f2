/*
 * Holds the voucher pay view's amounts and flags, and derives from them the balance deduction and
 * the amount still to pay.
 */
package com.baidu.platformsdk.pay.voucher;

import com.baidu.platformsdk.pay.order.Promotion;
import com.baidu.platformsdk.pay.order.Voucher;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the voucher payment view.
 * All money values in fen.
 */
public final class VoucherPayState {

    // Amount values (fen)
    public long balance;
    public long totalAmount;
    public long deduction;
    public long voucherAmount;

    // Content
    public List<Voucher> vouchers            = new ArrayList<>();
    public List<Promotion> promotions;
    Voucher selectedVoucher;

    // Flags
    public boolean hasVouchers               = false;
    public boolean hasDiscount               = false;
    public int discountRate                 = 0;
    public boolean useBalance;
    public boolean balanceOnly;

    private boolean deductionEnabled         = false;

    // Activity area of the pay page (nothing in the cashier turns these on yet)
    public boolean activityEnabled;
    public boolean activityHidden;
    public List<Promotion> rewards;

    public boolean hasActivity() {
        return promotions != null && !promotions.isEmpty();
    }

    public boolean hasBalance() {
        return balance > 0;
    }

    /**
     * Passing null clears the selection and sets voucherAmount to 0; call refreshDeduction
     * afterwards so the deduction follows the new voucher amount.
     */
    public void selectVoucher(Voucher voucher) {
        selectedVoucher = voucher;
        voucherAmount = voucher != null
                ? com.baidu.platformsdk.pay.model.MoneyUtils.yuanToFen(voucher.amount)
                : 0;
    }

    public void setDeductionEnabled(boolean enabled) {
        deductionEnabled = enabled;
        // Example: a total of 5000, a voucher of 2000 and a balance of 1000 give min(3000, 1000) =
        // 1000; a voucher covering the whole total gives 0.
        if (deductionEnabled && totalAmount > voucherAmount) {
            deduction = Math.min(totalAmount - voucherAmount, balance);
        } else {
            deduction = 0;
        }
    }

    public void refreshDeduction() {
        setDeductionEnabled(deductionEnabled);
    }

    public long getRemainingAmount() {
        // Never negative: a 6000 fen voucher on a 5000 fen total gives 0, not -1000.
        long remaining = totalAmount - voucherAmount - deduction;
        return remaining > 0 ? remaining : 0;
    }
}
