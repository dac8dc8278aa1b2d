// Stand-in for AndroidEventBus (not served here): @Subscriber methods (private too) are matched by
// parameter type and tag and called on the main thread.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EventBus {
    static final String DEFAULT_TAG = "default_tag";

    private static EventBus sDefault;

    private final List<Subscription> mSubscriptions = new ArrayList<Subscription>();
    private Handler mMainHandler;

    public static synchronized EventBus getDefault() {
        if (sDefault == null) {
            sDefault = new EventBus();
        }
        return sDefault;
    }

    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (mSubscriptions) {
            for (Subscription s : mSubscriptions) {
                if (s.target.get() == subscriber) {
                    return;
                }
            }
            Set<String> overridable = new HashSet<String>();
            for (Class<?> c = subscriber.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    Subscriber annotation = m.getAnnotation(Subscriber.class);
                    if (annotation != null && m.getParameterTypes().length == 1) {
                        if (!Modifier.isPrivate(m.getModifiers())
                                && !overridable.add(m.getName() + m.getParameterTypes()[0].getName())) {
                            continue;
                        }
                        m.setAccessible(true);
                        mSubscriptions.add(new Subscription(subscriber, m, annotation.tag()));
                    }
                }
            }
        }
    }

    public void unregister(Object subscriber) {
        synchronized (mSubscriptions) {
            for (int i = mSubscriptions.size() - 1; i >= 0; i--) {
                Object target = mSubscriptions.get(i).target.get();
                if (target == null || target == subscriber) {
                    mSubscriptions.remove(i);
                }
            }
        }
    }

    public void post(Object event) {
        post(event, DEFAULT_TAG);
    }

    public void post(final Object event, String tag) {
        if (event == null) {
            return;
        }
        final List<Subscription> matched = new ArrayList<Subscription>();
        synchronized (mSubscriptions) {
            for (Subscription s : mSubscriptions) {
                if (s.tag.equals(tag) && s.method.getParameterTypes()[0].isInstance(event)) {
                    matched.add(s);
                }
            }
        }
        if (matched.isEmpty()) {
            return;
        }
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                for (Subscription s : matched) {
                    s.invoke(event);
                }
            }
        };
        // Delivery here is always on the main thread, at once when posting from it;
        // AndroidEventBus can instead deliver on the posting thread or a background thread when a
        // subscriber asks for that through ThreadMode.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            delivery.run();
        } else {
            synchronized (this) {
                if (mMainHandler == null) {
                    mMainHandler = new Handler(Looper.getMainLooper());
                }
            }
            mMainHandler.post(delivery);
        }
    }

    private static boolean isFramework(Class<?> c) {
        String name = c.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }

    private boolean isRegistered(Subscription subscription) {
        synchronized (mSubscriptions) {
            return mSubscriptions.contains(subscription);
        }
    }

    private class Subscription {
        final WeakReference<Object> target;
        final Method method;
        final String tag;

        Subscription(Object target, Method method, String tag) {
            this.target = new WeakReference<Object>(target);
            this.method = method;
            this.tag = tag;
        }

        void invoke(Object event) {
            Object receiver = target.get();
            if (receiver == null || !isRegistered(this)) {
                return;
            }
            // What a subscriber throws is printed, so the other subscribers still get the event.
            try {
                method.invoke(receiver, event);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.getCause().printStackTrace();
            }
        }
    }
}
