/*
 * Validates an 18-character ID number in order: length, digits, province code, birth date, then
 * the weighted check character. It returns "ok" or the message for the first failure.
 */
package com.valrivik.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IDCardUtil {

    /**
     * Each of the first 17 digits is multiplied by its weight here, and the sum mod 11 indexes
     * CHECK_CODES.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    /**
     * The first two digits must match one of these; anything else fails the area check.
     */
    private static final int[] PROVINCE_CODES = {11, 12, 13, 14, 15, 21, 22, 23, 31, 32, 33, 34, 35, 36, 37,
            41, 42, 43, 44, 45, 46, 50, 51, 52, 53, 54, 61, 62, 63, 64, 65, 71, 81, 82, 91};

    /**
     * 18位身份证校验: 地区码, 出生日期, 校验码. 通过时返回 "ok", 否则返回错误提示
     */
    public static String IDCardValidate(String idCard) throws ParseException {
        if (idCard == null || idCard.length() != 18) {
            return "身份证号码长度应该为18位";
        }
        String ai = idCard.substring(0, 17);
        if (!ai.matches("\\d{17}")) {
            return "身份证号码除最后一位外都应为数字";
        }

        int province = Integer.parseInt(ai.substring(0, 2));
        boolean areaOk = false;
        for (int code : PROVINCE_CODES) {
            if (code == province) {
                areaOk = true;
                break;
            }
        }
        if (!areaOk) {
            return "身份证地区编码错误";
        }

        // Characters 6 to 13 hold the birth date as yyyyMMdd; non-lenient parsing rejects dates
        // such as 19990230 rather than rolling them into March.
        String birthday = ai.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        Date birthDate;
        try {
            birthDate = format.parse(birthday);
        } catch (ParseException e) {
            return "身份证生日无效";
        }
        int year = Integer.parseInt(birthday.substring(0, 4));
        // Years before 1900 and dates after now both fail.
        if (year < 1900 || birthDate.after(new Date())) {
            return "身份证生日不在有效范围";
        }

        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (ai.charAt(i) - '0') * WEIGHTS[i];
        }
        // A weighted sum of 189 gives 189 % 11 = 2, so the last character must be 'X'; a
        // lower-case 'x' also passes through toUpperCase.
        char check = CHECK_CODES[sum % 11];
        if (Character.toUpperCase(idCard.charAt(17)) != check) {
            return "身份证无效，不是合法的身份证号码";
        }
        return "ok";
    }
}
