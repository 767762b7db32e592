/*
 * Base for conversation fragments: it requires the host activity to implement
 * ConversationActionListener and holds one Conversation that subclasses share. The conversation
 * can be set directly or parsed from a JSON string. It can be read back as a JSONObject through
 * ConversationConverter.
 */
package br.com.quanedor.fragment.conversation;

import android.app.Activity;

import br.com.quanedor.converter.ConversationConverter;
import br.com.quanedor.dao.ConversationDAO;
import br.com.quanedor.fragment.BaseFragment;
import br.com.quanedor.interfaces.ConversationActionListener;
import br.com.quanedor.model.conversation.Conversation;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationBaseFragment extends BaseFragment {

    protected ConversationActionListener mConversationActionListener;
    protected Conversation mConversation;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mConversationActionListener = (ConversationActionListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with a message naming the interface, so a host activity of the wrong type
            // fails at attach time.
            throw new ClassCastException(activity.toString() + "must implement interface ConversationActionListener");
        }
    }

    public Conversation getConversation() {
        return mConversation;
    }

    public void setConversation(Conversation mConversation) {
        this.mConversation = mConversation;
    }

    /**
     * Returns null when the conversion throws any exception.
     */
    public JSONObject getConversationJSON() {
        JSONObject object = null;

        try {
            object = ConversationConverter.conversationToJSON(mConversation);
        } catch (Exception ignored) {
        }

        return object;
    }

    /**
     * On a parse error the stack trace is printed and the previous conversation is kept.
     */
    public void setConversation(String json) {
        try {
            this.mConversation = ConversationDAO.parseConversation(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
