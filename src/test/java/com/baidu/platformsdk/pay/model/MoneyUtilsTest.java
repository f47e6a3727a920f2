/*
 * Unit tests for MoneyUtils, run without the Android runtime: fen formatted as yuan strings in a
 * full and a short form, yuan converted back to fen, and the pay amount derived from a PriceInfo.
 */
package com.baidu.platformsdk.pay.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * 金额格式化（分转元）
 */
public class MoneyUtilsTest {

    @Test
    public void centsAreShownAsYuan() {
        assertEquals("12.50", MoneyUtils.formatMoney(1250));
        assertEquals("0.05", MoneyUtils.formatMoney(5));
        // The sign is dropped: -300 fen is shown as 3.00.
        assertEquals("3.00", MoneyUtils.formatMoney(-300));

        assertEquals("5", MoneyUtils.formatMoneyShort(500));
        // The short form drops trailing zeros: 500 becomes 5 and 150 becomes 1.5, while 155 keeps
        // both decimals.
        assertEquals("1.5", MoneyUtils.formatMoneyShort(150));
        assertEquals("1.55", MoneyUtils.formatMoneyShort(155));

        assertEquals(1250, MoneyUtils.yuanToFen(12.5));
    }

    @Test
    public void payAmountComesFromAmountRateAndDivisor() {
        PriceInfo info = new PriceInfo();
        info.amount = 123;
        info.rate = 1f;
        info.divisor = 10;
        // 123 × rate 1 × divisor 10 = 1230 fen.
        assertEquals(1230, MoneyUtils.calculatePayAmount(info));
    }
}
