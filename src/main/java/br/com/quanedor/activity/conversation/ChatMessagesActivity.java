/*
 * Shows one conversation's messages in a ChatMessagesFragment and lets the user open its details
 * from the toolbar. The conversation arrives as JSON and is parsed once in onCreate into
 * mConversation, which every handler then reads. configureConversationInfos sets the toolbar
 * subtitle, fetching the members when the conversation has no description. The toolbar title, the
 * subtitle and the config popup all lead to seeConversationDetails, which starts the details
 * screen with request code 5. onActivityResult takes back the edited name and redraws the toolbar.
 */
package br.com.quanedor.activity.conversation;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import br.com.quanedor.R;
import br.com.quanedor.activity.BaseActivity;
import br.com.quanedor.converter.ConversationConverter;
import br.com.quanedor.dao.ConversationDAO;
import br.com.quanedor.database.contracts.ConversationContract;
import br.com.quanedor.fragment.conversation.ChatMessagesFragment;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.model.User;
import br.com.quanedor.model.conversation.Conversation;
import br.com.quanedor.services.ConversationService;
import br.com.quanedor.services.impl.ConversationServiceImpl;

import com.android.volley.Response;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessagesActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener, View.OnClickListener{

	/**
	 * Parsed in onCreate and shared by all handlers; afterwards only its name, members and joined
	 * member names are changed.
	 */
	private Conversation mConversation;
	private User mUser;
	/**
	 * Created on first use by getConversationService and reused after that.
	 */
	private ConversationService mConversationService;
	/**
	 * Intent extra key whose value is the conversation as JSON text.
	 */
	public static final String CONVERSATION = "CONVERSATION";
	private ImageButton mConfigConversationButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_container_talk_activity);

		Bundle extras = getIntent().getExtras();

		if(extras != null){
			try {
				// The extra holds the JSON that ConversationBaseActivity.openTalkFragment writes;
				// a parse error is only printed.
				mConversation = ConversationDAO.parseConversation(new JSONObject(extras.getString(CONVERSATION)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The fragment receives only the conversation id, not the parsed object.
		ChatMessagesFragment chatMessagesFragment = ChatMessagesFragment.newInstance(mConversation.getId());
		openFragment(chatMessagesFragment, R.id.main_activity_fragment_talk_container);

		mConfigConversationButton = (ImageButton) findViewById(R.id.action_bar_config_button);
		// This activity is also the click listener for the title and subtitle, so one onClick
		// switch handles all three views.
		mConfigConversationButton.setOnClickListener(this);
		configureConversationInfos();
	}


	@Override
	public boolean onMenuItemClick(MenuItem item) {
		String conversationJSON = null;

		try {
			// The conversation is serialized before the switch so either menu item can pass it on;
			// if conversion fails, null is passed instead.
			conversationJSON = ConversationConverter.conversationToJSON(mConversation).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		switch(item.getItemId()) {
			case R.id.item_action_edit_conversation:
				// Modo de edicao
				seeConversationDetails(conversationJSON, 0);
				break;
			case R.id.item_action_see_conversation:
				// Modo somente visualizacao
				seeConversationDetails(conversationJSON, 2);
				break;
		}
		return true;
	}


	/**
	 * TYPE_MODE carries editType: 0 from the edit item and 2 from every view-only path. Request
	 * code 5 is the code onActivityResult matches.
	 */
	private void seeConversationDetails(String conversationJSON, int editType){
		Intent seeIntent = new Intent(this, CreateConversationSelectedMembersActivity.class);
		seeIntent.putExtra("CONVERSATION", conversationJSON);
		seeIntent.putExtra("TYPE_MODE", editType);

		// Envia os membros da conversa, caso ja tenham sido carregados
		if(mConversation.getMembers() != null && mConversation.getMembers().size() > 0){
			try {
				// Members go out in the same key and the same conversationMembersToJSON format
				// that CreateConversationChooseMembersActivity uses to return its selection.
				seeIntent.putExtra("RESULT_CHOOSE_USERS_CONVERSATION",
						ConversationConverter.conversationMembersToJSON(mConversation.getMembers()).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		startActivityForResult(seeIntent, 5);
	}

	@Override
	public void onClick(View v) {
		String conversationJSON = null;

		try {
			conversationJSON = ConversationConverter.conversationToJSON(mConversation).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		switch(v.getId()){
			case R.id.action_bar_config_button:
				// The chosen item reaches onMenuItemClick through the listener set below.
				PopupMenu popup = new PopupMenu(this, v);
				MenuInflater inflater = popup.getMenuInflater();
				popup.setOnMenuItemClickListener(this);

				// Somente conversas com usuarios e de grupo podem ser editadas
				if(mConversation.getType() != Conversation.USER && mConversation.getType() != Conversation.GROUP) {
					inflater.inflate(R.menu.conversation_see_menu, popup.getMenu());
				} else {
					inflater.inflate(R.menu.conversation_edit_menu, popup.getMenu());
				}
				popup.show();
			break;
			// The title and the subtitle always open view-only mode (2), whatever the conversation
			// type.
			case R.id.action_bar_custom_title:
				seeConversationDetails(conversationJSON, 2);
				break;
			case R.id.action_bar_detail_talk:
				seeConversationDetails(conversationJSON, 2);
				break;
		}
	}


	public ConversationService getConversationService(){

		if(mConversationService == null){
			mConversationService = new ConversationServiceImpl(this);
		}

		return mConversationService;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 1 with data is handled, so backing out of the details screen leaves the
		// conversation unchanged.
		if(data != null && resultCode == 1) {
			switch (requestCode) {
				case 5:
					String cJson = data.getStringExtra("RESULT_CREATE_CONVERSATION");
					try {
						Conversation c = ConversationDAO.parseConversation(new JSONObject(cJson));
						// Only the name is copied from the returned conversation; id, type,
						// members and photo stay as they were.
						mConversation.setName(c.getName());
						// Redraws the toolbar, which may fetch the members again.
						configureConversationInfos();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
		}
	}

	/**
	 * Método usado para recuperar o usuário do cache
	 */
	public User getCurrentUser(){
		// Read from the cache once, then reused for later member fetches.
		if(mUser == null){
			mUser = CacheManager.getInstance(this).retrieveUserFromCache();
		}
		return mUser;
	}

	private void saveNameMembers(){
		ContentValues cv = new ContentValues();
		cv.put("nameMembers", mConversation.getNameMembers());
		// Updates only the nameMembers column of the row whose _id equals the conversation id.
		getContentResolver().update(ConversationContract.CONVERSATION_TABLE_CONTENTURI,
				cv,
				"_id =? ",
				new String[]{Integer.toString(mConversation.getId())});
	}


	@Override
	protected Toolbar configureToolbarBackButton(String title, String imageUrl, String detailTalk) {
		Toolbar toolbar = super.configureToolbarBackButton(title, imageUrl, detailTalk);
		// Attached after the base toolbar setup so that clicks reach the action_bar_custom_title
		// and action_bar_detail_talk cases in onClick; each toolbar refresh attaches them again.
		mActionbarTitle.setOnClickListener(this);
		mActionbarDetailTitle.setOnClickListener(this);
		return toolbar;
	}

	/**
	 * When there is a complementary description, or the conversation is a student's, it becomes the subtitle.
	 * Otherwise the members are fetched and their names become the subtitle, and the toolbar is
	 * set when that fetch answers; if it fails, with the names saved before.
	 */
	public void configureConversationInfos() {
		if(TextUtils.isEmpty(mConversation.getComplementaryDescription()) && mConversation.getType() != Conversation.STUDENT){
			getConversationService().retrieveConversationMembers(getCurrentUser(), mConversation.getId(), new Response.Listener<List<User>>() {
				@Override
				public void onResponse(List<User> response) {
					// Keeping the members lets seeConversationDetails send them without another
					// fetch.
					mConversation.setMembers(response);

					// Salva o texto detalhe na conversation
					String detailTitle = "";
					// Every name but the last gets a ", " suffix, e.g. Ana and Bruno give "Ana,
					// Bruno"; an empty list gives "".
					for(int i = 0; i < response.size(); i++){
						if(i == (response.size() -1)){
							detailTitle += response.get(i).getName();
						} else {
							detailTitle = detailTitle + response.get(i).getName() + ", ";
						}
					}
					mConversation.setNameMembers(detailTitle);

					// Salva a lista de nomes de membros na base
					saveNameMembers();
                    // The joined names become the subtitle, and the members are already saved in
                    // the table.
                    configureToolbarBackButton(mConversation.getName(), mConversation.getUrlRepresentativePhoto(),detailTitle);
				}
			}, new ResponseError() {
				@Override
				public void onExceptionResponse(Exception ex) {
					// Without the members the toolbar keeps the names saved before.
					configureToolbarBackButton(mConversation.getName(), mConversation.getUrlRepresentativePhoto(), mConversation.getNameMembers());
					showErrorMessage(ex);
				}
			});
		} else {
			configureToolbarBackButton(mConversation.getName(), mConversation.getUrlRepresentativePhoto(), mConversation.getComplementaryDescription());
		}
	}

}
