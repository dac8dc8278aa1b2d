/*
 * Fixed access id, message title and signing key that Push reads for every request.
 */
package com.valrivik.utils.push;

public interface PushConfig {
    public static final long access_id = 2100148477;
    public static final String title = "LIVE_CMD";
    public static final String secretKey = "YOUR_SECRET_KEY";
}
