package com.valrivik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valrivik.activity.LoginActivity;
import com.valrivik.activity.base.FragmentContainerActivity;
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
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.simple.eventbus.EventBus;

import java.time.Duration;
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

    /** Like waitFor, but each round the main looper's clock also moves on by the step, so timed posts come due. */
    public static void waitClocked(long stepMillis, Callable<Boolean> condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            return condition.call();
        });
    }

    private Thread clock;

    /**
     * Lets the clock run on beside the wall clock, as on a phone (pull-to-refresh screens spin on a
     * still one). Opt-in: call from a subclass's @Before; it stops at the test's end.
     */
    protected void letTimePass() {
        clock = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(5);
                    ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                }
            } catch (InterruptedException e) {
                // stopped
            }
        }, "test-clock");
        clock.setDaemon(true);
        clock.start();
    }

    @After
    public void stopTime() throws InterruptedException {
        if (clock != null) {
            clock.interrupt();
            clock.join();
            clock = null;
        }
    }

    /** Starts the screen the given one asked for, which must be of this class. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens a page (a fragment class) in FragmentContainerActivity, as for a screen nothing opens. */
    public static FragmentContainerActivity openPage(Class<?> page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)
                .putExtra(FragmentContainerActivity.PAGE_NAME, page.getName());
        return Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
    }

    /** Taps the launcher's tab at this index (1: Device, 2: Mine). */
    public static void tapTab(Activity main, int index) {
        ((ViewGroup) main.findViewById(R.id.main_tab)).getChildAt(index).findViewById(R.id.rl_tab).performClick();
    }

    /** Logs in on the login screen with the SMS code the service sent, as a person does. */
    public static void login(final String phone) {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        loginWithCode(screen.get(), phone);
        waitFor(AppStatusUtil::isLogin);
        screen.destroy();
    }

    /** On this login screen: types the phone, asks for a code, types the one sent and submits. */
    public static void loginWithCode(final LoginActivity login, final String phone) {
        ((EditText) login.findViewById(R.id.login_user_name)).setText(phone);
        final String before = ServiceStandIn.smsCode(phone);
        login.findViewById(R.id.regist_get_checkcode).performClick();
        waitFor(() -> ServiceStandIn.smsCode(phone) != null && !ServiceStandIn.smsCode(phone).equals(before));
        ((EditText) login.findViewById(R.id.input_password)).setText(ServiceStandIn.smsCode(phone));
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
    }
}
