/*
 * Maps conversations to rows of a conversation table served under its own content authority. The
 * constants give the URI, the column names, the create and drop statements, two sort orders, a
 * projection and a single-column sum of unread counts. conversationToContentValue converts one
 * Conversation and tags the row with the user email passed in, and conversationsToContentValue
 * applies it to a list with the same email for every row. The one-argument overloads pass an empty
 * string as that email.
 */
package br.com.quanedor.database.contracts;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import br.com.quanedor.model.conversation.Conversation;

import java.util.List;

public class ConversationContract extends BaseContract {

    public static final String AUTHORITIES = "br.com.quanedor.conversationprovider";

    public static final Uri CONTENT_URI = Uri.parse(SCHEME + "://" + AUTHORITIES);
    public static final String CONVERSATION_TABLE_NAME = "conversas";
    public static final Uri CONVERSATION_TABLE_CONTENTURI = Uri.withAppendedPath(CONTENT_URI, CONVERSATION_TABLE_NAME);

    public static final String CONVERSATION_FIELD_ID = "id";
    public static final String CONVERSATION_FIELD_NAME = "nome";
    public static final String CONVERSATION_FIELD_ADDITIONAL_NAME = "nome_complementar";
    public static final String CONVERSATION_FIELD_CREATOR = "criador";
    public static final String CONVERSATION_FIELD_ID_CREATOR = "idCriador";
    public static final String CONVERSATION_FIELD_ACTIVE = "ativo";
    public static final String CONVERSATION_FIELD_CAN_USER_INACTIVATED = "usuarioPodeInativar";
    public static final String CONVERSATION_FIELD_CAN_USER_APPROVE_MESSAGES = "usuarioPodeAprovarMensagens";
    public static final String CONVERSATION_FIELD_URL_PHOTO = "openFotoRepresentativa";
    public static final String CONVERSATION_FIELD_ID_MOTIVATION = "identificador";
    public static final String CONVERSATION_FIELD_TYPE = "tipoConversa";
    public static final String CONVERSATION_FIELD_TOTAL_UNREAD_MESSAGES = "totalMensagensNaoLidas";
    public static final String CONVERSATION_FIELD_TOTAL_MESSAGES_WAITING_FOR_APPROVAL = "totalMensagensAguardandoAprovacao";
    public static final String CONVERSATION_FIELD_DATE_LAST_ACTIVITY = "dataUltimaAtividade";
    public static final String CONVERSATION_FIELD_LAST_MESSAGE = "lastMessage";
    public static final String CONVERSATION_FIELD_IS_SELECTED = "isSelected";
    public static final String CONVERSATION_FIELD_COMPLEMENTARY_DESCRIPTION = "dadosComplementares";
    public static final String CONVERSATION_FIELD_NAME_MEMBERS = "nameMembers";

    /**
     * The ativo, usuarioPodeInativar and usuarioPodeAprovarMensagens columns are declared text,
     * while counters, ids and isSelected are integer; _id is declared integer primary key, so in
     * SQLite it is the row id, and a second insert with the same conversation id conflicts.
     */
    public static final String DATABASE_CREATE =  "create table " + CONVERSATION_TABLE_NAME + "(" +
            _ID + " integer primary key, " +
            EMAIL_USER + " text, " +
            CONVERSATION_FIELD_NAME + " text, " +
            CONVERSATION_FIELD_ADDITIONAL_NAME + " text, " +
            CONVERSATION_FIELD_CREATOR + " text, " +
            CONVERSATION_FIELD_ID_CREATOR + " integer, " +
            CONVERSATION_FIELD_ACTIVE + " text, " +
            CONVERSATION_FIELD_CAN_USER_INACTIVATED + " text, " +
            CONVERSATION_FIELD_CAN_USER_APPROVE_MESSAGES + " text, " +
            CONVERSATION_FIELD_URL_PHOTO + " text, " +
            CONVERSATION_FIELD_ID_MOTIVATION + " integer, " +
            CONVERSATION_FIELD_TYPE + " integer, " +
            CONVERSATION_FIELD_TOTAL_UNREAD_MESSAGES + " integer, " +
            CONVERSATION_FIELD_TOTAL_MESSAGES_WAITING_FOR_APPROVAL + " integer, " +
            CONVERSATION_FIELD_DATE_LAST_ACTIVITY + " text, " +
            CONVERSATION_FIELD_LAST_MESSAGE + " text, " +
            CONVERSATION_FIELD_IS_SELECTED  + " integer, " +
            CONVERSATION_FIELD_COMPLEMENTARY_DESCRIPTION + " text, " +
            CONVERSATION_FIELD_NAME_MEMBERS + " text " +
            ");";

    public static final String DROP_TABLES = "DROP TABLE IF EXISTS " + CONVERSATION_TABLE_NAME;

    /**
     * Newest activity comes first; DATETIME() returns NULL for text it cannot parse, and such rows
     * sort after the dated ones in descending order.
     */
    public static String sOrderByClause = "DATETIME(" + CONVERSATION_FIELD_DATE_LAST_ACTIVITY + ") DESC";

