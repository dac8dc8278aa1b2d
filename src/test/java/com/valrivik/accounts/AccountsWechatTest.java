/*
 * Covers WeChat login on LoginActivity, driven by the system properties valrivik.wechat.installed
 * and valrivik.wechat.unionid. clearUnionId removes both after each test, so later tests start
 * without them. Without WeChat, a toast appears and phone login still works. A bound union id logs
 * in directly. An unbound one turns the screen into a bind form that is finished with phone and
 * code.
 */
package com.valrivik.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.valrivik.R;
import com.valrivik.activity.LoginActivity;
import com.valrivik.application.OrangeApplication;
import com.valrivik.stubs.ServiceStandIn;
import com.valrivik.utils.AppStatusUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J4: log in with WeChat; an account not bound yet binds a phone first. */
public class AccountsWechatTest extends AccountsBase {

    @After
    public void clearUnionId() {
        System.clearProperty("valrivik.wechat.unionid");
        System.clearProperty("valrivik.wechat.installed");
    }

    @Test
    public void withoutWechatThePhoneLoginStaysAsItWas() {
        ServiceStandIn.reset();
        // With installed set to false, tapping the WeChat entry shows the no_wechat toast and the
        // phone form stays usable.
        System.setProperty("valrivik.wechat.installed", "false");
        final String phone = "13800000001";
        View mine = mineTab();
        final LoginActivity login = tapAvatar(mine, LoginActivity.class);
        login.findViewById(R.id.wechat_login_layout).performClick();
        assertEquals(login.getString(R.string.no_wechat), ShadowToast.getTextOfLatestToast());
        loginWithCode(login, phone);
        assertEquals(1001, OrangeApplication.loginData.data.customerId);
    }

    @Test
    public void boundWechatLogsIn() {
        ServiceStandIn.reset();
        // With this union id, the tap alone finishes the screen, logged in as customer 1002 with
        // device VR0000000002.
        System.setProperty("valrivik.wechat.unionid", "wx-union-1002");
        View mine = mineTab();
        final LoginActivity login = tapAvatar(mine, LoginActivity.class);
        login.findViewById(R.id.wechat_login_layout).performClick();
        waitFor(login::isFinishing);
        assertEquals(1002, OrangeApplication.loginData.data.customerId);
        assertEquals("VR0000000002", OrangeApplication.loginData.data.defaultDevice.deviceSn);
        assertEquals("Wang Fang", backOnMine(mine));
    }

    @Test
    public void unboundWechatAsksForPhoneAndCodeThenBindsAndLogsIn() {
        final String phone = "13711110004";
        System.setProperty("valrivik.wechat.unionid", "wx-union-new4");
        View mine = mineTab();
        final LoginActivity login = tapAvatar(mine, LoginActivity.class);
        login.findViewById(R.id.wechat_login_layout).performClick();
        // The form change shows when login_button's text becomes submit_button; by then the WeChat
        // entry is hidden and no one is logged in yet.
        waitFor(() -> login.getString(R.string.submit_button).equals(
                ((android.widget.Button) login.findViewById(R.id.login_button)).getText().toString()));
        assertEquals(View.INVISIBLE, login.findViewById(R.id.wechat_login_layout).getVisibility());
        assertFalse(AppStatusUtil.isLogin());

        loginWithCode(login, phone);
        // The bind stores the union id as the phone account's wechatId.
        assertEquals("wx-union-new4", ServiceStandIn.account(phone).get("wechatId").getAsString());
        assertEquals(phone, OrangeApplication.loginData.data.telephone);
        // The name shown on Mine is wx_ followed by the union id.
        assertEquals("wx_wx-union-new4", backOnMine(mine));
    }
}
