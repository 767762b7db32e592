/*
 * Shared base for the conversation screens. It opens a chat by passing the conversation as JSON to
 * ChatMessagesActivity and starts ConversationIntentService to request conversations. Three
 * listener methods are left empty here. It also holds a parsed conversation and the cached current
 * user.
 */
package br.com.quanedor.activity.conversation;

import android.content.Intent;

import br.com.quanedor.activity.BaseActivity;
import br.com.quanedor.converter.ConversationConverter;
import br.com.quanedor.dao.ConversationDAO;
import br.com.quanedor.interfaces.ConversationActionListener;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.model.User;
import br.com.quanedor.model.conversation.Conversation;
import br.com.quanedor.services.intents.ConversationIntentService;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationBaseActivity extends BaseActivity implements ConversationActionListener {

	protected Conversation mConversation;
	private User mUser;


	@Override
	public void openAddConversation(int fragmentToShow) {

	}

	@Override
	public void onAfterCreateConversation(Conversation c) {

	}

	@Override
	public void openEditConversation(Conversation conversation, boolean isReadOnly) {

	}

	@Override
	public void openTalkFragment(Conversation conversation) {
		Intent i = new Intent(this, ChatMessagesActivity.class);
		try {
			// Serialized with ConversationConverter so that ChatMessagesActivity can parse it back
			// under the same key; if conversion fails, the exception is printed and no chat opens.
			i.putExtra(ChatMessagesActivity.CONVERSATION, ConversationConverter.conversationToJSON(conversation).toString());
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void requestConversations() {
		Intent request = new Intent(this, ConversationIntentService.class);
		startService(request);
	}

	protected void setConversation(String json){
		try {
			// On bad JSON the error is printed and mConversation keeps its previous value.
			mConversation = ConversationDAO.parseConversation(new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Método usado para recuperar o usuário do cache
	 */
	public User getCurrentUser(){
		// Loaded from CacheManager on the first call only.
		if(mUser == null){
			mUser = CacheManager.getInstance(this).retrieveUserFromCache();
		}
		return mUser;
	}

}
