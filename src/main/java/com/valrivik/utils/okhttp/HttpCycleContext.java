package com.valrivik.utils.okhttp;

/**
 * The life cycle of a screen that sends requests: an Activity or Fragment implements it (its
 * myHttpCycleContext is itself) and calls OkHttpUtils.cancel(getHttpTaskKey()) when it is destroyed.
 */
public interface HttpCycleContext {
    String getHttpTaskKey();
}
