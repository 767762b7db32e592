/*
 * Robolectric tests run the tablet main screen and exercise its conversations tab, with the
 * xlarge-land qualifier selecting large landscape resources. The conversation list sits beside the
 * open conversation, whose title shows in the shared header. openConversationsTab moves the pager
 * to page 1, runs the conversation sync and waits for the first conversation to show, and most
 * tests start from it. Screens opened from the tab are built from the intent the tablet started,
 * and their results are handed back inside a pause and resume of the main activity. header() is
 * how each test checks which conversation is selected.
 */
package br.com.quanedor.tablet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.com.quanedor.R;
import br.com.quanedor.activity.conversation.CreateConversationActivity;
import br.com.quanedor.activity.conversation.EditConversationActivity;
import br.com.quanedor.fragment.conversation.ConversationsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ConversationsTabTest extends TabletTestSupport {

    private String header() {
        return ((TextView) tablet.findViewById(R.id.fragment_container_custom_title)).getText().toString();
    }

    private RecyclerView list() {
        RecyclerView list = (RecyclerView) find(ConversationsFragment.class).getView().findViewById(R.id.conversations_recycler_view);
        // A RecyclerView attaches no child views until it has been laid out, so the list is laid
        // out before callers use getChildAt.
        layout(list);
        return list;
    }

    private void openConversationsTab() throws Exception {
        openMainScreen();
        ((ViewPager) tablet.findViewById(R.id.main_view_pager)).setCurrentItem(1);
        // The pager has just been moved to page 1, and idling the main looper lets that switch
        // finish before the sync runs.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runConversationSync();
        // The first conversation opens without a tap, so its title is expected in the header.
        waitUntil(() -> "Equipe do Berçário".equals(header()));
    }

    @Test
    public void theFirstConversationOpensOnTheRightAndATapOpensAnother() throws Exception {
        openConversationsTab();
        waitUntil(() -> tablet.findViewById(R.id.talks_fragment_recycler_view) != null);
        // Child 1 is the second row; tapping it must put Bruno Lima in the header, and the edit
        // button must be hidden.
        list().getChildAt(1).performClick();
        waitUntil(() -> "Bruno Lima".equals(header()));
        assertEquals(View.GONE, tablet.findViewById(R.id.main_fragment_edit_talk_button).getVisibility());
    }

    @Test
    public void pullToRefreshAsksTheServer() throws Exception {
        openConversationsTab();
        // A sync runs before the refresh so that the result checked afterwards comes from the
        // request that onRefresh issues.
        runConversationSync();
        ((SwipeRefreshLayout.OnRefreshListener) find(ConversationsFragment.class)).onRefresh();
        assertEquals(true, runConversationSync());
    }

    @Test
    public void aNewConversationIsSelectedWhenCreated() throws Exception {
        openConversationsTab();
        tablet.findViewById(R.id.conversations_add_item).performClick();
        Intent createIntent = nextStarted(tablet);
        CreateConversationActivity create = Robolectric.buildActivity(CreateConversationActivity.class, createIntent).setup().get();
        // Choosing the student option leads to a search whose query "ana" must narrow the results
        // to exactly one row.
        create.findViewById(R.id.create_conversation_fragment_select_student).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((android.support.v7.widget.SearchView) create.findViewById(R.id.select_student_to_conversation_search_view)).setQuery("ana", false);
        final RecyclerView found = (RecyclerView) create.findViewById(R.id.select_student_to_conversation_recycler_view);
        waitUntil(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        // The list is measured and laid out at 400 by 400 so that child 0 exists to be clicked.
        found.measure(0, 0);
        found.layout(0, 0, 400, 400);
        found.getChildAt(0).performClick();
        waitUntil(create::isFinishing);
        // The result is delivered between pause and resume, with request code 5 and result code 1,
        // matching Android's order of onActivityResult before onResume.
        controller.pause();
        tablet.onActivityResult(5, 1, shadowOf(create).getResultIntent());
        controller.resume();
        waitUntil(() -> "Ana Souza".equals(header()));
    }

    @Test
    public void aConversationWithOtherUsersIsCreatedThenSelected() throws Exception {
        openConversationsTab();
        tablet.findViewById(R.id.conversations_add_item).performClick();
        CreateConversationActivity create = Robolectric.buildActivity(CreateConversationActivity.class, nextStarted(tablet)).setup().get();
        // This path picks users instead of a student: a title is typed, and then a member is found
        // with the query "ren".
        create.findViewById(R.id.create_conversation_fragment_select_user).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((TextView) create.findViewById(R.id.create_conversation_text_view_title)).setText("Festa junina");
        create.findViewById(R.id.action_bar_done_conversation).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        create.findViewById(R.id.create_conversation_add_member_view).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((android.support.v7.widget.SearchView) create.findViewById(R.id.create_conversation_search_view_members)).setQuery("ren", false);
        final RecyclerView found = (RecyclerView) create.findViewById(R.id.create_conversation_recycler_view);
        waitUntil(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        layout(found);
        found.getChildAt(0).performClick();
        // Done is pressed once after the member is picked, and once more after idling; only after
        // that last press must the activity finish.
        create.findViewById(R.id.action_bar_done_conversation).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        create.findViewById(R.id.action_bar_done_conversation).performClick();
        waitUntil(create::isFinishing);
        controller.pause();
        tablet.onActivityResult(5, 1, shadowOf(create).getResultIntent());
        controller.resume();
        // The header must show the title typed earlier, which shows that the new conversation was
        // selected.
        waitUntil(() -> "Festa junina".equals(header()));
    }

    @Test
    public void editOpensTheEditScreenForTheConversation() throws Exception {
        openConversationsTab();
        tablet.findViewById(R.id.main_fragment_edit_talk_button).performClick();
        // Edit must start EditConversationActivity, and once loaded it must list three members.
        Intent edit = shadowOf(tablet).getNextStartedActivity();
        assertEquals(EditConversationActivity.class.getName(), edit.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<EditConversationActivity> screen =
                Robolectric.buildActivity(EditConversationActivity.class, edit).setup();
        final RecyclerView members = (RecyclerView) screen.get().findViewById(R.id.create_conversation_show_selected_recycler_view);
        waitUntil(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 3);
        // Back out of the title editor: Save leaves with it.
        screen.get().findViewById(R.id.conversation_title_edit_card_view).performClick();
        // Opening the title editor must make the Save action visible before the back press is
        // tried.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.View save = screen.get().findViewById(R.id.action_bar_done_conversation);
        assertEquals(android.view.View.VISIBLE, save.getVisibility());
        screen.get().onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(android.view.View.GONE, save.getVisibility());
        // This screen has its own controller, which leaveMainScreen does not touch, so it is
        // paused and stopped here.
        screen.pause().stop();
    }

    @Test
    public void aChatItemOfTheTimelineOpensTheStudentsConversationInTheConversationsTab() throws Exception {
        openMainScreen();
        // The student carries only id 345; afterwards the header must show Ana Souza and the pager
        // must be on page 1.
        tablet.openChatFragment(studentWithId("345"));
        waitUntil(() -> "Ana Souza".equals(header()));
        assertEquals(1, ((ViewPager) tablet.findViewById(R.id.main_view_pager)).getCurrentItem());
    }

    /**
     * Every field other than the id keeps its default value.
     */
    private static br.com.quanedor.model.Student studentWithId(String id) {
        br.com.quanedor.model.Student s = new br.com.quanedor.model.Student();
        s.setId(id);
        return s;
    }
}
