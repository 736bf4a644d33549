/*
 * Drives two MeFirstActivity screens through the app's own views under Robolectric: the messages
 * list reached from tab 3 and the address book reached from tab 0. Each screen is opened by
 * clicking a view on MainActivity and casting what host.follow() returns. The pull helpers feed
 * fake finger gestures to the PullToRefreshLayout that wraps each list. They then poll with
 * host.waitFor until its reflected offsets and state are back at zero, so every gesture starts
 * from rest. Filters are chosen through ListDialog pickers and a search button, and host.requests
 * counts how often each endpoint was hit.
 */
package cn.com.dalteza.manager;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.com.dalteza.manager.client.MainActivity;
import cn.com.dalteza.manager.client.MeFirstActivity;
import cn.com.dalteza.manager.model.entity.message.MessageEntityWrapper;
import cn.com.dalteza.manager.net.UrlConfig;
import cn.com.dalteza.manager.widget.PullableListView.PullToRefreshLayout;
import cn.com.dalteza.manager.widget.dialog.ListDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The messages page (Me tab, messages row) and the address book (work platform's
 * address-book button) against the backend stand-in's messages and staff directory.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesAddressBookJobTest extends AppHost.Job {

    /**
     * Like every click in this class, the click here follows AppHost.forgetLastTap(); the cast
     * holds only if the messages row starts a MeFirstActivity.
     */
    private MeFirstActivity openMessages(MainActivity main) throws Exception {
        AppHost.forgetLastTap();
        host.tab(main, 3);
        main.findViewById(R.id.community_me_message_layout).performClick();
        return (MeFirstActivity) host.follow();
    }

    /**
     * Same route as openMessages but through tab 0 and the address-book button; both pages are
     * MeFirstActivity, so the cast alone does not tell them apart.
     */
    private MeFirstActivity openAddressBook(MainActivity main) throws Exception {
        AppHost.forgetLastTap();
        host.tab(main, 0);
        main.findViewById(R.id.community_manager_address_book).performClick();
        return (MeFirstActivity) host.follow();
    }

    /** A finger drags the pull layout from one height to another, in steps. */
    private void drag(View layout, float fromY, float toY) {
        // One DOWN, twenty MOVE events and one UP share the down time t, and each move is 10 ms
        // later and a twentieth further. From 10 to 1010 the first move lands at y=60, the last at
        // 1010 at t+200, and the UP comes at t+300.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 20; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 20, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, toY, 0));
        // Lets the main looper run briefly so the layout handles the gesture's messages before the
        // caller checks its state.
        host.idle(50);
    }

    /**
     * Scrolls the list to its end and pulls up for more, or to its top and pulls down; then lets the
     * pull layout come back to rest, as it is when a user's next gesture starts.
     */
    private void pull(ListView list, boolean up) throws Exception {
        // Selecting the last row for an up pull, or row 0 for a down pull, puts the list at the
        // edge where the layout takes that direction; Math.max keeps the index at 0 on an empty
        // list.
        list.setSelection(up ? Math.max(0, list.getCount() - 1) : 0);
        host.idle(50);
        PullToRefreshLayout layout = (PullToRefreshLayout) list.getParent();
        // Up pulls start 10 px above the layout's bottom and end 10 px below its top, down pulls
        // the reverse, so the drag spans almost the full height.
        drag(layout, up ? layout.getHeight() - 10 : 10, up ? 10 : layout.getHeight() - 10);
        // The layout springs back on a java.util.Timer, in real time, one main-looper message a
        // tick, and a load or refresh that the pull started holds it until its reply is in.
        assertTrue(host.waitFor(() -> layout.pullDownY == 0 && ReflectionHelpers.<Float>getField(layout, "pullUpY") == 0
                && ReflectionHelpers.<Integer>getField(layout, "state") == 0));
    }

    /** Pulls the list up from its end only until the layout asks to be let go to load, and lets go there. */
    private void pullJustPastTheFooter(ListView list) throws Exception {
        // The list must hold at least one row here, since getCount() - 1 is used without the
        // Math.max guard that pull has.
        list.setSelection(list.getCount() - 1);
        host.idle(50);
        PullToRefreshLayout layout = (PullToRefreshLayout) list.getParent();
        long t = SystemClock.uptimeMillis();
        float y = layout.getHeight() - 10;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // The loop reads the state constant by reflection and moves the finger up 2 px per event
        // until the layout reports it, stopping at y=10 at the latest, so the release comes at the
        // smallest pull that arms loading.
        int releaseToLoad = ReflectionHelpers.getStaticField(PullToRefreshLayout.class, "STATE_RELEASE_TO_LOAD");
        while (ReflectionHelpers.<Integer>getField(layout, "state") != releaseToLoad && y > 10) {
            y -= 2;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        // Lifting the finger at the last y starts the load; the wait below then covers both the
        // load's reply and the spring-back, as in pull.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, y, 0));
        assertTrue(host.waitFor(() -> layout.pullDownY == 0 && ReflectionHelpers.<Float>getField(layout, "pullUpY") == 0
                && ReflectionHelpers.<Integer>getField(layout, "state") == 0));
    }

    /**
     * Only fits the messages list, whose adapter items are SentLogsBean; an address-book row would
     * fail the cast.
     */
    private static String title(ListView list, int position) {
        return ((MessageEntityWrapper.SentLogsBean) list.getAdapter().getItem(position)).getMsgTitle();
    }

    /** Opens a filter's picker (once its list has loaded) and picks the named row. */
    private void pick(MeFirstActivity page, int labelId, String name) throws Exception {
        // The click sits inside the waitFor condition, so it is repeated on each poll until the
        // latest dialog is a showing ListDialog.
        AppHost.forgetLastTap();
        assertTrue(host.waitFor(() -> {
            page.findViewById(labelId).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof ListDialog && dialog.isShowing();
        }));
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.meun_listview);
        // Every row whose adapter item equals name is clicked; a name that matches nothing leaves
        // the label unchanged and the assertEquals below fails.
        for (int i = 0; i < rows.getCount(); i++) {
            if (name.equals(rows.getAdapter().getItem(i))) {
                rows.performItemClick(null, i, i);
            }
        }
        assertEquals(name, ((TextView) page.findViewById(labelId)).getText().toString());
    }

    /**
     * The text must be set before the button is clicked; an empty string searches with no name,
     * which returns everyone under the current filters.
     */
    private void search(MeFirstActivity page, String name) {
        ((TextView) page.findViewById(R.id.addressbook_searchinput)).setText(name);
        page.findViewById(R.id.addressbook_search_btn).performClick();
    }

    @Test
    public void messagesListNewestFirstPageRefreshAndRead() throws Exception {
        // The first page holds 20 rows with the newest on top; an up pull adds a page of 3, taking
        // the count to 23, and a down pull refreshes back to the first 20.
        MainActivity main = host.login("13900139000", "Ln123456");
        MeFirstActivity page = openMessages(main);
        ListView list = page.findViewById(R.id.content_view);
        assertTrue(host.waitFor(() -> list.getCount() == 20));
        assertEquals("物资盘点", title(list, 0));

        pull(list, true);
        assertTrue(host.waitFor(() -> list.getCount() == 23));
        assertEquals("交接班提醒", title(list, 22));

        pull(list, false);
        assertTrue(host.waitFor(() -> list.getCount() == 20));
        // A pull that only just passes the footer loads the next page too.
        pullJustPastTheFooter(list);
        assertTrue(host.waitFor(() -> list.getCount() == 23));

        // Tapping row 1 opens a dialog, and findText looks for the message's full text in that
        // dialog's view tree.
        list.performItemClick(null, 1, 1);
        assertNotNull(AppHost.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "第22条：夜间巡逻，请及时处理。"));

        // A message pushed while the page shows reloads it once and leaves the unread badge.
        int loads = host.requests("/getMessageList.shtml");
        assertNotNull(host.sendMessage("emp-0002", "临时停电", "今晚22点停电检修", "84|notice"));
        assertTrue(host.waitFor(() -> "临时停电".equals(title(list, 0))));
        // The extra 500 ms gives a second reload, if one were sent, time to be counted; exactly
        // one request more than before is allowed.
        host.idle(500);
        assertEquals(loads + 1, host.requests("/getMessageList.shtml"));
        assertEquals(View.GONE, main.findViewById(R.id.community_message_item_red_dot).getVisibility());
    }

    @Test
    public void addressBookFiltersSearchesAndDials() throws Exception {
        MainActivity main = host.login("13900139000", "Ln123456");
        MeFirstActivity page = openAddressBook(main);
        pick(page, R.id.addressbook_searchplace, "华南城市公司");
        pick(page, R.id.addressbook_searchitem, "阳光花园");
        pick(page, R.id.addressbook_searchdepartment, "工程部");
        search(page, "张");

        ListView list = page.findViewById(R.id.addressbook_searchresult);
        // With all three filters and a name the result is a single row; getView is called with no
        // convertView so the row's text views can be read.
        assertTrue(host.waitFor(() -> list.getCount() == 1));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("张伟", ((TextView) row.findViewById(R.id.addressbook_item_name)).getText().toString());
        assertEquals("工程部", ((TextView) row.findViewById(R.id.addressbook_item_department)).getText().toString());

        // Clicking the row starts an ACTION_DIAL intent with a tel: URI holding the person's
        // number; getNextStartedActivity takes it off Robolectric's record of started intents.
        list.performItemClick(row, 0, 0);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800138000", dial.getDataString());

        // Another project clears the department chosen under the first.
        pick(page, R.id.addressbook_searchitem, "翠湖苑");
        // The count of 4 checks that the empty search runs under the new project with the
        // department filter gone.
        search(page, "");
        assertTrue(host.waitFor(() -> list.getCount() == 4));
    }

    @Test
    public void pagingEndsAtAShortPageAndEmptyResultsShowEmpty() throws Exception {
        // This account's directory holds 24 people and its message list is empty, which the two
        // halves of this test rely on.
        MainActivity main = host.login("13000000002", "Test0002");
        MeFirstActivity page = openAddressBook(main);
        ListView list = page.findViewById(R.id.addressbook_searchresult);
        String noMore = page.getString(R.string.community_address_book_no_more);

        // Everyone: 20, then a short page of 4, then the end.
        search(page, "");
        assertTrue(host.waitFor(() -> list.getCount() == 20));
        // A load-more that fails is asked for again by the next pull.
        String server = UrlConfig.apiBaseUrl;
        UrlConfig.apiBaseUrl = server + "/down";
        pull(list, true);
        UrlConfig.apiBaseUrl = server;
        pull(list, true);
        assertTrue(host.waitFor(() -> list.getCount() == 24));
        // asked is taken once all 24 rows are in; the next pull must only show the no-more toast
        // and send nothing, because the short page of 4 marked the end.
        int asked = host.requests("/getAddressBook.shtml");
        pull(list, true);
        assertEquals(noMore, ShadowToast.getTextOfLatestToast());
        assertEquals(asked, host.requests("/getAddressBook.shtml"));

        // Nobody found: an empty result.
        search(page, "不存在");
        // A new search resets paging and sends exactly one request, whose empty reply leaves the
        // list at 0 rows.
        assertTrue(host.waitFor(() -> list.getCount() == 0 && host.requests("/getAddressBook.shtml") == asked + 1));

        // No messages at all: the empty view shows.
        MeFirstActivity messages = openMessages(main);
        // The messages page shows common_view_layout as its empty view, and its text must equal
        // the empty-message string resource.
        View empty = messages.findViewById(R.id.common_view_layout);
        assertTrue(host.waitFor(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals(messages.getString(R.string.community_tips_empty_message),
                ((TextView) messages.findViewById(R.id.common_view_content)).getText().toString());
    }
}
