/*
 * Checks PhoneUtils, which checks a typed phone number and masks it for display. A valid number is
 * exactly 11 digits with one of the listed prefixes; masking replaces the four characters after
 * the first three and leaves strings too short to mask untouched.
 */
package com.baidu.platformsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Phone numbers typed at login: 11 digits with a 13/14/15/17/18 prefix, shown with the middle four masked.
 */
public class PhoneUtilsTest {

    @Test
    public void acceptsOnlyElevenDigitMobileNumbers() {
        assertTrue(PhoneUtils.isValidPhoneNumber("13800001111"));
        assertTrue(PhoneUtils.isValidPhoneNumber("17712345678"));
        assertFalse(PhoneUtils.isValidPhoneNumber(null));
        // Rejected in turn: a number one digit short, one with a letter, and an 11-digit number
        // with the prefix 16, which is not on the list.
        assertFalse(PhoneUtils.isValidPhoneNumber("1380000111"));
        assertFalse(PhoneUtils.isValidPhoneNumber("1380000111a"));
        assertFalse(PhoneUtils.isValidPhoneNumber("16800001111"));
    }

    @Test
    public void masksDigitsFourToSeven() {
        // Characters at indexes 3 to 6, here "1234", become four asterisks; "138" has nothing past
        // index 2 and comes back unchanged.
        assertEquals("138****5678", PhoneUtils.maskPhoneNumber("13812345678"));
        assertEquals("138", PhoneUtils.maskPhoneNumber("138"));
    }
}