    /**
     * Orders by isSelected descending first, so rows with a higher selection value come before the
     * others, and only then by most recent activity within each group.
     */
    public static String sOrderByClausePerSelection = CONVERSATION_FIELD_IS_SELECTED + " DESC, DATETIME(" + CONVERSATION_FIELD_DATE_LAST_ACTIVITY + ") DESC";

    /**
     * Projection that sums the unread counter over every row the query's selection matches and
     * gives one row with one column; SQLite's SUM yields NULL when no row matches.
     */
    public static String[] sSelectTotal = { " SUM (" + CONVERSATION_FIELD_TOTAL_UNREAD_MESSAGES + ")"};

    /**
     * Omits the email column, so cursors built with this projection cannot read which user a row
     * belongs to.
     */
    public static String[] sProjection = {
            _ID,
            CONVERSATION_FIELD_NAME,
            CONVERSATION_FIELD_ADDITIONAL_NAME,
            CONVERSATION_FIELD_CREATOR,
            CONVERSATION_FIELD_ID_CREATOR,
            CONVERSATION_FIELD_ACTIVE,
            CONVERSATION_FIELD_CAN_USER_INACTIVATED,
            CONVERSATION_FIELD_CAN_USER_APPROVE_MESSAGES,
            CONVERSATION_FIELD_URL_PHOTO,
            CONVERSATION_FIELD_ID_MOTIVATION,
            CONVERSATION_FIELD_TYPE,
            CONVERSATION_FIELD_TOTAL_UNREAD_MESSAGES,
            CONVERSATION_FIELD_TOTAL_MESSAGES_WAITING_FOR_APPROVAL,
            CONVERSATION_FIELD_DATE_LAST_ACTIVITY,
            CONVERSATION_FIELD_LAST_MESSAGE,
            CONVERSATION_FIELD_IS_SELECTED,
            CONVERSATION_FIELD_COMPLEMENTARY_DESCRIPTION,
            CONVERSATION_FIELD_NAME_MEMBERS
    };

    public static ContentValues conversationToContentValue(Conversation conversation) {
        // Delegates with an empty email, so rows written this way carry an empty string rather
        // than a user's email.
        return conversationToContentValue(conversation, "");
    }

    /**
     * Copies the core fields plus the given email; last message, selection flag and member names
     * are never set here, so an insert leaves them at the column default while an update keeps
     * what the row already holds.
     */
    public static ContentValues conversationToContentValue(Conversation conversation, String emailUser) {

        ContentValues values = new ContentValues();

        values.put(_ID, conversation.getId());
        values.put(CONVERSATION_FIELD_NAME, conversation.getName());
        values.put(CONVERSATION_FIELD_ADDITIONAL_NAME, conversation.getAdditionalName());
        values.put(CONVERSATION_FIELD_CREATOR, conversation.getCreatorName());
        values.put(CONVERSATION_FIELD_ID_CREATOR, conversation.getIdCreator());
        values.put(CONVERSATION_FIELD_ACTIVE, conversation.getActive());
        values.put(CONVERSATION_FIELD_CAN_USER_INACTIVATED, conversation.getCanUserInactivate());
        values.put(CONVERSATION_FIELD_CAN_USER_APPROVE_MESSAGES, conversation.getCanUserApproveMessages());
        values.put(CONVERSATION_FIELD_ID_MOTIVATION, conversation.getIdMotivation());
        values.put(CONVERSATION_FIELD_TYPE, conversation.getType());
        values.put(CONVERSATION_FIELD_TOTAL_UNREAD_MESSAGES, conversation.getTotalMessagesUnread());
        values.put(CONVERSATION_FIELD_TOTAL_MESSAGES_WAITING_FOR_APPROVAL, conversation.getTotalMessagesWaitingForApproval());
        values.put(EMAIL_USER, emailUser);
        values.put(CONVERSATION_FIELD_COMPLEMENTARY_DESCRIPTION, conversation.getComplementaryDescription());

        // The photo URL is written only when it is non-empty, so a conversation without one does
        // not overwrite a URL already stored when these values are used in an update.
        if(!TextUtils.isEmpty(conversation.getUrlRepresentativePhoto())) {
            values.put(CONVERSATION_FIELD_URL_PHOTO, conversation.getUrlRepresentativePhoto());
        }

        // An exception from getDateLastActivity is printed and swallowed, and the values are
        // returned without the date column.
        try {
            String dateLastActivity = conversation.getDateLastActivity();

            // Same rule as the photo: an empty or null date leaves the stored last-activity date
            // untouched on update.
            if(!TextUtils.isEmpty(dateLastActivity)) {
                values.put(CONVERSATION_FIELD_DATE_LAST_ACTIVITY, dateLastActivity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }




        return values;
    }

    public static ContentValues[] conversationsToContentValue(List<Conversation> conversations) {
        return conversationsToContentValue(conversations, "");
    }

    /**
     * Produces one ContentValues per conversation in list order, all tagged with the same email;
     * an empty list yields an empty array.
     */
    public static ContentValues[] conversationsToContentValue(List<Conversation> conversations, String emailUser) {

        ContentValues[] cv = new ContentValues[conversations.size()];

        for(int i = 0; i < cv.length; i++) {
            cv[i] = conversationToContentValue(conversations.get(i), emailUser);
        }

        return cv;
    }
}
