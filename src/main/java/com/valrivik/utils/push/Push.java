/*
 * Sends a push message to a single account through a remote HTTP endpoint and reports the result
 * through a callback. pushSingleAccount builds the JSON message and the form parameters on the
 * caller's thread, then hands them to a PushRestful task on a one-thread executor. The task signs
 * the parameters with an MD5 digest over the method, the host, the path, the sorted parameters and
 * the configured key. It posts them as a URL-encoded form and parses the reply as JSON. Results
 * and most errors are delivered through the shared main-looper Handler.
 */
package com.valrivik.utils.push;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class Push {
    /**
     * Created lazily by getInstance; that one instance shares the executor and the handler below.
     */
    private static Push push;

    /**
     * A single worker thread sends requests one at a time, in the order they were submitted.
     */
    private ExecutorService mExecutor = Executors.newFixedThreadPool(1);
    /**
     * Bound to the main looper, so callbacks posted through it run on the UI thread.
     */
    private Handler mDelivery = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized Push getInstance() {
        if (push == null) {
            push = new Push();
        }
        return push;
    }

    public interface ResultCallback {
        void onSuccess(String responseBody);

        void onFailure(Exception ex);
    }

    /**
     * Returns as soon as the request is queued, and the result arrives later on the main thread. A
     * JSONException while building the message is reported at once on the caller's thread, and
     * nothing is sent. The caller's text travels as custom_content, next to an empty content
     * field.
     */
    public void pushSingleAccount(String account, String message, ResultCallback resultCallback) {
        JSONObject messageJsonObject = new JSONObject();
        try {
            messageJsonObject.put("title", PushConfig.title);
            messageJsonObject.put("content", "");
            messageJsonObject.put("custom_content", message);
        } catch (JSONException e) {
            resultCallback.onFailure(e);
            return;
        }
        // Seconds since the epoch, not milliseconds.
        long timestamp = System.currentTimeMillis() / 1000;
        Map<String, Object> parms = new HashMap<>();
        parms.put("access_id", PushConfig.access_id);
        parms.put("account", account);
        parms.put("message_type", 2);
        parms.put("timestamp", timestamp);
        parms.put("valid_time", 600);
        parms.put("message", messageJsonObject.toString());
        String url = "http://openapi.xg.qq.com/v2/push/single_account";
        mExecutor.submit(new PushRestful(url, parms, resultCallback));
    }


    /**
     * Keeps a reference to the caller's map rather than a copy, so after the task runs that map
     * also contains the sign entry.
     */
    public class PushRestful implements Runnable {
        private Map<String, Object> parms;
        private String url;
        private ResultCallback resultCallback;

        public PushRestful(String url, Map<String, Object> parms, ResultCallback resultCallback) {
            this.url = url;
            this.parms = parms;
            this.resultCallback = resultCallback;
        }

        @Override
        public void run() {
            String responseBody = "";
            // The sign is computed before it is put into the map, so it covers every other
            // parameter but not itself. An empty sign is reported directly on this worker thread,
            // not through the handler.
            String sign = generateSign("POST", url, parms, PushConfig.secretKey);
            if (sign.isEmpty()) {
                resultCallback.onFailure(new Exception("generateSign error"));
            } else {
                parms.put("sign", sign);
                try {
                    URL requestURL = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(10 * 1000);
                    // A server that stalls ends in the timeout path instead of holding the worker.
                    conn.setReadTimeout(10 * 1000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    StringBuffer params = new StringBuffer();
                    Iterator iter = parms.keySet().iterator();
                    while (iter.hasNext()) {
                        String key = (String) iter.next();
                        // Values are URL-encoded as UTF-8, and keys are appended as they are. The
                        // body follows HashMap order, while the sign uses sorted keys.
                        params.append(key).append("=").append(URLEncoder.encode(parms.get(key).toString(), "UTF-8")).append("&");
                    }
                    byte[] bytes = params.toString().getBytes("UTF-8");
                    conn.getOutputStream().write(bytes);
                    conn.getOutputStream().flush();
                    conn.getOutputStream().close();

                    InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(isr);
                    String inputLine = null;
                    while ((inputLine = bufferedReader.readLine()) != null) {
                        responseBody += inputLine;
                    }
                    bufferedReader.close();
                    isr.close();
                    conn.disconnect();
                    // Lines are joined without separators. A body that is not valid JSON throws
                    // here and ends in the generic error branch.
                    runOnUiThread(new JSONObject(responseBody));
                } catch (SocketTimeoutException e) {
                    runOnUiThread(new Exception("call restful timeout"));
                } catch (Exception e) {
                    runOnUiThread(new Exception("call restful error"));
                }
            }
        }

        private void runOnUiThread(final JSONObject result) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    resultCallback.onSuccess(result.toString());
                }
            });
        }

        private void runOnUiThread(final Exception exception) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    resultCallback.onFailure(exception);
                }
            });
        }

        /**
         * Sorts the entries by key and joins them as key=value with no separators. It then takes
         * the MD5 of the UTF-8 bytes of method + URL host + URL path + that string + key. For
         * example, {b=2, a=1} gives the query a=1b=2. The result is 32 lowercase hex digits, or an
         * empty string if any step throws.
         */
        public String generateSign(String method, String url, Map<String, Object> params, String m_secretKey) {
            List<Map.Entry<String, Object>> paramseEntries = new ArrayList<>(params.entrySet());
            Collections.sort(paramseEntries, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> param1, Map.Entry<String, Object> param2) {
                    return param1.getKey().toString().compareTo(param2.getKey());
                }
            });
            String query = "";
            for (Map.Entry<String, Object> entry : paramseEntries) {
                query += entry.getKey() + "=" + entry.getValue().toString();
            }
            try {
                URL connect_url = new URL(url);

                MessageDigest sig = MessageDigest.getInstance("MD5");
                String digest_source = method + connect_url.getHost() + connect_url.getPath() + query + m_secretKey;
                byte[] byteArray = digest_source.getBytes("UTF-8");

                byte[] md5Bytes = sig.digest(byteArray);

                BigInteger bigInt = new BigInteger(1, md5Bytes);
                String md5 = bigInt.toString(16);
                // BigInteger drops leading zeros, so a digest whose first byte is 0x0a prints as
                // 31 digits and gets one 0 put back.
                while (md5.length() < 32) {
                    md5 = "0" + md5;
                }
                return md5;
            } catch (Exception e) {
            }
            return "";
        }
    }
}
