/*
 * Builds a signed link for one device by appending sn, the current time in whole seconds and an
 * accessToken hashed from the secret key, sn and that time.
 */
package com.valrivik.utils;

import com.valrivik.constant.Constant;

public class AccessTokenUtil {

    /**
     * 拼接带 sn, 时间戳和令牌的链接, 令牌为 MD5(密钥 + sn + 时间戳)
     */
    public static String builerUrl(String baseUrl, String sn) {
        long timestamp = System.currentTimeMillis() / 1000;
        String token = MD5Helper.encrypt32MD5(Constant.SECRET_KEY + sn + timestamp);
        StringBuilder sb = new StringBuilder(baseUrl);
        // Uses & if baseUrl already has a query, else ?.
        sb.append(baseUrl.contains("?") ? "&" : "?");
        sb.append("sn=").append(sn);
        sb.append("&timestamp=").append(timestamp);
        sb.append("&accessToken=").append(token);
        return sb.toString();
    }
}
