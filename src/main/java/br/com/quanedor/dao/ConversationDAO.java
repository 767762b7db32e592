/*
 * Parses conversations, their students and their members from server JSON, and conversations from
 * local database rows. Each list parser checks the response status with isValidJSON before reading
 * its array, then maps each element in order through the matching single-item parser. The two
 * member lists share parseConversationMembersWithoutValidation and differ only in the array key
 * they read. parseLastUpdateDate reads the response's "timestamp" without a status check.
 */
package br.com.quanedor.dao;

import android.database.Cursor;

import br.com.quanedor.exception.CustomJSONException;
import br.com.quanedor.model.Student;
import br.com.quanedor.model.User;
import br.com.quanedor.model.conversation.Conversation;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationDAO extends BasicDAO {


    public static Conversation parseConversation(JSONObject json) throws JSONException {


        Conversation c = new Conversation();
        // Numeric fields default to 0 and strings to null when missing. The flags follow
        // BasicDAO's permission rules, so a missing "ativo" makes the conversation inactive.
        c.setId(getInteger(json, "id"));
        c.setName(getString(json, "nome"));
        c.setAdditionalName(getString(json, "nome_complementar"));
        c.setCreatorName(getString(json, "criador"));
        c.setIdCreator(getInteger(json, "idCriador"));
        c.setActive(getBooleanValue(json, "ativo"));
        c.setCanUserInactivate(getBooleanValue(json, "usuarioPodeInativar"));
        c.setCanUserApproveMessages(getBooleanValue(json, "usuarioPodeAprovarMensagens"));
        c.setUrlRepresentativePhoto(getString(json, "openFotoRepresentativa"));
        c.setIdMotivation(getInteger(json, "identificador"));
        c.setType(getInteger(json, "tipoConversa"));
        c.setTotalMessagesUnread(getInteger(json, "totalMensagensNaoLidas"));
        c.setTotalMessagesWaitingForApproval(getInteger(json, "totalMensagensAguardandoAprovacao"));
        c.setDateLastActivity(getString(json, "dataUltimaAtividade"));
        c.setComplementaryDescription(getString(json, "dadosComplementares"));

        return c;
    }


    public static String parseLastUpdateDate(JSONObject json) {

        String lastUpdateDateTime = null;

        // Any JSONException is swallowed, so callers get null both for a failure and for a
        // missing, empty or "null" timestamp.
        try {
            lastUpdateDateTime = getString(json, "timestamp");
        } catch (JSONException e) {
        }

        return lastUpdateDateTime;
    }

    public static List<Conversation> parseConversations(JSONObject json) throws JSONException, ParseException, CustomJSONException {
        // An error status throws the CustomJSONException built from the response before
        // "conversas" is read.
        if (!isValidJSON(json)) throw getMessageError(json);
        List<Conversation> conversations = new ArrayList<Conversation>();
        Conversation conversation;
        JSONObject item;
        JSONArray arrayData = json.getJSONArray("conversas");
        int size = arrayData.length();

        for (int i = 0; i < size; i++) {
            item = arrayData.getJSONObject(i);
            conversation = parseConversation(item);
            conversations.add(conversation);
        }

        return conversations;
    }

    public static Conversation parseConversation(Cursor c) {

        Conversation conversation = new Conversation();
        // The row id comes from "_id", and the row carries fields the JSON path never sets: the
        // last message, the selection flag and the member names.
        conversation.setId(getInt(c, "_id"));
        conversation.setName(getString(c, "nome"));
        conversation.setAdditionalName(getString(c, "nome_complementar"));
        conversation.setCreatorName(getString(c, "criador"));
        conversation.setIdCreator(getInt(c, "idCriador"));
        conversation.setActive(getBoolean(c, "ativo"));
        conversation.setCanUserInactivate(getBoolean(c, "usuarioPodeInativar"));
        conversation.setCanUserApproveMessages(getBoolean(c, "usuarioPodeAprovarMensagens"));
        conversation.setUrlRepresentativePhoto(getString(c, "openFotoRepresentativa"));
        conversation.setIdMotivation(getInt(c, "identificador"));
        conversation.setType(getInt(c, "tipoConversa"));
        conversation.setTotalMessagesUnread(getInt(c, "totalMensagensNaoLidas"));
        conversation.setTotalMessagesWaitingForApproval(getInt(c, "totalMensagensAguardandoAprovacao"));
        conversation.setDateLastActivity(getString(c, "dataUltimaAtividade"));
        conversation.setLastMessage(getString(c, "lastMessage"));
        conversation.setIsSelected(getBoolean(c, "isSelected"));
        conversation.setComplementaryDescription(getString(c, "dadosComplementares"));
        conversation.setNameMembers(getString(c, "nameMembers"));

        return conversation;
    }

    public static List<Student> parseConversationStudents(final JSONObject json) throws JSONException, CustomJSONException {
        List<Student> students = new ArrayList<>();

        if (!isValidJSON(json)) throw getMessageError(json);

        JSONArray arrayData = json.getJSONArray("alunos");

        for (int i = 0; i < arrayData.length(); i++) {
            students.add(parseConversationStudent(arrayData.getJSONObject(i)));
        }
        return students;
    }


    public static Student parseConversationStudent(final JSONObject json) throws JSONException {

        Student s = new Student();

        // Unlike the member parser, this keeps the id as a string from "idAluno", so a missing id
        // gives null, not 0.
        s.setId(getString(json, "idAluno"));
        s.setName(getString(json, "nomeCompletoAluno"));
        s.setImageUrl(getString(json, "openUrlFotoAluno"));
        s.setGender(getString(json, "sexo"));
        s.setGrade(getString(json, "serie"));
        s.setUnit(getString(json, "unidade"));

        return s;
    }

    public static User parseConversationMember(final JSONObject json) throws JSONException {

        User user = new User();

        // The participant id is read as an int and becomes 0 when it is missing or empty.
        user.setId(getInteger(json, "idParticipante"));
        user.setName(getString(json, "nome"));
        user.setEmail(getString(json, "email"));
        user.setImageUrl(getString(json, "openFoto"));

        return user;
    }

    /**
     * Reads the "possiveisParticipantes" array, while parseConversationOnlyMembers reads
     * "participantes"; both validate the status first.
     */
    public static List<User> parseConversationMembers(final JSONObject json) throws JSONException, CustomJSONException {
        if (!isValidJSON(json)) throw getMessageError(json);
        return parseConversationMembersWithoutValidation(json, "possiveisParticipantes");
    }

    public static List<User> parseConversationOnlyMembers(final JSONObject json) throws JSONException, CustomJSONException {
        if (!isValidJSON(json)) throw getMessageError(json);
        return parseConversationMembersWithoutValidation(json, "participantes");
    }

    /**
     * Skips the status check, so it can read a members array from an object that has no "status";
     * the array must exist, or getJSONArray throws JSONException.
     */
    public static List<User> parseConversationMembersWithoutValidation(final JSONObject json, final String fieldMembers) throws JSONException {

        JSONArray arrayData = json.getJSONArray(fieldMembers);
        List<User> users = new ArrayList<>();
        for (int i = 0; i < arrayData.length(); i++) {
            users.add(parseConversationMember(arrayData.getJSONObject(i)));
        }
        return users;
    }

}
