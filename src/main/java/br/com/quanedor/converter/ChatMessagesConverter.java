/*
 * Builds the JSON bodies for reading and sending a conversation's messages; both start from the
 * same base of token and conversation id.
 */
package br.com.quanedor.converter;

import br.com.quanedor.model.conversation.ChatMessagesRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request bodies of reading and sending the messages of a conversation.
 */
public class ChatMessagesConverter extends BaseConverter {

    /**
     * Paging 0 asks for the latest messages, 1 for those after the timestamp, 2 for those before it.
     */
    public static JSONObject getRequestTalksJSON(ChatMessagesRequest request) throws JSONException {
        JSONObject json = conversationJSON(request);
        json.put("tipoPaginacao", request.getPagingType());
        // JSONObject.put with a null value removes the key, so a null timestamp or length is
        // simply absent from the body.
        json.put("timestamp", request.getTimestamp());
        json.put("quantidade", request.getLength());
        json.put("recuperarMensagensAguardandoAprovacao", request.getMustRetrieveMessagesWaitingForApproval());
        return json;
    }

    /**
     * Sending needs only the base and the text; no paging or timestamp keys are added.
     */
    public static JSONObject getSendTalkJSON(ChatMessagesRequest request) throws JSONException {
        JSONObject json = conversationJSON(request);
        json.put("mensagem", request.getMessage());
        return json;
    }

    /**
     * Shared by both bodies, so the token and "idConversa" are always written the same way.
     */
    private static JSONObject conversationJSON(ChatMessagesRequest request) throws JSONException {
        JSONObject json = tokenToJSON(request.getToken());
        json.put("idConversa", request.getIdConversation());
        return json;
    }
}
