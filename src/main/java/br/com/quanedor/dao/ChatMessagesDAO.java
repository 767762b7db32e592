/*
 * Builds ChatMessage objects from a server response or from a local database row. parseTalks
 * checks the response status, then maps each entry of the "mensagens" array through the JSON
 * parseTalk, keeping their order. The Cursor parseTalk reads stored columns instead: it takes the
 * id from "_id" and adds the unread count, while the send date is read only from JSON.
 */
package br.com.quanedor.dao;

import android.database.Cursor;

import br.com.quanedor.exception.CustomJSONException;
import br.com.quanedor.model.conversation.ChatMessage;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessagesDAO extends BasicDAO {


    public static ChatMessage parseTalk(JSONObject json) throws JSONException {
        ChatMessage entry = new ChatMessage();

        // Missing numeric fields become 0 and missing strings null. The two flags follow
        // BasicDAO's permission rules, so any value other than an empty one, "N", "FALSE" or "0"
        // is true.
        entry.setMessage(getString(json, "corpo"));
        entry.setSendByTrustedUser(getBooleanValue(json, "enviadaPeloUsuarioAutenticado"));
        entry.setIdConversation(getInteger(json, "idConversa"));
        entry.setId(getInteger(json, "idMensagem"));
        entry.setIdSender(getInteger(json, "idUsuarioRemetente"));
        entry.setSenderName(getString(json, "nomeRemetente"));
        entry.setSenderUrlAvatar(getString(json, "openUrlFoto"));
        entry.setStatus(getInteger(json, "status"));
        entry.setMessageStatus(getString(json, "statusMensagemString"));
        entry.setIsSystemMessage(getBooleanValue(json, "mensagemSistema"));
        entry.setDate(getString(json, "data"));
        entry.setDateSend(getString(json, "dataEnvio"));
        return entry;
    }


    public static List<ChatMessage> parseTalks(JSONObject json) throws JSONException, ParseException, CustomJSONException {

        // The status check comes first: an error response throws before "mensagens" is read, and a
        // valid response without that array throws JSONException.
        if (!isValidJSON(json)) throw getMessageError(json);
        List<ChatMessage> entries = new ArrayList<ChatMessage>();

        JSONArray arrayData = json.getJSONArray("mensagens");
        int size = arrayData.length();

        for (int i = 0; i < size; i++) {
            entries.add(parseTalk(arrayData.getJSONObject(i)));
        }

        return entries;
    }

    public static ChatMessage parseTalk(Cursor c) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setMessage(getString(c, "corpo"));
        chatMessage.setDate(getString(c, "data"));
        chatMessage.setSendByTrustedUser(getBoolean(c, "enviadaPeloUsuarioAutenticado"));
        chatMessage.setIdConversation(getInt(c, "idConversa"));
        chatMessage.setId(getInt(c, "_id"));
        chatMessage.setIdSender(getInt(c, "idUsuarioRemetente"));
        chatMessage.setSenderName(getString(c, "nomeRemetente"));
        chatMessage.setSenderUrlAvatar(getString(c, "openUrlFoto"));
        chatMessage.setStatus(getInt(c, "status"));
        chatMessage.setMessageStatus(getString(c, "statusMensagemString"));
        chatMessage.setIsSystemMessage(getBoolean(c, "mensagemSistema"));
        chatMessage.setUnreadMessages(getInt(c, "naoLidas"));

        return chatMessage;
    }
}
