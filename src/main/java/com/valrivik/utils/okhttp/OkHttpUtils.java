/*
 * Sends service requests through one shared OkHttpClient and delivers each answer on the main
 * thread. post and get build an OkHttp request and hand it to enqueue, which records the call
 * under the sending screen's key in mCalls. deliver later removes the call and dismisses the wait
 * dialog. Unless the call was cancelled or the screen has finished, deliver then calls the
 * callback with what parse made of the body. execute is a separate path with no screen or
 * callback: its answer goes to EventBus under the request's tag.
 */
package com.valrivik.utils.okhttp;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.valrivik.request.BaseRequest;
import com.valrivik.utils.LogOrange;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * All service calls go through one OkHttpClient. A request belongs to the screen that sent it
 * (HttpCycleContext): cancel(key) drops its requests, and no answer reaches a finished screen.
 * Callbacks run on the main thread. An answer whose "status" is not "0000" is a failure with
 * the answer's "msg" as message.
 */
public class OkHttpUtils {
    private static final String TAG = "OkHttpUtils";
    private static final String SUCCESS = "0000";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final Gson mGson = new Gson();
    /**
     * Calls in flight per screen key, read and changed only under a lock on the map itself, since
     * enqueue, deliver and cancel can run on different threads. A key's entry is dropped when its
     * last call is delivered.
     */
    private static final Map<String, List<Call>> mCalls = new HashMap<>();

    public static abstract class ResultCallback<T> {
        Type mType;

        /**
         * Reads the type argument from the class that extends ResultCallback: new
         * ResultCallback<User>() {...} gives User. A raw subclass leaves mType null, and parse
         * then hands back the body string.
         */
        public ResultCallback() {
            Type superclass = getClass().getGenericSuperclass();
            if (superclass instanceof ParameterizedType) {
                mType = ((ParameterizedType) superclass).getActualTypeArguments()[0];
            }
        }

        public abstract void onSuccess(T response);

        public abstract void onFailure(Exception e);
    }

    public static void post(HttpCycleContext context, ResultCallback callback, BaseRequest request) {
        post(context, null, callback, request);
    }

    public static void post(HttpCycleContext context, Dialog waitDialog, ResultCallback callback, BaseRequest request) {
        LogOrange.d(TAG, request.getRequestUrl() + " " + request.getRequestJson());
        Request req = new Request.Builder().url(request.getRequestUrl())
                .post(RequestBody.create(JSON, request.getRequestJson().toString())).build();
        enqueue(context, waitDialog, req, callback);
    }

