/*
 * Maps chat messages to rows of a messages table served under its own content authority. The
 * constants give the content URI, the column names, the create and drop statements, and the
 * default sort order and projection that queries share. talkToContentValue turns one ChatMessage
 * into ContentValues keyed by these columns, and talksToContentValue applies it to a whole list
 * for bulk inserts. The schema also declares a foreign key from the conversation id column to the
 * conversation table's _id column.
 */
package br.com.quanedor.database.contracts;

import android.content.ContentValues;
import android.net.Uri;

import br.com.quanedor.model.conversation.ChatMessage;

import java.util.List;

public class ChatMessagesContract extends BaseContract {

    public static final String AUTHORITIES = "br.com.quanedor.talkprovider";

    public static final Uri CONTENT_URI = Uri.parse(SCHEME + "://" + AUTHORITIES);
    public static final String TALK_TABLE_NAME = "mensagens";
    public static final Uri TALK_TABLE_CONTENTURI = Uri.withAppendedPath(CONTENT_URI, TALK_TABLE_NAME);

    public static final String TALK_FIELD_ID = "idMensagem";
    public static final String TALK_FIELD_CONVERSATION_ID = "idConversa";
    public static final String TALK_FIELD_SENDER_ID = "idUsuarioRemetente";
    public static final String TALK_FIELD_STATUS = "status";
    public static final String TALK_FIELD_MESSAGE_STATUS = "statusMensagemString";
    public static final String TALK_FIELD_SENDER_NAME = "nomeRemetente";
    public static final String TALK_FIELD_MESSAGE = "corpo";
    public static final String TALK_FIELD_DATE = "data";
    public static final String TALK_FIELD_SEND_DATE = "dataEnvio";
    public static final String TALK_FIELD_SEND_TRUSTED_USER = "enviadaPeloUsuarioAutenticado";
    public static final String TALK_FIELD_URL_IMAGE = "openUrlFoto";
    public static final String TALK_FIELD_IS_SYSTEM_MESSAGE = "mensagemSistema";
    public static final String TALK_FIELD_UNREAD = "naoLidas";

    /**
     * Column names here must match the constants used by the projection and by talkToContentValue;
     * a column that is listed in the projection but missing here makes queries fail.
     */
    public static String DATABASE_CREATE =  "CREATE TABLE " + TALK_TABLE_NAME + " ( " +
            _ID + " integer PRIMARY KEY, " +
            EMAIL_USER + " text, " +
            "mensagens text, " +
            TALK_FIELD_MESSAGE + " text, " +
            TALK_FIELD_DATE + " text, " +
            TALK_FIELD_SEND_DATE + " text, " +
            TALK_FIELD_SEND_TRUSTED_USER + " integer, " +
            TALK_FIELD_CONVERSATION_ID + " integer, " +
            TALK_FIELD_SENDER_ID + " integer, " +
            TALK_FIELD_SENDER_NAME + " text, " +
            TALK_FIELD_URL_IMAGE + " text, " +
            TALK_FIELD_STATUS + " integer, " +
            TALK_FIELD_MESSAGE_STATUS + " text, " +
            TALK_FIELD_IS_SYSTEM_MESSAGE + " integer, " +
            TALK_FIELD_UNREAD + " integer, " +

            " FOREIGN KEY( " + TALK_FIELD_CONVERSATION_ID + " ) REFERENCES " + ConversationContract.CONVERSATION_TABLE_NAME + "( " + _ID + " ) " +

            " ); ";

    public static String DROP_TABLE = "DROP TABLE IF EXISTS " + TALK_TABLE_NAME;

    /**
     * datetime() parses the stored text date, so a row whose date SQLite cannot parse gets NULL
     * and sorts ahead of the dated rows in ascending order.
     */
    public static String sOrderByClause = "datetime(" + TALK_FIELD_DATE + ") ASC";

    public static String[] sProjection = {
            _ID,
            TALK_FIELD_MESSAGE,
            TALK_FIELD_DATE,
            TALK_FIELD_SEND_DATE,
            TALK_FIELD_SEND_TRUSTED_USER,
            TALK_FIELD_CONVERSATION_ID,
            TALK_FIELD_SENDER_ID,
            TALK_FIELD_SENDER_NAME,
            TALK_FIELD_URL_IMAGE,
            TALK_FIELD_STATUS,
            TALK_FIELD_MESSAGE_STATUS,
            TALK_FIELD_IS_SYSTEM_MESSAGE,
            TALK_FIELD_UNREAD };

    /**
     * Copies twelve fields and stores the message id as _id; the email, unread and literal
     * mensagens columns are not set, so an insert leaves them at the column default.
     */
    public static ContentValues talkToContentValue(ChatMessage chatMessage) {

        ContentValues values = new ContentValues();

        values.put(_ID, chatMessage.getId());
        values.put(TALK_FIELD_MESSAGE, chatMessage.getMessage());
        values.put(TALK_FIELD_SEND_TRUSTED_USER,  chatMessage.getSendByTrustedUser());
        values.put(TALK_FIELD_CONVERSATION_ID, chatMessage.getIdConversation());
        values.put(TALK_FIELD_SENDER_ID, chatMessage.getIdSender());
        values.put(TALK_FIELD_SENDER_NAME, chatMessage.getSenderName());
        values.put(TALK_FIELD_URL_IMAGE, chatMessage.getSenderUrlAvatar());
        values.put(TALK_FIELD_STATUS, chatMessage.getStatus());
        values.put(TALK_FIELD_MESSAGE_STATUS, chatMessage.getMessageStatus());
        values.put(TALK_FIELD_IS_SYSTEM_MESSAGE, chatMessage.getIsSystemMessage());
        values.put(TALK_FIELD_DATE, chatMessage.getDate());
        values.put(TALK_FIELD_SEND_DATE, chatMessage.getDateSend());

        return values;
    }

    /**
     * Builds one ContentValues per message in list order, so index i of the result matches index i
     * of the input; an empty list yields an empty array.
     */
    public static ContentValues[] talksToContentValue(List<ChatMessage> chatMessages) {

        ContentValues[] cv = new ContentValues[chatMessages.size()];

        for(int i = 0; i < cv.length; i++) {
            cv[i] = talkToContentValue(chatMessages.get(i));
        }

        return cv;
    }
}
