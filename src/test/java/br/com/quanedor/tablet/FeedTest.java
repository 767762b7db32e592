/*
 * Robolectric tests run the tablet feed in large landscape, where the class list, its students and
 * the timeline all react to each other. Each test opens the main screen, then opens a class by its
 * position together with the number of students it must hold. It then checks the student rows, the
 * timeline's News rows or the posting strip.
 */
package br.com.quanedor.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.com.quanedor.R;
import br.com.quanedor.model.ActionType;
import br.com.quanedor.model.News;
import br.com.quanedor.model.Student;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class FeedTest extends TabletTestSupport {

    @Test
    public void classesThenStudentsWithClassHeadersThenBackToClasses() throws Exception {
        openMainScreen();
        openClass(0, 4);
        // The first student row of a class carries a separator showing the class name.
        View first = students().getAdapter().getView(0, null, students());
        assertEquals("Berçário A", ((TextView) first.findViewById(R.id.separator)).getText().toString());
        // The selected-class bar returns to the class list, and the wait makes sure the list is
        // back before the third class opens.
        tablet.findViewById(R.id.navclass_selected).performClick();
        waitUntil(() -> classes() != null && classes().getAdapter() != null);
        openClass(2, 2);
        assertEquals("Clara Dias", ((Student) students().getAdapter().getItem(0)).getName());
    }

    @Test
    public void allClassesShowTheWholeFeed() throws Exception {
        openMainScreen();
        int whole = news().size();
        final android.widget.ListView feed = (android.widget.ListView) find(br.com.quanedor.fragment.TimelineFragment.class)
                .getView().findViewById(android.R.id.list);
        // The adapter object is kept so the test can wait until opening a class replaces it; the
        // number of News rows must be unchanged afterwards.
        final Object before = feed.getAdapter();
        openClass(0, 4);
        waitUntil(() -> feed.getAdapter() != before);
        assertEquals(whole, news().size());
    }

    @Test
    public void selectedStudentsFilterTheTimeline() throws Exception {
        openMainScreen();
        openClass(1, 2);
        selectStudent("Bruno Lima");
        // Selecting a student must show the filter header and narrow the timeline to that
        // student's four posts.
        assertTrue(tablet.findViewById(R.id.filter_header_view).isShown());
        waitUntil(() -> news().size() == 4);
        for (News n : news()) {
            assertEquals("Bruno Lima", n.getStudentName());
        }
    }

    @Test
    public void anActionOfTheStripOpensItsFormAndSendingReturnsToTheTimeline() throws Exception {
        openMainScreen();
        openClass(1, 2);
        selectStudent("Ana Souza");
        waitUntil(() -> tablet.findViewById(R.id.post_activity_recycle_view) != null);
        RecyclerView strip = (RecyclerView) tablet.findViewById(R.id.post_activity_recycle_view);
        assertTrue(tablet.findViewById(R.id.post_choose_fragment_container).isShown());
        assertTrue(strip.getAdapter().getItemCount() > 0);
        // Type 23 is selected on the fragment directly, instead of by tapping the strip, and its
        // form provides the time picker set next.
        find(br.com.quanedor.fragment.PostActivityFragment.class).setSelected(ActionType.getTypeActivity(23));
        waitUntil(() -> tablet.findViewById(R.id.bath_time_picker) != null);
        ((android.widget.TimePicker) tablet.findViewById(R.id.bath_time_picker)).setCurrentHour(15);
        ((android.widget.TimePicker) tablet.findViewById(R.id.bath_time_picker)).setCurrentMinute(40);
        tablet.findViewById(R.id.button_confirm).performClick();
        waitUntil(() -> !news().isEmpty() && news().get(0).getActionType() == 23);
        // The new post must come first in the timeline, with details showing the chosen time of
        // 15:40.
        assertEquals("Às 15:40", news().get(0).getDetails());
        assertEquals("Ana Souza", news().get(0).getStudentName());
    }
}
