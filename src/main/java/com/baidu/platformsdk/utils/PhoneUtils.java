/*
 * Phone number helpers: a format check for 11-digit mobile numbers, masking of the middle digits
 * for display, and opening the dialer with a number already filled in.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtils {

    /**
     * The checks run in order and stop at the first failure: "13812345678" passes all of them,
     * while "12345678901" passes length and digits but fails the prefix check.
     */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return false;
        }

        //检验手机号码必须是11位
        if (phoneNumber.length() != 11) {
            return false;
        }

        //检验手机号码必须是数字
        Pattern pattern = Pattern.compile("[0-9]*");
        // With matches(), "[0-9]*" must cover the whole string, so a single non-digit anywhere
        // rejects it.
        Matcher matcher = pattern.matcher(phoneNumber);
        if (!matcher.matches()) {
            return false;
        }

        //检验手机号码必须以 13 14 15 18 17 开头
        if (!phoneNumber.startsWith("13") &&
                !phoneNumber.startsWith("14") &&
                !phoneNumber.startsWith("15") &&
                !phoneNumber.startsWith("18") &&
                !phoneNumber.startsWith("17")) {
            return false;
        }

        return true;

    }

    /**
     * Replaces the characters at indexes 3 to 6 with '*', so "13812345678" becomes "138****5678".
     * Strings of three characters or fewer come back unchanged, and null throws.
     */
    public static String maskPhoneNumber(String phoneNumber) {
        StringBuilder maskedNumberBuilder=new StringBuilder();
        for (int i=0;i<phoneNumber.length();i++) {
            char c=phoneNumber.charAt(i);
            if(i>=3&&i<7){
                maskedNumberBuilder.append('*');
            }else{
                maskedNumberBuilder.append(c);
            }
        }
        return maskedNumberBuilder.toString();
    }

    /**
     * 打开拨号界面
     */
    public static boolean dialPhone(Context context, String phoneNumber) {
        try {
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + phoneNumber));
            // The new-task flag lets startActivity work from a context that is not an Activity.
            phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(phoneIntent);
            return true;
        } catch (Exception e) {
            // Reached, for example, when no app handles the dial intent; the failure is logged and
            // reported as false instead of thrown.
            Logger.log(PhoneUtils.class.getSimpleName(), "error occurred on calling:" + phoneNumber + "."
                    + (e==null?"exception is null.":e.getMessage()));
            return false;
        }
    }
}
