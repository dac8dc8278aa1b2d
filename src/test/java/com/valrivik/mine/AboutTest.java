package com.valrivik.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.valrivik.AppTestBase;
import com.valrivik.R;
import com.valrivik.activity.AboutActivity;
import com.valrivik.activity.MainActivity;
import com.valrivik.activity.ResponsibleActivity;
import com.valrivik.stubs.ServiceStandIn;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J33: Mine -> about (name and version), rate and data usage in the browser; the agreement and disclaimer pages. */
public class AboutTest extends AppTestBase {

    @Test
    public void aboutRateDataUsageAndTheTwoDeals() throws Exception {
        ServiceStandIn.reset();
        login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.item_about).performClick();
        AboutActivity a = next(main, AboutActivity.class);
        assertEquals("Valrivik", ((TextView) a.findViewById(R.id.about_app_name)).getText().toString());
        // Only the end of the text is compared, so any label placed before the version number does
        // not affect the check.
        assertTrue(((TextView) a.findViewById(R.id.about_version)).getText().toString().endsWith("1.1.1"));

        main.findViewById(R.id.item_star).performClick();
        // getNextStartedActivity removes the intent it returns from the queue, so the traffic
        // check below reads the intent started after this one.
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(main.getString(R.string.police_url), rate.getDataString());
        main.findViewById(R.id.item_traffic).performClick();
        // The whole URL is compared, including the iccid query parameter that identifies the card.
        assertEquals("http://traffic.example/app/main/info?iccid=89860000000000000001",
                shadowOf(main).getNextStartedActivity().getDataString());

        // Each row holds the user_deal extra as text, the asset file name and the heading expected
        // inside that file.
        String[][] deals = {{"1", "responsibility.html", "User agreement"}, {"2", "unresponsibility.html", "Disclaimer"}};
        for (String[] d : deals) {
            Intent i = new Intent(main, ResponsibleActivity.class).putExtra("user_deal", Integer.parseInt(d[0]));
            ResponsibleActivity r = Robolectric.buildActivity(ResponsibleActivity.class, i).setup().get();
            WebView web = (WebView) r.findViewById(R.id.responsible_webview);
            assertEquals("file:///android_asset/" + d[1], shadowOf(web).getLastLoadedUrl());
            // Code "1" expects the user_deal title, and any other code expects
            // responsibility_deal.
            assertEquals(r.getString(d[0].equals("1") ? R.string.user_deal : R.string.responsibility_deal),
                    ((TextView) r.findViewById(R.id.responsible_top).findViewById(R.id.center_title)).getText().toString());
            try (InputStream in = r.getAssets().open(d[1])) {
                // With the delimiter \A, the whole stream comes back as one token, so contains
                // searches the full page.
                assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h2>" + d[2] + "</h2>"));
            }
        }
    }
}
