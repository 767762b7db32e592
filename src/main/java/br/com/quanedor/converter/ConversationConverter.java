/*
 * Converts conversations, members and the conversation calls' parameters into JSON. Every call
 * body starts with the user's token from tokenToJSON, and most add "idConversa" through
 * retrieveUserJSON. The conversation and member objects use the keys that ConversationDAO reads
 * back, so a key changed here must also be changed there.
 */
package br.com.quanedor.converter;

import br.com.quanedor.model.User;
import br.com.quanedor.model.conversation.Conversation;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request bodies of the conversation calls, and the conversation and members handed between screens, with
 * the keys ConversationDAO reads back.
 */
public class ConversationConverter extends BaseConverter {

    /**
     * The three flags pass through boolToString, so a null flag is written as "N"; any other null
     * field drops its key.
     */
    public static JSONObject conversationToJSON(Conversation c) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", c.getId());
        json.put("nome", c.getName());
        json.put("nome_complementar", c.getAdditionalName());
        json.put("criador", c.getCreatorName());
        json.put("idCriador", c.getIdCreator());
        json.put("ativo", boolToString(c.getActive()));
        json.put("usuarioPodeInativar", boolToString(c.getCanUserInactivate()));
        json.put("usuarioPodeAprovarMensagens", boolToString(c.getCanUserApproveMessages()));
        json.put("openFotoRepresentativa", c.getUrlRepresentativePhoto());
        json.put("identificador", c.getIdMotivation());
        json.put("tipoConversa", c.getType());
        json.put("totalMensagensNaoLidas", c.getTotalMessagesUnread());
        json.put("totalMensagensAguardandoAprovacao", c.getTotalMessagesWaitingForApproval());
        json.put("dataUltimaAtividade", c.getDateLastActivity());
        json.put("dadosComplementares", c.getComplementaryDescription());
        return json;
    }

    /**
     * The members go under "possiveisParticipantes" with four keys each; an empty list gives an
     * empty array, and a null list throws NullPointerException.
     */
    public static JSONObject conversationMembersToJSON(List<User> members) throws JSONException {
        JSONArray array = new JSONArray();
        for (User user : members) {
            JSONObject item = new JSONObject();
            item.put("idParticipante", user.getId());
            item.put("nome", user.getName());
            item.put("email", user.getEmail());
            item.put("openFoto", user.getImageUrl());
            array.put(item);
        }
        JSONObject json = new JSONObject();
        json.put("possiveisParticipantes", array);
        return json;
    }

    /**
     * The body is the same shape as searchUserJSON: the token plus "nome".
     */
    public static JSONObject requestConversationStudents(User user, String studentName) throws JSONException {
        JSONObject json = tokenToJSON(user.getToken());
        json.put("nome", studentName);
        return json;
    }

    /**
     * Built on retrieveUserJSON, so the body carries the token, "idConversa" and the new name.
     */
    public static JSONObject renameConversationJSON(User user, Conversation c) throws JSONException {
        JSONObject json = retrieveUserJSON(user, c.getId());
        json.put("nome", c.getName());
        return json;
    }

    /**
     * A student conversation carries the student's id; a conversation of users carries its members' ids.
     */
    public static JSONObject createConversationJSON(User user, Conversation c) throws JSONException {
        JSONObject json = tokenToJSON(user.getToken());
        json.put("nome", c.getName());
        json.put("tipoConversa", c.getType());
        // The two checks are independent, so a conversation with both a student and members sends
        // both keys, and one with neither sends only token, name and type.
        if (c.getStudent() != null) {
            json.put("idAluno", c.getStudent().getId());
        }
        if (c.getMembers() != null) {
            JSONArray members = new JSONArray();
            for (User member : c.getMembers()) {
                // Only the member ids are sent, not the full member objects.
                members.put(member.getId());
            }
            json.put("participantes", members);
        }
        return json;
    }

    public static JSONObject searchUserJSON(User user, String memberName) throws JSONException {
        JSONObject json = tokenToJSON(user.getToken());
        json.put("nome", memberName);
        return json;
    }

    public static JSONObject retrieveUserJSON(User user, Integer idConversation) throws JSONException {
        JSONObject json = tokenToJSON(user.getToken());
        json.put("idConversa", idConversation);
        return json;
    }

    /**
     * The body is identical to the one for adding a member, so the body alone does not say whether
     * the member is removed or added.
     */
    public static JSONObject deleteUserJSON(User admin, Conversation c, User userToRemove) throws JSONException {
        return addUserJSON(admin, c, userToRemove);
    }

    public static JSONObject addUserJSON(User admin, Conversation c, User userToAdd) throws JSONException {
        JSONObject json = retrieveUserJSON(admin, c.getId());
        json.put("idParticipante", userToAdd.getId());
        return json;
    }
}
