package br.com.quanedor.services;

import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.model.Student;
import br.com.quanedor.model.User;
import br.com.quanedor.model.conversation.Conversation;

import com.android.volley.Response;

import java.util.List;

/**
 * Every call takes the acting User first. Member add and remove pass the admin making the change
 * apart from the affected user. Create and rename answer with a Conversation list, member calls
 * with a User list, and the timestamp pair works synchronously on a String.
 */
public interface ConversationService {

    /**
     * Retrieve created conversations of user associated with principal class
     */
    void retrieveConversations(User user, Response.Listener<List<Conversation>> successListener, ResponseError errorListener);

    /**
     * Retrieve members of given conversation
     */
    void retrieveConversationMembers(User user, Integer idConversation, Response.Listener<List<User>> successListener, ResponseError errorListener);

    /**
     * Search users by the given terms that can be added to an existing conversation
     */
    void searchConversationMembers(User user, String search, Response.Listener<List<User>> successListener, ResponseError errorListener);

    /**
     * Add user as member of the given conversation
     */
    void addConversationMember(User admin, Conversation conversation, User user, Response.Listener<List<User>> successListener, ResponseError errorListener);

    /**
     * Search students by the given terms that can be added to a new conversation
     */
    void searchConversationStudents(User user, String search, Response.Listener<List<Student>> successListener, ResponseError errorListener);

    /**
     * Create a new conversation
     */
    void createConversation(User user, Conversation conversation, Response.Listener<List<Conversation>> successListener, ResponseError errorListener);

    /**
     * Rename a existing conversation
     */
    void renameConversation(User user, Conversation conversation, Response.Listener<List<Conversation>> successListener, ResponseError errorListener);

    /**
     * Remove user as member of the given conversation
     */
    void removeConversationMember(User admin, Conversation conversation, User user, Response.Listener<List<User>> successListener, ResponseError errorListener);

    /**
     * Retrieve timestamp conversation
     */
    String retrieveTimestampConversation();

    /**
     * Save new timestamp conversation
     */
    void saveTimestampConversation(String timestamp);

    /**
     * Cancels all of this service's requests; the three below cancel narrower groups only.
     */
    void cancelAll();

    void cancelCreateConversation();

    void cancelMemberRequest();

    void cancelMemberSearch();

}
