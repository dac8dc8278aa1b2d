package com.valrivik.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivik.AppTestBase;
import com.valrivik.R;
import com.valrivik.activity.BankInfoActivity;
import com.valrivik.activity.SmallPlayerActivity;
import com.valrivik.activity.SnapshotActivity;
import com.valrivik.application.OrangeApplication;
import com.valrivik.stubs.ServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J31: report clips lead the owner to the bank details, which are checked and saved; then the clip plays. */
public class BankInfoTest extends AppTestBase {

    /**
     * Identity number the form accepts; two refusal cases drop its last character or replace it
     * with a digit.
     */
    private static final String ID = "11010519491231002X";
    /**
     * Card number the form accepts; one refusal case changes only its last digit, another keeps
     * only its first eight digits.
     */
    private static final String CARD = "6222020200112233446";

    /** The pull-to-refresh header scrolls by the clock: let it run as it does on a phone. */
    @Before
    public void startClock() {
        letTimePass();
    }

    @Test
    public void reportClipAsksForBankDetailsThenPlays() {
        ServiceStandIn.reset();
        login("13800000001");
        Intent next = tapFirstClip();
        assertEquals(BankInfoActivity.class.getName(), next.getComponent().getClassName());

        BankInfoActivity bank = Robolectric.buildActivity(BankInfoActivity.class, next).setup().get();
        // Typing starts only after the dialog the screen shows on start has closed;
        // getLatestDialog must not be null here.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        fill(bank, ID, CARD);
        bank.findViewById(R.id.tv_which_bank).performClick();
        AlertDialog banks = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 picks the second entry of R.array.banks, which is why the service later holds
        // bankCode "002" and the reopened screen shows banks[1].
        banks.getListView().performItemClick(null, 1, 1);
        bank.findViewById(R.id.submit_bank_info).performClick();
        // A successful submit finishes the screen, so the wait spins until isFinishing turns true.
        waitFor(bank::isFinishing);
        assertEquals(bank.getString(R.string.submit_ok_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(CARD, ServiceStandIn.account("13800000001").get("bankNumber").getAsString());
        assertFalse(ServiceStandIn.cameInClear("/mpk/customer/updateCustomer.ihtml"));
        assertEquals("002", ServiceStandIn.account("13800000001").get("bankCode").getAsString());
        assertTrue(OrangeApplication.loginData.data.isBankInfo);

        // the saved details come back from the service, and the clip now plays
        final BankInfoActivity again = Robolectric.buildActivity(BankInfoActivity.class).setup().get();
        // The fields fill after the service answers, so the wait keys on the identity text
        // arriving.
        waitFor(() -> ((EditText) again.findViewById(R.id.et_idcard)).getText().toString().equals(ID));
        assertEquals(bank.getResources().getStringArray(R.array.banks)[1],
                ((TextView) again.findViewById(R.id.tv_which_bank)).getText().toString());
        assertEquals(SmallPlayerActivity.class.getName(), tapFirstClip().getComponent().getClassName());
    }

    @Test
    public void wrongIdOrBankNumberIsRefusedWithItsReason() {
        ServiceStandIn.reset();
        login("13800000001");
        BankInfoActivity bank = Robolectric.buildActivity(BankInfoActivity.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((TextView) bank.findViewById(R.id.tv_which_bank)).setText(bank.getResources().getStringArray(R.array.banks)[0]);
        // Each row holds an identity, a card number and the toast the submit must show: 17
        // characters, changed last character, changed last card digit, an eight-digit card, empty
        // identity.
        String[][] cases = {
                {"11010519491231002", CARD, "身份证号码长度应该为18位"},
                {"110105194912310021", CARD, "身份证无效，不是合法的身份证号码"},
                {ID, "6222020200112233445", "银行卡号校验失败"},
                {ID, "62220202", "银行卡号长度必须在15到19之间"},
                {"", CARD, bank.getString(R.string.info_not_empty)}};
        for (String[] c : cases) {
            fill(bank, c[0], c[1]);
            bank.findViewById(R.id.submit_bank_info).performClick();
            // Idling the main looper lets the toast posted by the click appear before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertFalse(bank.isFinishing());
        }
        // bankNumber is still empty, so none of the refused submits reached the service.
        assertEquals("", ServiceStandIn.account("13800000001").get("bankNumber").getAsString());
    }

    /**
     * Account name and sub-branch always get the same non-empty values, leaving identity and card
     * as the inputs under test.
     */
    private static void fill(BankInfoActivity a, String id, String number) {
        ((EditText) a.findViewById(R.id.et_idcard)).setText(id);
        ((EditText) a.findViewById(R.id.et_bankaccount)).setText("Li Ming");
        ((EditText) a.findViewById(R.id.et_banksubbranch)).setText("Xidan");
        ((EditText) a.findViewById(R.id.et_banknumber)).setText(number);
    }

    /** Opens the report clips (nothing opens them: by intent) and taps the first one. */
    private static Intent tapFirstClip() {
        final SnapshotActivity snap = Robolectric.buildActivity(SnapshotActivity.class).setup().get();
        final ListView list = (ListView) snap.findViewById(R.id.snapshot_listview);
        // Waits for exactly one row besides the footer, and for that row's view to be bound
        // (report_date present).
        waitFor(() -> list.getCount() - list.getFooterViewsCount() == 1 && list.getChildAt(0).findViewById(R.id.report_date) != null);
        assertEquals("Wangfujing, Beijing", ((TextView) list.getChildAt(0).findViewById(R.id.location_text)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // peekNextStartedActivity leaves the intent queued; getNextStartedActivity then takes it
        // off and returns it.
        waitFor(() -> shadowOf(snap).peekNextStartedActivity() != null);
        return shadowOf(snap).getNextStartedActivity();
    }
}