    public static void post(HttpCycleContext context, Dialog waitDialog, String url, ResultCallback callback, ArrayList params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Object o : params) {
            // Each element must be a Pair of strings, as getParams builds; any other element fails
            // with a ClassCastException before anything is sent.
            Pair<String, String> pair = (Pair<String, String>) o;
            form.add(pair.first, pair.second);
        }
        LogOrange.d(TAG, url + " " + params);
        enqueue(context, waitDialog, new Request.Builder().url(url).post(form.build()).build(), callback);
    }

    public static void get(HttpCycleContext context, String url, ResultCallback callback) {
        get(context, null, url, callback);
    }

    public static void get(HttpCycleContext context, Dialog waitDialog, String url, ResultCallback callback) {
        LogOrange.d(TAG, url);
        enqueue(context, waitDialog, new Request.Builder().url(url).get().build(), callback);
    }

    /**
     * Form fields of the SIM data service: type 1 asks the card's state, type 2 its charge log
     * page by page.
     */
    public static ArrayList getParams(int type, String iccid, String pageNo, String pageSize) {
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("iccid", iccid));
        // Every type other than 2 sends only iccid; getParams(2, "X", "1", "20") adds page=1 and
        // page_size=20.
        if (type == 2) {
            params.add(new Pair<>("page", pageNo));
            params.add(new Pair<>("page_size", pageSize));
        }
        return params;
    }

    /**
     * Drops the requests of a screen that is going away.
     */
    public static void cancel(String httpTaskKey) {
        List<Call> calls;
        // The screen's list is taken out under the lock and its calls are cancelled after it. Each
        // cancelled call still comes back through onFailure and deliver, which dismisses its
        // dialog but skips the callback.
        synchronized (mCalls) {
            calls = mCalls.remove(httpTaskKey);
        }
        if (calls != null) {
            for (Call call : calls) {
                call.cancel();
            }
        }
    }

    /**
     * Sends a request on its own; the answer goes to EventBus under the request's tag, and a
     * request that fails, or whose answer is not JSON, posts an empty JSONObject there.
     */
    public static void execute(final BaseRequest request) {
        LogOrange.d(TAG, request.getRequestUrl() + " " + request.getRequestJson());
        Request req = new Request.Builder().url(request.getRequestUrl())
                .post(RequestBody.create(JSON, request.getRequestJson().toString())).build();
        mClient.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogOrange.e(TAG, request.getRequestUrl() + " " + e);
                postAnswer(request, new JSONObject());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                response.close();
                LogOrange.d(TAG, body);
                JSONObject result;
                // Text that is not a JSON object, including an empty body, is posted as an empty
                // JSONObject, the same as a network failure.
                try {
                    result = new JSONObject(body);
                } catch (Exception e) {
                    LogOrange.e(TAG, request.getRequestUrl() + " " + e);
                    result = new JSONObject();
                }
                postAnswer(request, result);
            }
        });
    }

    /** Posts the answer to EventBus on the main thread; a failed request posts an empty object. */
    private static void postAnswer(final BaseRequest request, final JSONObject result) {
        // Without a tag the answer is dropped; otherwise it is posted from the main thread, so
        // subscribers run there.
        if (request.getTag() != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(result, request.getTag());
                }
            });
        }
    }

    private static void enqueue(final HttpCycleContext context, final Dialog waitDialog, Request request,
                                final ResultCallback callback) {
        // The dialog is shown on the calling thread before the call is queued, and deliver
        // dismisses it on every outcome, cancellation included.
        if (waitDialog != null) {
            waitDialog.show();
        }
        final Call call = mClient.newCall(request);
        // Without a screen there is no key: the call is not recorded, cancel cannot reach it, and
        // isFinished never blocks its callback.
        final String key = context == null ? null : context.getHttpTaskKey();
        if (key != null) {
            synchronized (mCalls) {
                List<Call> calls = mCalls.get(key);
                if (calls == null) {
                    calls = new ArrayList<>();
                    mCalls.put(key, calls);
                }
                calls.add(call);
            }
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogOrange.e(TAG, call.request().url() + " " + e);
                deliver(context, key, call, waitDialog, callback, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object result = null;
                Exception error = null;
                try {
                    String body = response.body().string();
                    LogOrange.d(TAG, call.request().url() + " " + response.code() + " " + body);
                    // A non-2xx status fails with the body as message, or the reason phrase when
                    // the body is empty, or "HTTP 503" when both are empty.
                    if (!response.isSuccessful()) {
                        error = new IOException(!TextUtils.isEmpty(body) ? body
                                : !TextUtils.isEmpty(response.message()) ? response.message()
                                : "HTTP " + response.code());
                    } else {
                        // parse may throw a status or JSON error; the catch turns it into the
                        // failure delivered below, and finally closes the response in every case.
                        result = parse(body, callback.mType);
                    }
                } catch (Exception e) {
                    error = e;
                } finally {
                    response.close();
                }
                deliver(context, key, call, waitDialog, callback, result, error);
            }
        });
    }

    private static Object parse(String body, Type type) throws Exception {
        String trimmed = body.trim();
        // Any body that looks like a JSON object is checked for a service status first, whatever
        // type the callback wants. {"status":"1001","msg":"bad"} fails with "bad", and with an
        // empty msg it fails with "1001". A body without a status key passes.
        if (trimmed.startsWith("{")) {
            JSONObject json = new JSONObject(trimmed);
            if (json.has("status") && !SUCCESS.equals(json.optString("status"))) {
                String msg = json.optString("msg");
                throw new Exception(TextUtils.isEmpty(msg) ? json.optString("status") : msg);
            }
            if (type == JSONObject.class) {
                return json;
            }
        }
        // A null type (a raw callback), a type variable or wildcard, String or Object all get the
        // raw body text untouched.
        if (!(type instanceof Class || type instanceof ParameterizedType) || type == String.class
                || type == Object.class) {
            return body;
        }
        // Reached for JSONObject only when the body does not start with "{", so this throws and
        // the callback gets a failure.
        if (type == JSONObject.class) {
            return new JSONObject(trimmed);
        }
        // Gson gives null for an empty or blank body; that becomes a failure instead of a null
        // success.
        Object result = mGson.fromJson(body, type);
        if (result == null) {
            throw new Exception("empty response");
        }
        return result;
    }

    private static void deliver(final HttpCycleContext context, final String key, final Call call,
                                final Dialog waitDialog, final ResultCallback callback,
                                final Object result, final Exception error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The call leaves its screen's list first, on the main thread, so the map keeps no
                // finished calls; after cancel the list is already gone and this does nothing.
                if (key != null) {
                    synchronized (mCalls) {
                        List<Call> calls = mCalls.get(key);
                        if (calls != null) {
                            calls.remove(call);
                            if (calls.isEmpty()) {
                                mCalls.remove(key);
                            }
                        }
                    }
                }
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
                // The dialog is already dismissed here, so a cancelled call or a finished screen
                // still loses its spinner but gets no callback.
                if (call.isCanceled() || isFinished(context)) {
                    return;
                }
                if (error != null) {
                    callback.onFailure(error);
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }

    private static boolean isFinished(HttpCycleContext context) {
        // A fragment counts as finished when it has no activity or its activity is finishing or
        // destroyed; a context that is neither a fragment nor an activity never counts as
        // finished.
        if (context instanceof Fragment) {
            return isFinished(((Fragment) context).getActivity());
        }
        return context instanceof Activity && isFinished((Activity) context);
    }

    private static boolean isFinished(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
