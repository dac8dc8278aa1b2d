/*
 * Drives phone-and-code login from the Mine tab, and the checks that refuse bad input. The first
 * test enters a phone number and asks for a code, then waits for it in ServiceStandIn. It runs the
 * main looper clock past the countdown and logs in. It then checks the saved number, the push
 * alias, the device list and the name back on Mine. The second test starts LoginActivity on its
 * own and walks each refused input to its toast, ending with a wrong code.
 */
package com.valrivik.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.activity.LoginActivity;
import com.valrivik.application.OrangeApplication;
import com.valrivik.stubs.ServiceStandIn;
import com.valrivik.utils.AppStatusUtil;
import com.valrivik.utils.PreferenceUtils;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J3: log in with phone and SMS code from the Mine tab. */
public class AccountsLoginTest extends AccountsBase {

    @Test
    public void codeCountdownLoginSavedAliasSetDevicesFetchedMineShowsUser() {
        // Starting from ServiceStandIn.reset keeps the asserts below independent of what other
        // tests changed there.
        ServiceStandIn.reset();
        final String phone = "13800000001";
        View mine = mineTab();
        final LoginActivity login = tapAvatar(mine, LoginActivity.class);
        TextView getCode = login.findViewById(R.id.regist_get_checkcode);
        ((EditText) login.findViewById(R.id.login_user_name)).setText(phone);
        getCode.performClick();
        // All three conditions must hold: the code stored in ServiceStandIn, the button locked for
        // the countdown, and a toast. They can become true in any order.
        waitFor(() -> ServiceStandIn.smsCode(phone) != null && !getCode.isClickable()
                && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The code has been sent to " + phone, ShadowToast.getTextOfLatestToast());
        // The countdown starts at 90, so right after sending, the label reads 90 followed by the
        // after_second text.
        assertEquals("90" + login.getString(R.string.after_second), getCode.getText().toString());
        // idleFor advances the paused main looper clock by 91 seconds, one past the 90-second
        // countdown, so its last tick has run and the button is clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertTrue(getCode.isClickable());
        assertEquals(login.getString(R.string.get_check_code), getCode.getText().toString());

        ((EditText) login.findViewById(R.id.input_password)).setText(ServiceStandIn.smsCode(phone));
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        assertEquals(1001, OrangeApplication.loginData.data.customerId);
        assertEquals(phone, PreferenceUtils.getString(login, "login_number", null));
        // the phone and its code go over TLS
        assertFalse(ServiceStandIn.cameInClear("/mpk/shortMessage/getVerificationCode.ihtml"));
        assertFalse(ServiceStandIn.cameInClear("/mpk/customer/login.ihtml"));
        assertEquals(phone, JPushInterface.getAlias());
        assertEquals(1, OrangeApplication.loginData.data.deviceList.size());
        assertEquals("VR0000000001", OrangeApplication.loginData.data.defaultDevice.deviceSn);
        assertEquals("Li Ming", backOnMine(mine));
        // focus_car shows the current_focus label followed by A12345, taken from the logged-in
        // account's data.
        assertEquals(login.getString(R.string.current_focus) + "A12345",
                ((TextView) mine.findViewById(R.id.focus_car)).getText().toString());
    }

    /**
     * Taps a view and compares the latest toast with a string resource. The toast is read right
     * after the click, so only checks that answer synchronously can be tested this way.
     */
    private static void expect(View tap, int message) {
        tap.performClick();
        assertEquals(tap.getContext().getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checksShowTheirMessagesAndAWrongCodeIsRefused() {
        LoginActivity login = start(LoginActivity.class, null);
        EditText phone = login.findViewById(R.id.login_user_name);
        EditText code = login.findViewById(R.id.input_password);
        View getCode = login.findViewById(R.id.regist_get_checkcode);
        View submit = login.findViewById(R.id.login_button);
        // The steps trace the order of the submit checks. With no phone, the phone is asked for.
        // With a badly formed phone and no code, the missing code is reported first. Once a code
        // is typed, the phone format is reported.
        expect(getCode, R.string.input_phone_number);
        expect(submit, R.string.input_phone_number);
        phone.setText("12800000009");
        expect(getCode, R.string.number_error);
        expect(submit, R.string.valid_code_null);
        code.setText("123456");
        expect(submit, R.string.number_error);
        // No code was stored for the refused number, so neither button got a code sent for it.
        assertEquals(null, ServiceStandIn.smsCode("12800000009"));

        phone.setText("13711110007");
        getCode.performClick();
        waitFor(() -> ServiceStandIn.smsCode("13711110007") != null);
        // Picks a six-digit code sure to differ from the one sent: 000001 if the real code is
        // 000000, otherwise 000000.
        code.setText(ServiceStandIn.smsCode("13711110007").equals("000000") ? "000001" : "000000");
        submit.performClick();
        waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // The refused code leaves the screen open and no one logged in.
        assertFalse(AppStatusUtil.isLogin());
    }
}
