/*
 * Covers sign-up reached from the login screen, and password reset started directly by intent.
 * Registration follows the Mine avatar to LoginActivity and catches the intent its register link
 * fires. It starts RegisterActivity with that intent, reads the code from ServiceStandIn and
 * checks the stored password and that the request did not come in clear. The reset test first sets
 * ServiceStandIn down, to see a failed code request unlock the button. It then asks again and
 * enters mismatched, then matching, passwords before checking the stored one.
 */
package com.valrivik.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.valrivik.R;
import com.valrivik.activity.LoginActivity;
import com.valrivik.activity.PasswordActivity;
import com.valrivik.activity.RegisterActivity;
import com.valrivik.stubs.ServiceStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J5: register from the login screen; J6: reset the password (started by intent). */
public class AccountsPasswordTest extends AccountsBase {

    @Test
    public void registerWithPhoneCodeAndPassword() {
        final String phone = "13711110005";
        LoginActivity login = tapAvatar(mineTab(), LoginActivity.class);
        login.findViewById(R.id.login_register).performClick();
        // getNextStartedActivity only hands back the recorded intent; start builds the register
        // screen from it, since Robolectric does not launch it.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        final RegisterActivity register = start(RegisterActivity.class, intent);
        ((EditText) register.findViewById(R.id.regist_phone_number)).setText(phone);
        register.findViewById(R.id.regist_get_checkcode).performClick();
        waitFor(() -> ServiceStandIn.smsCode(phone) != null);
        ((EditText) register.findViewById(R.id.check_code)).setText(ServiceStandIn.smsCode(phone));
        ((EditText) register.findViewById(R.id.input_password)).setText("secret5");
        register.findViewById(R.id.regist_button).performClick();
        waitFor(register::isFinishing);
        assertEquals("Registered", ShadowToast.getTextOfLatestToast());
        // account(phone) gives the stored account as a JSON object whose password field holds what
        // was typed.
        assertEquals("secret5", ServiceStandIn.account(phone).get("password").getAsString());
        assertFalse(ServiceStandIn.cameInClear("/mpk/customer/toRegister.ihtml"));
    }

    @Test
    public void resetPasswordWithCode() {
        ServiceStandIn.reset();
        final String phone = "13700000003";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordActivity.class).putExtra("phone_number", phone);
        final PasswordActivity reset = start(PasswordActivity.class, intent);
        // a code request that fails lets another code be asked for
        ServiceStandIn.setDown(true);
        reset.findViewById(R.id.password_get_checkcode).performClick();
        // The button locks as soon as it is tapped, before any answer arrives; the failed request
        // is what unlocks it again.
        assertFalse(reset.findViewById(R.id.password_get_checkcode).isClickable());
        waitFor(() -> reset.findViewById(R.id.password_get_checkcode).isClickable());
        ServiceStandIn.setDown(false);
        reset.findViewById(R.id.password_get_checkcode).performClick();
        waitFor(() -> ServiceStandIn.smsCode(phone) != null);
        // the answer lets another code be asked for
        waitFor(() -> reset.findViewById(R.id.password_get_checkcode).isClickable());
        ((EditText) reset.findViewById(R.id.find_check_code)).setText(ServiceStandIn.smsCode(phone));
        ((EditText) reset.findViewById(R.id.new_password)).setText("newpass3");
        ((EditText) reset.findViewById(R.id.new_password_2)).setText("newpass4");
        // newpass3 and newpass4 differ, so confirm stops with the input_not_same toast and the
        // screen stays open.
        reset.findViewById(R.id.find_paswd_confirm).performClick();
        assertEquals(reset.getString(R.string.input_not_same), ShadowToast.getTextOfLatestToast());
        ((EditText) reset.findViewById(R.id.new_password_2)).setText("newpass3");
        reset.findViewById(R.id.find_paswd_confirm).performClick();
        waitFor(reset::isFinishing);
        // After the matching pair, the screen finishes and the account holds newpass3, not the
        // first try.
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass3", ServiceStandIn.account(phone).get("password").getAsString());
    }
}
