package br.com.quanedor.phone;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.com.quanedor.R;
import br.com.quanedor.activity.conversation.ChatMessagesActivity;
import br.com.quanedor.services.intents.ConversationIntentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The phone's conversations tab, synced with the stand-in. */
public abstract class ConversationTestSupport extends PhoneTestSupport {

    /** Runs the conversation syncs the screens have started, as the host runs started services. */
    static void runConversationSync() throws Exception {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (ConversationIntentService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(ConversationIntentService.class, started).create().startCommand(0, 1);
            }
        }
    }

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
        runConversationSync();
        waitUntil(() -> conversations.getAdapter() != null && conversations.getAdapter().getItemCount() == 2);
        layout(conversations);
    }

    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    protected String title(int position) {
        return ((TextView) conversations.getChildAt(position).findViewById(R.id.conversation_title)).getText().toString();
    }

    protected ChatMessagesActivity openConversation(int position) throws Exception {
        conversations.getChildAt(position).performClick();
        waitUntil(() -> shadowOf(phone).peekNextStartedActivity() != null);
        ChatMessagesActivity chat = open(ChatMessagesActivity.class, shadowOf(phone).getNextStartedActivity());
        final RecyclerView messages = (RecyclerView) chat.findViewById(R.id.talks_fragment_recycler_view);
        waitUntil(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() > 0);
        return chat;
    }

}
