/*
 * Checks a bank card number's length, then its digits, then its Luhn checksum, returning the
 * string "true" or the message for the first check that fails.
 */
package com.valrivik.utils;

public class CheckBankNumberUtil {

    /**
     * Luhn 校验, 通过时返回 "true", 否则返回错误提示
     */
    public static String luhmCheck(String bankNumber) {
        if (bankNumber == null || bankNumber.length() < 15 || bankNumber.length() > 19) {
            return "银行卡号长度必须在15到19之间";
        }
        if (!bankNumber.matches("\\d+")) {
            return "银行卡号必须全为数字";
        }
        int sum = 0;
        boolean doubled = false;
        // Walks from the last digit leftward, doubling every second one, so a doubled 7 becomes 14
        // - 9 = 5; for "4111111111111111" the sum is 30, so it passes.
        for (int i = bankNumber.length() - 1; i >= 0; i--) {
            int digit = bankNumber.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        if (sum % 10 != 0) {
            return "银行卡号校验失败";
        }
        return "true";
    }
}
