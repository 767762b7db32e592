/*
 * Ends a session on the device and optionally on the server. doLogoff() wipes eight cache groups,
 * empties the conversation and chat-message tables, and cancels pending network requests by tag;
 * the overload also sends a logoff request and forwards its status to the caller.
 */
package br.com.quanedor.services;

import android.content.Context;

import br.com.quanedor.config.Constants;
import br.com.quanedor.database.contracts.ChatMessagesContract;
import br.com.quanedor.database.contracts.ConversationContract;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.managers.VolleyManager;
import br.com.quanedor.model.User;
import br.com.quanedor.services.impl.UserServiceImpl;

import com.android.volley.Response;

public class LogoffService {

    private Context mContext;

    public LogoffService(Context context){
        mContext=context;
    }

    public void doLogoff(){
        // Each call clears a whole named cache group through the CacheManager singleton, including
        // the stored registration id and the conversation data.
        CacheManager.getInstance(mContext).clearAllData("br.com.quanedor.SHARED_PREFERENCES_USERDATA");
        CacheManager.getInstance(mContext).clearAllData("br.com.quanedor.SHARED_PREFERENCES_TYPEFOOD");
        CacheManager.getInstance(mContext).clearAllData("br.com.quanedor.SHARED_PREFERENCES_TIMELINE");
        CacheManager.getInstance(mContext).clearAllData("br.com.quanedor.SHARED_PREFERENCES_STUDENTDATA");
        CacheManager.getInstance(mContext).clearAllData("br.com.quanedor.REG_ID");
        CacheManager.getInstance(mContext).clearAllData("br.com.quanedor.SHARED_PREFERENCES_CLASS_STUDENTDATA");
        CacheManager.getInstance(mContext).clearAllData("br.com.quanedor.SHARED_PREFERENCES_POSTDATA");
        CacheManager.getInstance(mContext).clearAllData(Constants.SHARED_CONVERSATION_DATA);
        // A null selection deletes every row in both tables.
        mContext.getContentResolver().delete(ConversationContract.CONVERSATION_TABLE_CONTENTURI, null, null);
        mContext.getContentResolver().delete(ChatMessagesContract.TALK_TABLE_CONTENTURI, null, null);
        // Requests are cancelled by tag, so only requests queued under one of these nine tags are
        // dropped.
        VolleyManager.getInstance().cancelAll("REQUEST_CHAT");
        VolleyManager.getInstance().cancelAll("REQUEST_CLASS_STUDENT");
        VolleyManager.getInstance().cancelAll("REQUEST_LOGIN");
        VolleyManager.getInstance().cancelAll("REQUEST_POST_FOOD");
        VolleyManager.getInstance().cancelAll("REQUEST_PUSH");
        VolleyManager.getInstance().cancelAll("REQUEST_STUDENT");
        VolleyManager.getInstance().cancelAll("REQUEST_TIMELINE");
        VolleyManager.getInstance().cancelAll("POST_CHAT_MESSAGE");
        VolleyManager.getInstance().cancelAll("POST_DATA");
    }

    public void doLogoff(User mUser, final Response.Listener<String> result, ResponseError mResponseError){
        UserService userService = new UserServiceImpl(mContext);
        userService.requestLogoff(new Response.Listener<String>() {
            @Override
            public void onResponse(String status) {
                result.onResponse(status);
            }
        }, mResponseError, mUser);
        // Runs right after the request is queued, without waiting for the server answer, so local
        // data is cleared whether the logoff succeeds or fails; the status or error arrives later
        // on the given listeners.
        doLogoff();
    }
}
