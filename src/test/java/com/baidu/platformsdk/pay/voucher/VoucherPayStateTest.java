/*
 * Checks how VoucherPayState splits an order between a voucher, a balance deduction and what is
 * left to pay, and how Voucher reads its server fields. Amounts are in hundredths of the voucher's
 * yuan, so a 3.0 voucher counts as 300. The tests call refreshDeduction after the balance or the
 * voucher changes and only then read deduction, because selecting a voucher alone is not shown to
 * recompute it.
 */
package com.baidu.platformsdk.pay.voucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.platformsdk.pay.order.Voucher;

import org.junit.Test;

/**
 * 代金券与百度币抵扣后的待付金额
 */
public class VoucherPayStateTest {

    /**
     * Builds a voucher with only the two fields the tests read; diff goes into diffConditionMoney
     * unparsed, so null and numeric strings can both be tried.
     */
    private static Voucher voucher(double yuan, String diff) {
        Voucher v = new Voucher();
        v.amount = yuan;
        v.diffConditionMoney = diff;
        return v;
    }

    @Test
    public void deductionCoversOnlyWhatTheVoucherLeavesAndIsCappedByBalance() {
        VoucherPayState state = new VoucherPayState();
        state.totalAmount = 1000;
        state.balance = 500;
        state.selectVoucher(voucher(3.0, null));
        assertEquals(300, state.voucherAmount);

        state.setDeductionEnabled(true);
        // The deduction is the smaller of balance 500 and what the voucher leaves, 1000 - 300 =
        // 700, so 500 is taken and 1000 - 300 - 500 = 200 remains.
        assertEquals(500, state.deduction);
        assertEquals(200, state.getRemainingAmount());

        // more balance than needed: only the rest of the order is deducted
        state.balance = 5000;
        state.refreshDeduction();
        // With balance 5000 the cap becomes the 700 the voucher leaves, so the remainder reaches
        // exactly 0.
        assertEquals(700, state.deduction);
        assertEquals(0, state.getRemainingAmount());

        // a voucher above the total leaves nothing to deduct and no negative remainder
        state.selectVoucher(voucher(12.0, null));
        // A 12.0 voucher is worth 1200, above the 1000 total, so the room for deduction is clamped
        // to 0 instead of going to -200.
        state.refreshDeduction();
        assertEquals(0, state.deduction);
        assertEquals(0, state.getRemainingAmount());

        state.selectVoucher(null);
        // With no voucher and deduction switched off, the whole 1000 is left to pay.
        state.setDeductionEnabled(false);
        assertEquals(0, state.voucherAmount);
        assertEquals(1000, state.getRemainingAmount());
    }

    @Test
    public void voucherKindAndUsabilityFollowTheServerFields() {
        assertEquals(Voucher.Type.CASH, Voucher.Type.of("1"));
        assertEquals(Voucher.Type.CASH, Voucher.Type.of(null));
        assertEquals(Voucher.Type.DISCOUNT, Voucher.Type.of("2"));
        assertEquals(Voucher.Kind.BALANCE, Voucher.Type.of("3"));

        // A missing or zero diffConditionMoney keeps the voucher usable; "0" and "0.00" both count
        // as zero, so the value is compared as a number rather than as text, and a positive value
        // such as 2.5 disables it.
        assertFalse(voucher(1, null).isDisabled());
        assertFalse(voucher(1, "0").isDisabled());
        assertFalse(voucher(1, "0.00").isDisabled());
        assertTrue(voucher(1, "2.5").isDisabled());
    }
}
