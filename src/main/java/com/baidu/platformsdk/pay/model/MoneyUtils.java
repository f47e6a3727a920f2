package com.baidu.platformsdk.pay.model;

import android.annotation.SuppressLint;

import java.math.BigDecimal;
import java.util.List;

/**
 * 金额处理工具
 *
 */
@SuppressLint("DefaultLocale")
public final class MoneyUtils {

    /**
     * 当金额超出支持的最大限制时, 对金额进行值截取的方法
     */
    public static long limitAmount(long amount) {
        // The cap is 10,000,000 (1000*100*100). Any larger amount is clamped to this value, and
        // negative amounts pass through unchanged.
        long maxAmount = 1000 * 100 * 100;
        if (maxAmount > amount) {
            return amount;
        } else {
            return maxAmount;
        }
    }

    /**
     * 元转成分
     */
    public static long yuanToFen(double money) {
        // Rounds to the nearest cent, so 1.005 yuan may become 100 or 101 because of double error.
        return Math.round(money * 100);
    }

    /**
     * 计算请求支付的金额，单位为分
     */
    public static long calculatePayAmount(PriceInfo priceInfo) {
        // Float math is truncated toward zero. Example: amount 10, rate 1.0, divisor 1 gives 1000.
        // A divisor of 0 gives a float infinity or NaN that is cast to a long extreme or 0.
        return (long)(priceInfo.amount * priceInfo.rate * 100 / priceInfo.divisor);
    }

    /**
     * 判断请求支付的金额是否不小于给定金额，单位为分
     */
    public static boolean hasEnoughBalance(PriceInfo priceInfo, long balance) {
        // True when the pay amount is greater than or equal to the balance; the subtraction can
        // overflow for extreme values.
        return 0 <= calculatePayAmount(priceInfo) - balance;
    }

    /**
     * Formats the prices/amout to display, transforming the unit from
     * 分(cent) to 元(dollar).
     * 
     * @param amount
     *            Amount of cents.
     * @return Amount of dollars, (xx.xx)
     */
    public static String formatMoney(long amount) {
        // ignore the sign if possible
        amount = Math.abs(amount);

        // Float precision limits exact cents for large values, above about 16,777,216 cents.
        final float dollars = ((float)amount) / 100.0f;
        return String.format("%.2f", dollars);
    }

    /**
     * 分转成元, 去掉多余的小数位
     */
    public static String formatMoneyShort(long amount) {
        // ignore the sign if possible
        amount = Math.abs(amount);
        // Trailing zeros are trimmed: 500 gives "5", 150 gives "1.5", 155 gives "1.55". The int
        // cast wraps for very large amounts.
        if (amount % 100 == 0) {
            // Format is locale-dependent, for example the decimal separator.
            return String.format("%d", (int)(amount / 100));
        } else {
            if (amount % 10 == 0) {
                return String.format("%.1f", ((float)amount) / 100.0f);
            } else {
                return String.format("%.2f", ((float)amount) / 100.0f);
            }
        }
    }

    /**
     * Formats money list to string list.
     */
    public static String[] formatMoneyList(final List<Long> moneyArray) {
        // A null list gives an empty array; a null element would fail on unboxing.
        if (moneyArray != null) {
            final String[] moneyStrs = new String[moneyArray.size()];
            for (int i = 0; i < moneyArray.size(); i++) {
                moneyStrs[i] = MoneyUtils.formatMoney(moneyArray.get(i));
            }
            return moneyStrs;
        }
        return new String[0];
    }

    /**
     * 金额相减
     * @param subtracthend 被减数
     * @param subtractor 减去的数
     * @return 相减的结果
     */
    public static Double subtractMoney(Double subtracthend, Double subtractor) {
        // Going through toString keeps the shortest decimal form, so 0.3 minus 0.1 gives 0.2
        // rather than a binary rounding artifact. Null arguments throw.
        BigDecimal b1 = new BigDecimal(subtracthend.toString());
        BigDecimal b2 = new BigDecimal(subtractor.toString());
        return b1.subtract(b2).doubleValue();
    }

    /**
     * 金额相乘
     * @param multiplicand 被乘数
     * @param multiplier 乘数
     * @return 相乘的结果，是被乘数乘以乘数
     */
    public static Double multiplyMoney(Double multiplicand, Double multiplier) {
        BigDecimal b1 = new BigDecimal(multiplicand.toString());
        BigDecimal b2 = new BigDecimal(multiplier.toString());
        return b1.multiply(b2).doubleValue();
    }

}
