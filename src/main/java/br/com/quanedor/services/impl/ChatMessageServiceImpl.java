/*
 * Sends chat-message requests to the server and stores what comes back. Both public request
 * methods either fetch messages or send one. Each builds its JSON body with ChatMessagesConverter
 * and passes it to one shared private sender, so success and error handling are common to both. On
 * success, the reply is parsed into ChatMessage objects. A non-empty list is bulk-inserted into
 * the local talk table through the content resolver, then sorted, then handed to the caller.
 * Failures from building, parsing or the network all go to the ResponseError callback.
 */
package br.com.quanedor.services.impl;

import android.content.ContentValues;
import android.content.Context;

import br.com.quanedor.converter.ChatMessagesConverter;
import br.com.quanedor.dao.ChatMessagesDAO;
import br.com.quanedor.database.contracts.ChatMessagesContract;
import br.com.quanedor.exception.CustomJSONException;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.managers.VolleyManager;
import br.com.quanedor.model.conversation.ChatMessage;
import br.com.quanedor.model.conversation.ChatMessagesRequest;
import br.com.quanedor.services.ChatMessageService;
import br.com.quanedor.utils.Utils;
import br.com.quanedor.utils.components.CustomJsonObjectRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageServiceImpl implements ChatMessageService {
    private Context mContext = null;

    public ChatMessageServiceImpl(Context context) {
        this.mContext = context;
    }

    /**
     * The broad catch sends any exception thrown while building the body or queueing the request
     * to responseError instead of to the caller.
     */
    public void retriveTalks(ChatMessagesRequest chatMessagesRequest, final Response.Listener<List<ChatMessage>> result, final ResponseError responseError) {
        try {
            String url =  "/api/conversa/recuperar-mensagens/v1";
            JSONObject json = ChatMessagesConverter.getRequestTalksJSON(chatMessagesRequest);
            sendGenericTalkRequest(json, url, result, responseError);
        } catch(Exception e) {
            responseError.onExceptionResponse(e);
        }
    }

    public void sendTalk(ChatMessagesRequest chatMessagesRequest, final Response.Listener<List<ChatMessage>> result, final ResponseError responseError){
        try {
            String url = "/api/conversa/enviar-mensagem/v1";
            JSONObject json = ChatMessagesConverter.getSendTalkJSON(chatMessagesRequest);
            sendGenericTalkRequest(json, url, result, responseError);
        } catch(JSONException e) {
            responseError .onExceptionResponse(e);
        }
    }

    /**
     * The relative url is used twice: Utils.concatenateUrl turns it into the full address, and the
     * same string becomes the queue tag, which is what cancelAll matches against.
     */
    private void sendGenericTalkRequest(JSONObject json, String url, Response.Listener<List<ChatMessage>> result, final ResponseError responseError){
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, Utils.concatenateUrl(url,mContext), json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    List<ChatMessage> chatMessages = ChatMessagesDAO.parseTalks(response);
                    // A null or empty parse result skips the insert and the sort but is still
                    // passed to result, so the listener must accept both.
                    if(chatMessages!=null && chatMessages.size() > 0){
                        ContentValues[] values = ChatMessagesContract.talksToContentValue(chatMessages);
                        // The rows are written before the sort, so the table gets them in server
                        // order; Collections.sort then uses ChatMessage's own Comparable ordering
                        // for the list given to the caller.
                        mContext.getContentResolver().bulkInsert(ChatMessagesContract.TALK_TABLE_CONTENTURI, values);
                        Collections.sort(chatMessages);
                    }
                    result.onResponse(chatMessages);
                } catch (JSONException e) {
                    responseError.onExceptionResponse(e);
                } catch (ParseException e) {
                    responseError.onExceptionResponse(e);
                } catch (CustomJSONException e) {
                    responseError.onExceptionResponse(e);
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                responseError.onExceptionResponse(error);
            }
        });

        VolleyManager.getInstance().addToRequestQueue(request, url);
    }

    /**
     * Only requests tagged with the fetch path are cancelled; send requests queued under the send
     * path keep running.
     */
    public void cancelAll(){
        VolleyManager.getInstance().cancelAll("/api/conversa/recuperar-mensagens/v1");
    }
}
