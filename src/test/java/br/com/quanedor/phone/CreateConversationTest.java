/*
 * Walks the phone's new-conversation flow. The floating button opens CreateConversationActivity,
 * which leads either through the title, selected-members and member-search screens or to a student
 * search, and ends with a ChatMessagesActivity for the new conversation. Activity results are
 * passed by hand: each test reads the finished screen's result intent and calls onActivityResult
 * on the screen that opened it, innermost screen first. The title screen is kept in a field
 * because the member helper opens it, and a later test must hand it the members screen's result.
 */
package br.com.quanedor.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import br.com.quanedor.R;
import br.com.quanedor.activity.conversation.ChatMessagesActivity;
import br.com.quanedor.activity.conversation.CreateConversationActivity;
import br.com.quanedor.activity.conversation.CreateConversationChooseMembersActivity;
import br.com.quanedor.activity.conversation.CreateConversationSelectedMembersActivity;
import br.com.quanedor.activity.conversation.CreateConversationSetTitleActivity;
import br.com.quanedor.activity.conversation.SelectStudentToConversationActivity;
import br.com.quanedor.managers.VolleyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreateConversationTest extends ConversationTestSupport {

    /**
     * Opens the conversations tab first, so the floating button starts conversation creation.
     */
    private CreateConversationActivity openCreateScreen() throws Exception {
        openConversationsTab();
        phone.findViewById(R.id.fab_post_portrayed).performClick();
        return open(CreateConversationActivity.class, nextStarted(phone));
    }

    /**
     * Passing false sets the text without submitting it, so the search runs on text change, as
     * when typing.
     */
    static void search(Activity screen, int searchId, String text) {
        ((SearchView) screen.findViewById(searchId)).setQuery(text, false);
    }

    /**
     * Lays the list out first, since its first row is not a child until then.
     */
    static void tapFirst(RecyclerView list) {
        layout(list);
        list.getChildAt(0).performClick();
    }

    @Test
    public void theWaitingDialogClosesWhenThePermissionsAnswerWhileTheScreenIsAway() throws Exception {
        openConversationsTab();
        phone.findViewById(R.id.fab_post_portrayed).performClick();
        // Pausing the main screen before the create screen opens lets the permissions answer
        // arrive while it is paused. After resume, no fragment tagged WATINGDIALOG may remain.
        controller.pause();
        open(CreateConversationActivity.class, nextStarted(phone));
        controller.resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(phone.getSupportFragmentManager().findFragmentByTag("WATINGDIALOG"));
    }

    private CreateConversationSetTitleActivity title;

    /** Titles the new conversation "Festa junina" and chooses Renata Alves from the member search. */
    private CreateConversationSelectedMembersActivity membersWithRenata(CreateConversationActivity create) throws Exception {
        create.findViewById(R.id.create_conversation_fragment_select_user).performClick();
        // Kept in the field so the test that saves the conversation can pass the members screen's
        // result back through it.
        title = open(CreateConversationSetTitleActivity.class, nextStarted(create));
        ((TextView) title.findViewById(R.id.create_conversation_text_view_title)).setText("Festa junina");
        title.findViewById(R.id.action_bar_done_conversation).performClick();
        CreateConversationSelectedMembersActivity members = open(CreateConversationSelectedMembersActivity.class, nextStarted(title));
        members.findViewById(R.id.create_conversation_add_member_view).performClick();
        CreateConversationChooseMembersActivity chooser = open(CreateConversationChooseMembersActivity.class, nextStarted(members));
        final RecyclerView found = (RecyclerView) chooser.findViewById(R.id.create_conversation_recycler_view);
        // Shortened below three letters before the answer: the list stays empty.
        search(chooser, R.id.create_conversation_search_view_members, "ren");
        // Cutting the query to two letters right after a three-letter one must discard the pending
        // answer. After 500 ms the list is still empty or has no adapter yet.
        search(chooser, R.id.create_conversation_search_view_members, "re");
        settle(500);
        assertEquals(0, found.getAdapter() == null ? 0 : found.getAdapter().getItemCount());
        search(chooser, R.id.create_conversation_search_view_members, "ren");
        // Typed again, the three-letter query must bring back exactly one match.
        waitUntil(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        tapFirst(found);
        chooser.findViewById(R.id.action_bar_done_conversation).performClick();
        // Delivers the chooser's result by hand, with 4 as the request code and 1 as the result
        // code.
        members.onActivityResult(4, 1, shadowOf(chooser).getResultIntent());
        return members;
    }

    @Test
    public void aConversationWithChosenUsersIsCreatedAndOpened() throws Exception {
        CreateConversationActivity create = openCreateScreen();
        CreateConversationSelectedMembersActivity members = membersWithRenata(create);
        members.findViewById(R.id.action_bar_done_conversation).performClick();
        // The members screen finishes once the conversation is saved. Its result then goes back
        // through the title screen to the create screen, which starts the chat.
        waitUntil(members::isFinishing);
        title.onActivityResult(5, 1, shadowOf(members).getResultIntent());
        create.onActivityResult(5, 1, shadowOf(title).getResultIntent());
        Intent chat = nextStarted(create);
        assertEquals(ChatMessagesActivity.class.getName(), chat.getComponent().getClassName());
        ChatMessagesActivity opened = open(ChatMessagesActivity.class, chat);
        waitUntil(() -> ((TextView) opened.findViewById(R.id.action_bar_detail_talk)).getText().toString()
                .equals("Maria Silva, Renata Alves"));
        assertEquals("Festa junina", ((TextView) opened.findViewById(R.id.action_bar_custom_title)).getText().toString());
    }

    @Test
    public void aUserDroppedBeforeTheConversationIsSavedLeavesTheListOnly() throws Exception {
        CreateConversationSelectedMembersActivity members = membersWithRenata(openCreateScreen());
        final List<String> asked = new ArrayList<>();
        // Records the URL of every request the queue finishes from here on, so the check below
        // sees any call that removing the member makes.
        VolleyManager.getInstance().getRequestQueue().addRequestFinishedListener(request -> asked.add(request.getUrl()));
        RecyclerView list = (RecyclerView) members.findViewById(R.id.create_conversation_show_selected_recycler_view);
        // The position of the name in EditConversationTest.names is used as the row position to
        // tap.
        list.getChildAt(EditConversationTest.names(members).indexOf("Renata Alves")).performClick();
        settle(500);
        assertFalse(EditConversationTest.names(members).contains("Renata Alves"));
        // No request finished, so dropping a member before the conversation is saved only changes
        // the local list.
        assertEquals("[]", asked.toString());
    }

    @Test
    public void aConversationWithAStudentsFamilyIsCreatedAndOpened() throws Exception {
        CreateConversationActivity create = openCreateScreen();
        create.findViewById(R.id.create_conversation_fragment_select_student).performClick();
        SelectStudentToConversationActivity pick = open(SelectStudentToConversationActivity.class, nextStarted(create));
        final RecyclerView found = (RecyclerView) pick.findViewById(R.id.select_student_to_conversation_recycler_view);
        // A student search made offline must end by showing the no-data view.
        offline(() -> {
            search(pick, R.id.select_student_to_conversation_search_view, "sou");
            waitUntil(() -> pick.findViewById(R.id.select_student_to_conversation_no_data).isShown());
            return null;
        });
        // Back online, a new query must find a single student.
        search(pick, R.id.select_student_to_conversation_search_view, "ana");
        waitUntil(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        tapFirst(found);
        // Tapping the student finishes the picker, whose result is then handed to the create
        // screen.
        waitUntil(pick::isFinishing);
        create.onActivityResult(5, 1, shadowOf(pick).getResultIntent());
        Intent chat = nextStarted(create);
        assertEquals(ChatMessagesActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries the conversation as a string extra that must include the
        // student's name.
        assertEquals(true, chat.getStringExtra("CONVERSATION").contains("Ana Souza"));
    }

    @Test
    public void aTeacherWithoutChatPermissionIsTold() throws Exception {
        // Signs in as a user without chat permission and moves to the conversations page directly,
        // without waiting for the list to sync.
        openMainScreen("joao", "joao123");
        ((android.support.v4.view.ViewPager) phone.findViewById(R.id.main_view_pager)).setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        phone.findViewById(R.id.fab_post_portrayed).performClick();
        assertEquals(phone.getString(R.string.conversation_permission_denied), latestDialogMessage());
        // The permission alert replaces navigation, so no activity was started.
        assertNull(shadowOf(phone).getNextStartedActivity());
    }
}
