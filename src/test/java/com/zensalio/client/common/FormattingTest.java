/*
 * Pins the text that ErrorMessages and OrderTextFormatter produce for prices, order codes, times
 * and hashes. The expected decimals are built with String.format, so they follow the default
 * locale. formatTime is checked in UTC, and the old time zone is put back afterwards.
 */
package com.zensalio.client.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class FormattingTest {
    @Test
    public void pricesShowWholeOneOrTwoDecimals() {
        assertEquals("12", ErrorMessages.formatFloat(12f));
        // One or two decimals come with a trailing space and are built like the expected text; a
        // whole number has no space.
        assertEquals(String.format("%.1f ", 2.5f), ErrorMessages.formatFloat(2.5f));
        assertEquals(String.format("%.2f ", 2.25f), ErrorMessages.formatFloat(2.25f));
        assertEquals("1001", OrderTextFormatter.trimTrailingZeros("1001.00"));
        assertEquals("1001.5", OrderTextFormatter.trimTrailingZeros("1001.50"));
        assertEquals("100", OrderTextFormatter.trimTrailingZeros("100"));
    }

    @Test
    public void orderTextsFollowTheirCodes() {
        assertEquals("等待支付", OrderTextFormatter.getOrderStatusText(-1));
        assertEquals("配送中", OrderTextFormatter.getOrderStatusText(3));
        // An unknown status code gives an empty string instead of an error.
        assertEquals("", OrderTextFormatter.getOrderStatusText(42));
        assertEquals("微信", OrderTextFormatter.getPayTypeText(2));
        assertEquals("自取", OrderTextFormatter.getDeliveryTypeText(3));
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // 86400 seconds is one day after the epoch, which shows formatTime takes seconds, not
            // milliseconds.
            assertEquals("1970-01-02 00:00", OrderTextFormatter.formatTime(86400));
        } finally {
            TimeZone.setDefault(zone);
        }
        // md5 returns lowercase hex; the expected value is the standard MD5 of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", OrderTextFormatter.md5("abc"));
    }
}
