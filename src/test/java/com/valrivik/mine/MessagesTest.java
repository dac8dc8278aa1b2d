/*
 * Sends two JPush message broadcasts to a logged-in main screen. Each one must leave a single
 * notification with its own title and raise the unread badge on the message item. The test then
 * opens the message list from that notification's content intent. The list shows a header row and
 * three seeded unread messages, and each message row is opened in turn. topRow finds the first
 * titled row in the fragment on top, and a back press returns to the list before the next row.
 */
package com.valrivik.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrivik.AppTestBase;
import com.valrivik.R;
import com.valrivik.activity.BankInfoActivity;
import com.valrivik.activity.MainActivity;
import com.valrivik.activity.base.FragmentContainerActivity;
import com.valrivik.fragment.message.MsgListFragment;
import com.valrivik.stubs.ServiceStandIn;

import cn.jpush.android.api.JPushInterface;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J29: a push raises the notification and the unread count on Mine; the message lists open from it. */
public class MessagesTest extends AppTestBase {

    @Test
    public void pushNotifiesCountsAndOpensTheMessageLists() {
        ServiceStandIn.reset();
        login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView badge = (TextView) main.findViewById(R.id.item_message_manage).findViewById(R.id.setting_message_number);
        // The badge is hidden before any push arrives.
        assertEquals(View.GONE, badge.getVisibility());

        // as the push host sends them; each raises the one notification and adds to the count
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each row holds the push cmd, the badge text expected after it and the notification title
        // it should show.
        String[][] pushes = {{"notifyMaster", "1", main.getString(R.string.bind_notify)},
                {"parkingAlarm", "2", main.getString(R.string.Parking_alert)}};
        for (final String[] p : pushes) {
            Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
            push.putExtra(JPushInterface.EXTRA_MESSAGE, "{\"cmd\":\"" + p[0] + "\",\"sn\":\"VR0000000001\"}");
            main.sendBroadcast(push);
            // The count accumulates, reading "1" after the first push and "2" after the second.
            waitFor(() -> p[1].equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
            // Still one notification after the second push, so a later push replaces the earlier
            // one instead of adding another.
            assertEquals(1, shadowOf(nm).getAllNotifications().size());
            assertEquals(p[2], shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle().toString());
        }
        Notification n = shadowOf(nm).getAllNotifications().get(0);

        // The PendingIntent's shadow gives back the intent it wraps, and page_name in that intent
        // names the fragment the container shows.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MsgListFragment.class.getName(), open.getStringExtra("page_name"));
        final FragmentContainerActivity msgs = Robolectric.buildActivity(FragmentContainerActivity.class, open).setup().get();
        final RecyclerView list = (RecyclerView) msgs.findViewById(R.id.swipe_target);
        // the header row and the seed's report, park alarm and traffic notices, unread
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        // Once the list has loaded, the badge reads 3, not the 2 the pushes left.
        waitFor(() -> "3".equals(badge.getText().toString()));

        // rows by type as the service sends them: report, park alarm, traffic; each opens its list
        String[] titles = {"Report received", "Parking alert", "Data running low"};
        // Starts at 1 to skip the header row.
        for (int i = 1; i <= 3; i++) {
            list.getLayoutManager().findViewByPosition(i).findViewById(R.id.ly_message).performClick();
            final View[] row = new View[1];
            // The one-element array lets the lambda keep the row it finds; the wait retries until
            // the opened list has bound a titled row.
            waitFor(() -> (row[0] = topRow(msgs)) != null);
            assertEquals(titles[i - 1], ((TextView) row[0].findViewById(R.id.message_title)).getText().toString());
            // Only the report row's item is tapped, and it leads to the bank-details screen.
            if (i == 1) {
                row[0].findViewById(R.id.ly_item).performClick();
                assertEquals(BankInfoActivity.class.getName(), shadowOf(msgs).getNextStartedActivity().getComponent().getClassName());
            }
            msgs.onBackPressed();
            // Idling lets the back stack pop finish, so the next findViewByPosition reads the
            // message list again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The first row of the list on top that has a message title. */
    private static View topRow(FragmentContainerActivity a) {
        // The last fragment the manager returns is taken as the one on top.
        List<Fragment> l = a.getSupportFragmentManager().getFragments();
        RecyclerView list = (RecyclerView) l.get(l.size() - 1).getView().findViewById(R.id.swipe_target);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.message_title) != null) {
                return list.getChildAt(i);
            }
        }
        // A null result keeps waitFor polling until the top list binds a titled row.
        return null;
    }
}
