/*
 * Walks the news screens for a logged-in account. The same headline heads both the first page and
 * the page behind tab tag 1. Its detail shows title, body and counts. A like raises the like
 * count, and a following dislike is refused with the have_praised toast. An empty comment is
 * refused, then a typed one is published and appears on the comments screen. list searches the
 * container's child fragments, because the news pages are held there rather than in the activity's
 * own fragment manager.
 */
package com.valrivik.unopened;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valrivik.R;
import com.valrivik.activity.CommentActivity;
import com.valrivik.activity.NewsDetailActivity;
import com.valrivik.activity.base.FragmentContainerActivity;
import com.valrivik.fragment.NewsFragment;
import com.valrivik.fragment.NewsFragment1;
import com.valrivik.fragment.NewsFragmentContainer;
import com.valrivik.stubs.ServiceStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J35: the news pages, a news item with its vote and comment, and the comments of the item. */
public class NewsTest extends UnopenedBase {

    private static ListView list(FragmentContainerActivity host, Class<?> cls) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsFragmentContainer) {
                for (Fragment p : f.getChildFragmentManager().getFragments()) {
                    if (cls.isInstance(p)) {
                        return (ListView) p.getView().findViewById(R.id.news_list);
                    }
                }
            }
        }
        // The null result before a page is attached is why the first wait checks for null before
        // calling row.
        return null;
    }

    @Test
    public void newsPagesDetailVoteAndComment() {
        ServiceStandIn.reset();
        login("13800000001");
        FragmentContainerActivity host = openPage(NewsFragmentContainer.class);
        waitFor(() -> list(host, NewsFragment.class) != null && row(list(host, NewsFragment.class), "Five checks before the holiday.") == 0);
        // The tab is found by its tag. The wait that follows reads NewsFragment1's list, so this
        // is the page that tag opens.
        View offers = (View) host.findViewById(R.id.center_tab).findViewWithTag(1);
        offers.performClick();
        waitFor(() -> row(list(host, NewsFragment1.class), "Five checks before the holiday.") == 0);

        click(list(host, NewsFragment.class), "Five checks before the holiday.");
        NewsDetailActivity detail = next(host, NewsDetailActivity.class);
        waitFor(() -> text(detail, R.id.news_content).equals("Tyres, brakes, lights, wipers and oil."));
        assertEquals("Five checks before the holiday.", text(detail, R.id.new_title));
        assertEquals("0", text(detail, R.id.praise_number));
        detail.findViewById(R.id.praise_button).performClick();
        waitFor(() -> text(detail, R.id.praise_number).equals("1"));
        detail.findViewById(R.id.dislike_button).performClick();
        // Once liked, a dislike is refused with the have_praised toast and its count stays at 0.
        assertEquals(detail.getString(R.string.have_praised), ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(detail, R.id.dislike_number));

        detail.findViewById(R.id.comment_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.publish_comment).performClick();
        assertEquals(detail.getString(R.string.comment_null), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.comment_editext)).setText("Done all five");
        dialog.findViewById(R.id.publish_comment).performClick();
        // The default "x" keeps the wait going while the key is absent. It ends only once
        // publishing has stored an empty news_comment value.
        waitFor(() -> "".equals(android.preference.PreferenceManager.getDefaultSharedPreferences(detail).getString("news_comment", "x")));

        detail.findViewById(R.id.comment_message).performClick();
        CommentActivity comments = next(detail, CommentActivity.class);
        final ListView rows = (ListView) comments.findViewById(R.id.comments_list);
        waitFor(() -> row(rows, "Done all five") >= 0);
    }
}
