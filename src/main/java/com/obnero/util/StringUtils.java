/*
 * Two stateless text helpers: one formats a byte count as kilobytes or megabytes with two
 * decimals, the other checks that a string holds only ASCII digits.
 */
package com.obnero.util;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * 字节转换成KB和M
     *
     * @param fileSize
     * @return
     */
    public static String ChnageB2KBAndM(float fileSize) {
        String res = "";
        // Below 1048576 bytes the result is in KB, otherwise in M: 2048 gives "2.00KB", 1572864
        // gives "1.50M", and exactly 1048576 gives "1.00M"; halves round up at the second decimal.
        if (fileSize < 1048576) {
            BigDecimal decimal = new BigDecimal(fileSize / 1024.0F);
            decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            res = decimal + "KB";
        } else {
            BigDecimal decimal = new BigDecimal(fileSize / 1048576);
            decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            res = decimal + "M";
        }
        return res;
    }

    /**
     * 判断是否为数字
     *
     * @param str2check
     * @return
     */
    public static boolean isNumeric(String str2check) {
        boolean result = false;
        if (str2check == null)
            return false;

        // The * quantifier lets the empty string match, so "" returns true, while "-1", "1.5" and
        // " 7" return false.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher matcher = pattern.matcher(str2check);
        if (matcher.matches()) {
            result = true;
        }
        return result;
    }
}
