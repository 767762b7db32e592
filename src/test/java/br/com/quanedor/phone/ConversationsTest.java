/*
 * Drives the phone's conversations tab end to end on top of ConversationTestSupport. The tests
 * cover the list's order, unread badges and icon colours, filtering by name, opening a
 * conversation and sending from it, the offline error, and logoff emptying both provider tables.
 * Every test starts with openConversationsTab, so the list already holds its two rows and is laid
 * out before any row is read or tapped.
 */
package br.com.quanedor.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.quanedor.R;
import br.com.quanedor.activity.conversation.ChatMessagesActivity;
import br.com.quanedor.adapter.ChatMessagesAdapter;
import br.com.quanedor.database.contracts.ChatMessagesContract;
import br.com.quanedor.database.contracts.ConversationContract;
import br.com.quanedor.services.intents.ConversationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConversationsTest extends ConversationTestSupport {

    @Test
    public void theListShowsNewestFirstWithUnreadCountsAndTheTabBadge() throws Exception {
        openConversationsTab();
        assertEquals("Equipe do Berçário", title(0));
        assertEquals("Bruno Lima", title(1));
        // Only the second row's unread badge is checked, and it must read 1.
        assertEquals("1", ((TextView) conversations.getChildAt(1).findViewById(R.id.conversation_badge)).getText().toString());
        for (int i = 0; i < 2; i++) {
            // Each icon's fill must equal the colour that Utils.getColorString derives from the
            // row's title, so the colour follows the title text.
            assertEquals(android.graphics.Color.parseColor(br.com.quanedor.utils.Utils.getColorString(title(i))),
                    ((android.graphics.drawable.GradientDrawable) ((android.widget.ImageView) conversations.getChildAt(i)
                            .findViewById(R.id.conversation_icon)).getDrawable()).getColor().getDefaultColor());
        }
        // Either lookup may hold the badge: findViewById returns the first custom_tab_badge in the
        // tree, which can belong to another tab, so the conversations tab's own custom view is
        // checked too.
        waitUntil(() -> "2".equals(((TextView) phone.findViewById(R.id.custom_tab_badge)).getText().toString())
                || "2".equals(badgeOfTab(1)));
    }

    private String badgeOfTab(int tab) {
        android.support.design.widget.TabLayout tabs = (android.support.design.widget.TabLayout) phone.findViewById(R.id.main_sliding_tabs);
        // A tab without a custom view would throw here.
        return ((TextView) tabs.getTabAt(tab).getCustomView().findViewById(R.id.custom_tab_badge)).getText().toString();
    }

    @Test
    public void searchingByNameFiltersTheList() throws Exception {
        openConversationsTab();
        phone.findViewById(R.id.action_bar_search_button).performClick();
        ((EditText) phone.findViewById(R.id.action_bar_search_edit_text)).setText("bru");
        waitUntil(() -> conversations.getAdapter().getItemCount() == 1);
        // Laid out again so the filtered result's rows become children.
        layout(conversations);
        assertEquals("Bruno Lima", title(0));
    }

    @Test
    public void anOpenConversationShowsItsMessagesAndMembersAndSendsNewOnes() throws Exception {
        openConversationsTab();
        ChatMessagesActivity chat = openConversation(0);
        final RecyclerView messages = (RecyclerView) chat.findViewById(R.id.talks_fragment_recycler_view);
        assertEquals(3, messages.getAdapter().getItemCount());
        ChatMessagesAdapter adapter = (ChatMessagesAdapter) messages.getAdapter();
        assertTrue(adapter.getItem(1).getSendByTrustedUser());
        assertEquals("Renata Alves", adapter.getItem(0).getSenderName());
        waitUntil(() -> ((TextView) chat.findViewById(R.id.action_bar_detail_talk)).getText().toString().contains("Roberto Costa"));

        // A send with an empty field must add nothing, so the message table still holds only the
        // three loaded messages.
        chat.findViewById(R.id.talks_fragment_send_button).performClick();
        assertEquals(3, rows(ChatMessagesContract.TALK_TABLE_CONTENTURI));
        ((TextView) chat.findViewById(R.id.talks_fragment_edit_text)).setText("Vou chegar às 13h50.");
        chat.findViewById(R.id.talks_fragment_send_button).performClick();
        // The sent text becomes the fourth item, and the field is cleared after sending.
        waitUntil(() -> messages.getAdapter().getItemCount() == 4);
        assertEquals("Vou chegar às 13h50.", adapter.getItem(3).getMessage());
        assertEquals("", ((TextView) chat.findViewById(R.id.talks_fragment_edit_text)).getText().toString());
    }

    @Test
    public void aConversationOpenedOfflineShowsItsNameAndTheError() throws Exception {
        openConversationsTab();
        // The proxy points at a closed port for the whole callable, so the chat screen's request
        // fails.
        offline(() -> {
            conversations.getChildAt(0).performClick();
            ChatMessagesActivity chat = open(ChatMessagesActivity.class, nextStarted(phone));
            assertEquals(chat.getString(R.string.error_comunication_server), latestDialogMessage());
            // The title must still show the conversation's name even though the request failed.
            assertEquals("Equipe do Berçário", ((TextView) chat.findViewById(R.id.action_bar_custom_title)).getText().toString());
            return null;
        });
    }

    @Test
    public void logoffClearsTheStoredConversationsAndMessages() throws Exception {
        openConversationsTab();
        openConversation(1);
        assertTrue(rows(ChatMessagesContract.TALK_TABLE_CONTENTURI) > 0);
        // The first entry of opened is taken out and driven to destroyed before logoff starts.
        opened.remove(0).pause().stop().destroy();
        phone.logoff();
        // Used only to wait for the confirmation alert; its message is not checked.
        br.com.quanedor.AppTestSupport.latestDialogMessage();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work queued by the confirmation before both tables are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, rows(ConversationContract.CONVERSATION_TABLE_CONTENTURI));
        assertEquals(0, rows(ChatMessagesContract.TALK_TABLE_CONTENTURI));
    }
}
