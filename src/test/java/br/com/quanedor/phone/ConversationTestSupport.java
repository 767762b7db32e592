/*
 * Brings the phone main screen to its conversations tab for the phone tests. openConversationsTab
 * signs in, moves the pager to the second page, runs the conversation syncs that were started and
 * waits for two rows, then lays the list out. title and openConversation depend on that layout,
 * since getChildAt only reaches rows the RecyclerView has laid out.
 */
package br.com.quanedor.phone;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import br.com.quanedor.R;
import br.com.quanedor.activity.conversation.ChatMessagesActivity;

import org.robolectric.RuntimeEnvironment;

/** The phone's conversations tab, synced with the stand-in. */
public abstract class ConversationTestSupport extends PhoneTestSupport {

    /**
     * Counts every row behind a provider URI with no selection, and closes the cursor before
     * returning.
     */
    static int rows(android.net.Uri uri) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    protected RecyclerView conversations;

    protected void openConversationsTab() throws Exception {
        openMainScreen("maria", "maria123");
        ((ViewPager) phone.findViewById(R.id.main_view_pager)).setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        conversations = (RecyclerView) phone.findViewById(R.id.conversations_recycler_view);
        // The list fills from the provider only after the started sync services run here.
        runConversationSync();
        // The wait ends only when the adapter holds exactly two rows; data that gives this user
        // any other count times out here.
        waitUntil(() -> conversations.getAdapter() != null && conversations.getAdapter().getItemCount() == 2);
        // Must come after the wait, or rows added later would not be children yet.
        layout(conversations);
    }

    protected String title(int position) {
        return ((TextView) conversations.getChildAt(position).findViewById(R.id.conversation_title)).getText().toString();
    }

    protected ChatMessagesActivity openConversation(int position) throws Exception {
        conversations.getChildAt(position).performClick();
        ChatMessagesActivity chat = open(ChatMessagesActivity.class, nextStarted(phone));
        final RecyclerView messages = (RecyclerView) chat.findViewById(R.id.talks_fragment_recycler_view);
        // Returns only once at least one message has loaded, so callers read filled content.
        waitUntil(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() > 0);
        return chat;
    }

}
