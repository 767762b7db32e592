/*
 * Drives the conversation-editing screens on a Robolectric device: a conversation is opened from
 * the conversations tab, a config menu item is fired on it by hand, and the selected-members
 * screen it starts is opened and read. The helpers names and tapMember find rows of that screen's
 * RecyclerView by the title text in each row, so the list must be laid out before either is used.
 * Titles and chosen members come back only through onActivityResult calls the test makes itself
 * with each child screen's result intent. Each test then checks the synced conversation list, the
 * stored row count, or that the screen refuses edits.
 */
package br.com.quanedor.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import br.com.quanedor.R;
import br.com.quanedor.activity.conversation.ChatMessagesActivity;
import br.com.quanedor.activity.conversation.CreateConversationChooseMembersActivity;
import br.com.quanedor.activity.conversation.CreateConversationSelectedMembersActivity;
import br.com.quanedor.activity.conversation.CreateConversationSetTitleActivity;
import br.com.quanedor.database.contracts.ConversationContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditConversationTest extends ConversationTestSupport {

    /**
     * Inflates the given menu into a throwaway PopupMenu only to get a real MenuItem for item, and
     * hands it to the chat screen's onMenuItemClick as a tap on the config button would. The
     * members screen is built from the intent the chat screen started and is returned only once
     * its list shows at least one row, so callers can count rows right away.
     */
    private CreateConversationSelectedMembersActivity openMembers(int conversation, int menu, int item) throws Exception {
        openConversationsTab();
        ChatMessagesActivity chat = openConversation(conversation);
        PopupMenu popup = new PopupMenu(chat, chat.findViewById(R.id.action_bar_config_button));
        popup.inflate(menu);
        chat.onMenuItemClick(popup.getMenu().findItem(item));
        CreateConversationSelectedMembersActivity members = open(CreateConversationSelectedMembersActivity.class, nextStarted(chat));
        waitUntil(() -> names(members).size() > 0);
        return members;
    }

    /**
     * layout(list) is needed first because a RecyclerView has no child views until it is measured
     * and laid out; only attached children are read, so rows outside the visible area would be
     * missing from the result.
     */
    static List<String> names(Activity members) {
        RecyclerView list = (RecyclerView) members.findViewById(R.id.create_conversation_show_selected_recycler_view);
        layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.choose_members_to_conversation_title)).getText().toString());
        }
        return names;
    }

    private void tapMember(Activity members, String name) {
        RecyclerView list = (RecyclerView) members.findViewById(R.id.create_conversation_show_selected_recycler_view);
        // The name must match a row's title text exactly; for an unknown name indexOf gives -1,
        // getChildAt returns null and the click throws.
        list.getChildAt(names(members).indexOf(name)).performClick();
    }

    @Test
    public void renameAddAndRemoveMembersOfAConversationOfUsers() throws Exception {
        // Conversation 0 is expected to open with three members listed.
        CreateConversationSelectedMembersActivity members = openMembers(0, R.menu.conversation_edit_menu, R.id.item_action_edit_conversation);
        assertEquals(3, names(members).size());

        members.findViewById(R.id.conversation_title_edit_card_view).performClick();
        CreateConversationSetTitleActivity title = open(CreateConversationSetTitleActivity.class, nextStarted(members));
        ((TextView) title.findViewById(R.id.create_conversation_text_view_title)).setText("Equipe da manhã");
        title.findViewById(R.id.action_bar_done_conversation).performClick();
        waitUntil(title::isFinishing);
        // The title screen only finishes with a result, so the test delivers it itself with
        // request code 6 and result code 1 before checking the header title.
        members.onActivityResult(6, 1, shadowOf(title).getResultIntent());
        assertEquals("Equipe da manhã", ((TextView) members.findViewById(R.id.conversation_title)).getText().toString());

        members.findViewById(R.id.create_conversation_add_member_view).performClick();
        CreateConversationChooseMembersActivity chooser = open(CreateConversationChooseMembersActivity.class, nextStarted(members));
        final RecyclerView found = (RecyclerView) chooser.findViewById(R.id.create_conversation_recycler_view);
        // The search must narrow the chooser to exactly one match before the first row is tapped,
        // so the tap cannot land on an unfiltered list.
        CreateConversationTest.search(chooser, R.id.create_conversation_search_view_members, "pau");
        waitUntil(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        CreateConversationTest.tapFirst(found);
        chooser.findViewById(R.id.action_bar_done_conversation).performClick();
        // Request code 4 carries the chosen members back, again delivered by hand.
        members.onActivityResult(4, 1, shadowOf(chooser).getResultIntent());
        // On this editable screen a tap on a listed member removes that member; the final header
        // check expects that name gone and the added one present.
        tapMember(members, "Roberto Costa");
        settle(500);

        // A sync, a refresh of the conversations fragment and a second sync are all run before the
        // new title is looked for; layout inside the wait keeps row views current on each poll.
        runConversationSync();
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) findConversations()).onRefresh();
        runConversationSync();
        waitUntil(() -> { layout(conversations); return "Equipe da manhã".equals(title(0)); });
        ChatMessagesActivity chat = openConversation(0);
        // The header lists the remaining members joined by comma and space, in exactly this order.
        waitUntil(() -> ((TextView) chat.findViewById(R.id.action_bar_detail_talk)).getText().toString()
                .equals("Maria Silva, Renata Alves, Paulo Lima"));
    }

    /**
     * Returned as Object and cast by callers to SwipeRefreshLayout.OnRefreshListener; null, which
     * would make that call throw, when the conversations fragment is not attached.
     */
    private Object findConversations() {
        for (android.support.v4.app.Fragment f : phone.getSupportFragmentManager().getFragments()) {
            if (f instanceof br.com.quanedor.fragment.conversation.ConversationsFragment) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void leavingAConversationRemovesItAtTheNextSync() throws Exception {
        CreateConversationSelectedMembersActivity members = openMembers(0, R.menu.conversation_edit_menu, R.id.item_action_edit_conversation);
        // A member tap here is expected to leave the conversation, so after the refresh and sync
        // only one conversation row may remain in the stored table.
        tapMember(members, "Maria Silva");
        settle(500);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) findConversations()).onRefresh();
        runConversationSync();
        waitUntil(() -> rows(ConversationContract.CONVERSATION_TABLE_CONTENTURI) == 1);
    }

    @Test
    public void theDetailsOfAFamilyConversationAreReadOnly() throws Exception {
        // Conversation 1 is opened through the see menu, not the edit menu; a member tap must
        // leave the count at two and the add-member view must stay hidden.
        CreateConversationSelectedMembersActivity members = openMembers(1, R.menu.conversation_see_menu, R.id.item_action_see_conversation);
        assertEquals(2, names(members).size());
        tapMember(members, "Paulo Lima");
        assertEquals(2, names(members).size());
        assertEquals(android.view.View.GONE, members.findViewById(R.id.create_conversation_add_member_view).getVisibility());
    }
}
