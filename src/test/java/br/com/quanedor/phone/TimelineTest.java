/*
 * Robolectric tests drive the phone main screen signed in as maria and check the timeline against
 * the data these assertions expect. They cover paging on scroll, the action-type toggles, the
 * student chooser filter and its undo, retrying the chooser after an offline failure, expanding a
 * row, and opening a chat. Each test starts with openMainScreen and reads the timeline's News rows
 * through news(). When an activity started from the screen returns a result, the test hands it
 * back through the phone activity's shadow and then pauses and resumes the activity.
 */
package br.com.quanedor.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.quanedor.R;
import br.com.quanedor.activity.ChooseStudentsActivity;
import br.com.quanedor.activity.conversation.ChatMessagesActivity;
import br.com.quanedor.model.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest extends PhoneTestSupport {

    @Test
    public void firstPageThenTheNextPageWhenScrolledToTheEnd() throws Exception {
        // The first page holds ten posts with the newest first, so index 0 carries the latest
        // dateSend.
        openMainScreen("maria", "maria123");
        assertEquals(10, news().size());
        News newest = news().get(0);
        assertEquals("Ana Souza", newest.getStudentName());
        assertEquals(1, newest.getActionType());
        assertEquals("Maria Silva", newest.getSender());
        assertEquals("2026-12-14T11:30:00", newest.getDateSend());

        // First visible 0, with visible and total both equal to the row count, reports the last
        // row as on screen; the list must then grow from 10 to 16 rows.
        timelineFragment().onScroll(timeline, 0, timeline.getCount(), timeline.getCount());
        waitUntil(() -> news().size() == 16);
        // Index 15 is the last of the 16 rows, so it holds the oldest post loaded so far.
        assertEquals("2026-12-10T09:00:00", news().get(15).getDateSend());
    }

    @Test
    public void activityTypeFilterAndAllClearingIt() throws Exception {
        openMainScreen("maria", "maria123");
        // Only posts of action type 4 remain after this toggle, and the data holds two of them.
        phone.findViewById(R.id.togglebuttonSleeping).performClick();
        reloaded();
        assertEquals(2, news().size());
        for (News n : news()) {
            assertEquals(4, n.getActionType());
        }
        // The general toggle clears the type filter, so the count returns to the full first page
        // of ten.
        phone.findViewById(R.id.togglebuttonGeneral).performClick();
        reloaded();
        assertEquals(10, news().size());
    }

    @Test
    public void aFilterWithoutPostsShowsTheNoDataView() throws Exception {
        openMainScreen("maria", "maria123");
        phone.findViewById(R.id.togglebuttonMedication).performClick();
        // No post matches this toggle, so the test waits for the empty-state view to be shown
        // rather than checking the list.
        waitUntil(() -> phone.findViewById(R.id.no_data_timeline).isShown());
    }

    @Test
    public void studentsChosenInTheChooserFilterTheTimelineUntilUndone() throws Exception {
        openMainScreen("maria", "maria123");
        phone.findViewById(R.id.action_bar_filter_button).performClick();
        // The intent started by the filter button builds the chooser and is later passed back as
        // the request when the chooser's result is delivered.
        Intent chooserIntent = nextStarted(phone);
        final ChooseStudentsActivity chooser = Robolectric.buildActivity(ChooseStudentsActivity.class, chooserIntent).setup().get();
        final ListView classes = (ListView) chooser.getClassFragment().getView().findViewById(android.R.id.list);
        waitUntil(() -> classes.getAdapter() != null && classes.getAdapter().getCount() >= 3);
        // Position 1 is the second class, which the next wait expects to hold exactly two
        // students.
        classes.performItemClick(null, 1, 1);
        waitUntil(() -> chooser.getStudentFragment().getView() != null && chooser.getStudentFragment().getStudentList() != null
                && chooser.getStudentFragment().getStudentList().size() == 2);
        ListView students = (ListView) chooser.getStudentFragment().getView().findViewById(android.R.id.list);
        // The two students may come in either order, so the test looks up the index of the one
        // whose name starts with Bruno.
        int bruno = chooser.getStudentFragment().getStudentList().get(0).getName().startsWith("Bruno") ? 0 : 1;
        // A real row view from the adapter is passed so the item click gets a view, as it would on
        // a device.
        students.performItemClick(students.getAdapter().getView(bruno, null, students), bruno, bruno);
        chooser.findViewById(R.id.action_bar_done_student_button).performClick();
        assertTrue(chooser.isFinishing());

        // The chooser's result intent is delivered with result code 1 for the original request;
        // Android calls onActivityResult before onResume, and the pause and resume that follow
        // reproduce that order.
        shadowOf(phone).receiveResult(chooserIntent, 1, shadowOf(chooser).getResultIntent());
        controller.pause().resume();
        reloaded();
        // Four posts remain, and every one belongs to the chosen student.
        assertEquals(4, news().size());
        for (News n : news()) {
            assertEquals("Bruno Lima", n.getStudentName());
        }
        // Undo removes the student filter, and the full first page of ten comes back.
        phone.findViewById(R.id.button_undo_filter).performClick();
        reloaded();
        assertEquals(10, news().size());
    }

    @Test
    public void theChooserLoadsItsClassesAgainAfterFailingOffline() throws Exception {
        openMainScreen("maria", "maria123");
        // The lambda runs entirely while offline, and its return value, the class fragment's view,
        // is used after the connection is back.
        final View classes = offline(() -> {
            phone.findViewById(R.id.action_bar_filter_button).performClick();
            final View loaded = open(ChooseStudentsActivity.class, nextStarted(phone)).getClassFragment().getView();
            // The offline attempt has ended once the loading indicator is hidden, and it leaves
            // the list with no adapter.
            waitUntil(() -> !loaded.findViewById(R.id.class_loading_data).isShown());
            return loaded;
        });
        final ListView list = (ListView) classes.findViewById(android.R.id.list);
        assertEquals(null, list.getAdapter());
        // Refresh retries with the connection back, and the list must then fill with at least
        // three classes.
        classes.findViewById(R.id.refresh_button_student_list).performClick();
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
    }

    @Test
    public void anItemExpandsToShowItsDetails() throws Exception {
        openMainScreen("maria", "maria123");
        // The row for position 1 is built with a null convertView, and the same row is passed to
        // the click listener so the expansion can be read from it.
        View row = timeline.getAdapter().getView(1, null, timeline);
        timeline.getOnItemClickListener().onItemClick(timeline, row, 1, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.relative_timeline_expand).getVisibility());
        assertEquals("Almoço (aceitação 1)", ((TextView) row.findViewById(R.id.details_timeline_to_expand)).getText().toString());
    }

    @Test
    public void aChatItemOpensThatStudentsConversation() throws Exception {
        openMainScreen("maria", "maria123");
        // The scan starts at position 1, skips rows that are not News, and has no upper bound, so
        // the data must contain a News row of action type 6.
        int position = 1;
        while (!(timeline.getAdapter().getItem(position) instanceof News) || ((News) timeline.getAdapter().getItem(position)).getActionType() != 6) {
            position++;
        }
        View row = timeline.getAdapter().getView(position, null, timeline);
        row.findViewById(R.id.go_to_chat_btn).performClick();
        Intent chat = nextStarted(phone);
        assertEquals(ChatMessagesActivity.class.getName(), chat.getComponent().getClassName());
        // The conversation extra is a string, and it must mention the student of that post.
        assertTrue(chat.getStringExtra("CONVERSATION").contains("Ana Souza"));
    }
}
