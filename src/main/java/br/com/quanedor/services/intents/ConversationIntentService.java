/*
 * Refreshes the cached user's conversations on the IntentService worker thread and reports only
 * the outcome by local broadcast. On BROADCAST_ACTION, STATUS_REQUEST holds "0" when the fetch
 * succeeded and "-1" when it failed. The fetched list itself is never included, so receivers must
 * read the data elsewhere. When no user is cached, nothing is requested and nothing is broadcast.
 */
package br.com.quanedor.services.intents;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.model.User;
import br.com.quanedor.model.conversation.Conversation;
import br.com.quanedor.services.ConversationService;
import br.com.quanedor.services.impl.ConversationServiceImpl;

import com.android.volley.Response;

import java.util.List;

public class ConversationIntentService extends IntentService {
    public static final String BROADCAST_ACTION = "ConversationIntentService.BROADCAST_ACTION";
    public static final String STATUS_REQUEST = "ConversationIntentService.STATUS_REQUEST";

    public ConversationIntentService(String name) {
        super(name);
    }

    public ConversationIntentService() {
        super(ConversationIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A null here means no logged-in user is stored, and receivers waiting for a status then
        // get no broadcast at all.
        User user = CacheManager.getInstance(this).retrieveUserFromCache();

        if (user != null) {

            ConversationService request = new ConversationServiceImpl(this);

            request.retrieveConversations(user, new Response.Listener<List<Conversation>>() {

                @Override
                public void onResponse(List<Conversation> response) {
                    // The conversation list is discarded here; only the success status is sent.
                    sendBroadcastIntent("0");
                }
            }, new ResponseError() {

                @Override
                public void onExceptionResponse(Exception ex) {
                    sendBroadcastIntent("-1");
                }
            });

        }
    }

    private void sendBroadcastIntent(String status) {
        // Broadcasts an Intent to all BroadcastReceivers in this application
        Intent localIntent = new Intent(BROADCAST_ACTION).putExtra(
                STATUS_REQUEST, status);
        // Broadcasts the Intent
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

}
