package com.valrivik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import android.widget.EditText;

import com.valrivik.activity.LoginActivity;
import com.valrivik.stubs.ServiceStandIn;
import com.valrivik.stubs.StandIns;
import com.valrivik.utils.AppStatusUtil;
import com.valrivik.utils.DownloadUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.simple.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Starts the stand-ins before the app, points the device host at them, and waits on the app's threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startStandIns() {
        StandIns.start();
    }

    @AfterClass
    public static void stopStandIns() {
        StandIns.stop();
    }

    @Before
    public void pointDeviceHostHere() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("192.168.43.1", StandIns.IP).commit();
    }

    /**
     * Each test is a new process: no answer of an earlier test's request arrives, and the event
     * bus and the download singleton are built again.
     */
    @Before
    public void freshSingletons() {
        ((OkHttpClient) ReflectionHelpers.getStaticField(OkHttpUtils.class, "mClient")).dispatcher().cancelAll();
        ReflectionHelpers.setStaticField(EventBus.class, "sDefault", null);
        ReflectionHelpers.setStaticField(DownloadUtil.class, "downloadUtil", null);
    }

    /** Each test is a new process: its screens are closed at its end, so no late answer reaches them. */
    @Before
    public void closeScreensAtTheEnd() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(screens);
    }

    @After
    public void closeScreens() {
        for (Activity screen : screens.created) {
            screen.finish();
        }
    }

    private final Screens screens = new Screens();

    private static class Screens implements Application.ActivityLifecycleCallbacks {
        final List<Activity> created = new ArrayList<>();

        @Override public void onActivityCreated(Activity activity, Bundle state) {
            created.add(activity);
        }
        @Override public void onActivityStarted(Activity activity) {}
        @Override public void onActivityResumed(Activity activity) {}
        @Override public void onActivityPaused(Activity activity) {}
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
        @Override public void onActivityDestroyed(Activity activity) {}
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in on the login screen with the SMS code the service sent, as a person does. */
    public static void login(final String phone) {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity login = screen.get();
        ((EditText) login.findViewById(R.id.login_user_name)).setText(phone);
        final String before = ServiceStandIn.smsCode(phone);
        login.findViewById(R.id.regist_get_checkcode).performClick();
        waitFor(() -> ServiceStandIn.smsCode(phone) != null && !ServiceStandIn.smsCode(phone).equals(before));
        ((EditText) login.findViewById(R.id.input_password)).setText(ServiceStandIn.smsCode(phone));
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> AppStatusUtil.isLogin() && login.isFinishing());
        screen.destroy();
    }
}
