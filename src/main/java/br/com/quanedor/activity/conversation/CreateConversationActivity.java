package br.com.quanedor.activity.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import br.com.quanedor.R;
import br.com.quanedor.converter.ConversationConverter;
import br.com.quanedor.fragment.conversation.CreateConversationChooseMembersFragment;
import br.com.quanedor.fragment.conversation.CreateConversationFragment;
import br.com.quanedor.fragment.conversation.CreateConversationSelectedMembersFragment;
import br.com.quanedor.fragment.conversation.CreateConversationSetTitleFragment;
import br.com.quanedor.fragment.conversation.SelectStudentToConversationFragment;
import br.com.quanedor.model.conversation.Conversation;
import br.com.quanedor.utils.Utils;

/**
 * Multi-step conversation creation. On tablets each step is a fragment pushed into
 * main_fragment_container next to the first fragment. On phones each step is a separate activity
 * started for a result.
 */
public class CreateConversationActivity extends ConversationBaseActivity implements View.OnClickListener,
		FragmentManager.OnBackStackChangedListener, CreateConversationSetTitleFragment.TitleChangeListener,
		CreateConversationSelectedMembersFragment.MembersChangeListener {

	public static final String CONVERSATION_TITLE = "CONVERSATION_TITLE";

	private static final String TAG_FRAG_CREATE_CONVERSATION = "TAG_FRAG_CREATE_CONVERSATION"; // Tag para identificar o fragment usado para criar conversação
	private static final String TAG_FRAG_TITLE = "TAG_FRAG_TITLE"; // Tag para identificar o fragment que sera usado para criar o nome da conversação
	private static final String TAG_FRAG_CHOOSE_MEMBERS = "TAG_FRAG_CHOOSE_MEMBERS"; // Tag para identificar o fragment que sera usado para para escolher pessoas
	private static final String TAG_FRAG_SELECTED_MEMBERS = "TAG_FRAG_SELECTED_MEMBERS"; // Tag para identificar o fragment que mostra pessoas escolhidas
	private static final String TAG_FRAG_CHOOSE_STUDENTS = "TAG_FRAG_CHOOSE_STUDENTS"; // Tag para identificar o fragment usado para escolher alunos

	private CreateConversationFragment mCreateConversationFragment;
	private CreateConversationSetTitleFragment mCreateConversationSetTitleFragment;
	private CreateConversationChooseMembersFragment mChooseMembersFragment;
	private CreateConversationSelectedMembersFragment mCreateConversationSelectedMembersFragment;
	private SelectStudentToConversationFragment mSelectStudentToConversationFragment;

	private Button mOk;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Utils.isTablet(this)) {
			// Carrega o layout para tablet
			setContentView(R.layout.fragment_container_landscape_create_conversation);

			// Carrega o primeiro fragment do Create Talk
			mCreateConversationFragment = CreateConversationFragment.newInstance();
			pushFragment(mCreateConversationFragment, TAG_FRAG_CREATE_CONVERSATION, R.id.left_fragment_container);
		} else {
			// Se for celular abre a activity normal
			setContentView(R.layout.fragment_container_activity);

			// Carrega o primeiro fragment do Create Talk
			mCreateConversationFragment = CreateConversationFragment.newInstance();
			pushFragment(mCreateConversationFragment, TAG_FRAG_CREATE_CONVERSATION, R.id.main_activity_fragment_container);
		}

		mOk = (Button) findViewById(R.id.action_bar_done_conversation);
		mOk.setOnClickListener(this);

		configureToolbarBackButton(getResources().getString(R.string.create_conversation_title));

		// Listener para identificar fragments abertos.
		getSupportFragmentManager().addOnBackStackChangedListener(this);
	}


	/**
	 * Método usado para abrir o fragmento de add, para conversações.
	 */
	@Override
	public void openAddConversation(int fragmentToShow) {
		// 0 opens the title step, 2 the member chooser and 3 the student chooser. Any other value
		// does nothing.
		switch (fragmentToShow) {
			case 0:
				openConversationSetTitle();
				break;
			case 2:
				openConversationChooseMembersActivity();
				break;
			case 3:
				openSelectStudentToConversation();
				break;
		}
	}


	@Override
	public void openEditConversation(Conversation conversation, boolean isReadOnly) {

	}


	public void openSelectStudentToConversation(){
		if (Utils.isTablet(this)) {
			// Remove qualquer fragmento que esteja entre o recebido pela tela e o fragmento principal.
			getSupportFragmentManager().popBackStackImmediate(0, 0);

			// Cria a fragment e carrega na tela.
			mSelectStudentToConversationFragment = SelectStudentToConversationFragment.newInstance();
			pushFragment(mSelectStudentToConversationFragment, TAG_FRAG_CHOOSE_STUDENTS, R.id.main_fragment_container);

			configureToolbarBackButton(getResources().getString(R.string.title_activity_select_student_to_conversation));
		} else {
			// Se for celular abre a activity normal
			Intent i = new Intent(this, SelectStudentToConversationActivity.class);
			// Uses request code 5, the same as the title step, so both results reach the same
			// branch in onActivityResult.
			startActivityForResult(i, 5);
		}
	}

	/**
	 * Método usado para abrir o fragmento para escolher o titulo da conversação.
	 */
	public void openConversationSetTitle() {
		if (Utils.isTablet(this)) {

			// Remove qualquer fragmento que esteja entre o recebido pela tela e o fragmento principal.
			getSupportFragmentManager().popBackStackImmediate(0, 0);

			// Cria a fragment e carrega na tela.
			mCreateConversationSetTitleFragment = CreateConversationSetTitleFragment.newInstance(null, false);
			pushFragment(mCreateConversationSetTitleFragment, TAG_FRAG_TITLE, R.id.main_fragment_container);

			configureToolbarBackButton(getResources().getString(R.string.create_conversation_set_title));
		} else {
			// Se for celular abre a activity normal
			Intent i = new Intent(this, CreateConversationSetTitleActivity.class);
			startActivityForResult(i, 5);
		}
	}

	@Override
	public void onClick(View v) {
		// What OK does depends on the fragment on top. The title step moves on to selected
		// members, the chooser adds its users and goes back, and selected members saves.
		if (v.getId() == R.id.action_bar_done_conversation) {
			if (isFragmentOpened(TAG_FRAG_TITLE)) {
				// Adiciona o fragment com os membros selecionados da conversação
				mCreateConversationSelectedMembersFragment = CreateConversationSelectedMembersFragment.newInstance(
						mCreateConversationSetTitleFragment.getConversation(),
						1
				);
				pushFragment(mCreateConversationSelectedMembersFragment, TAG_FRAG_SELECTED_MEMBERS ,R.id.main_fragment_container);
				configureToolbarBackButton(getResources().getString(R.string.create_conversation_selected_users));
			} else if (isFragmentOpened(TAG_FRAG_CHOOSE_MEMBERS)) {
				mCreateConversationSelectedMembersFragment.addMembers(mChooseMembersFragment.getSelectedUsers());
				// Returns to the selected-members fragment, whose list was just extended.
				onBackPressed();
			} else if (isFragmentOpened(TAG_FRAG_SELECTED_MEMBERS)) {
				mCreateConversationSelectedMembersFragment.saveConversation();
			}
		}
	}


	/**
	 * Método usado para abrir tela para escolher membros da conversa.
	 */
	public void openConversationChooseMembersActivity() {
		// On phones this does nothing.
		if (Utils.isTablet(this)) {
			// Cria a fragment e carrega na tela.
			mChooseMembersFragment = CreateConversationChooseMembersFragment.newInstance();
			pushFragment(mChooseMembersFragment, TAG_FRAG_CHOOSE_MEMBERS, R.id.main_fragment_container);
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 is the success code set by onAfterCreateConversation. The new conversation
		// opens in the chat, and this activity finishes so Back does not return to the creation
		// steps.
		if(data != null && resultCode == 1) {
			switch (requestCode) {
				case 5:
					Intent i = new Intent(this, ChatMessagesActivity.class);
					i.putExtra(ChatMessagesActivity.CONVERSATION,data.getStringExtra("RESULT_CREATE_CONVERSATION"));
					startActivity(i);
					finish();
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// With one entry left only the first fragment remains, so the activity closes instead of
		// popping it.
		if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onBackStackChanged() {
		// Remove o listener dos fragments anteriores
		if (mCreateConversationSetTitleFragment != null) {
			mCreateConversationSetTitleFragment.setmOnTitleChangeListener(null);
		}

		if (mCreateConversationSelectedMembersFragment != null) {
			mCreateConversationSelectedMembersFragment.setMembersChangeListener(null);
		}


		// Altera o texto do botão ok e seta listener nos fragments atuais
		if (isFragmentOpened(TAG_FRAG_TITLE)) {
			mOk.setVisibility(View.VISIBLE);
			mOk.setText(getResources().getString(R.string.create_conversation_next));
			// Replays the current title so OK is disabled right away if the title is empty.
			onTitleChanged(mCreateConversationSetTitleFragment.getConversation().getName());
			mCreateConversationSetTitleFragment.setmOnTitleChangeListener(this);
		} else if (isFragmentOpened(TAG_FRAG_SELECTED_MEMBERS)) {
			mOk.setText(getResources().getString(R.string.create_conversation_save));
			// A null member list counts as zero members, which disables OK.
			if (mCreateConversationSelectedMembersFragment.getMembers() == null) {
				onMembersChanged(0);
			} else {
				onMembersChanged(mCreateConversationSelectedMembersFragment.getMembers().size());
			}
			mCreateConversationSelectedMembersFragment.setMembersChangeListener(this);
		} else if (isFragmentOpened(TAG_FRAG_CHOOSE_MEMBERS)) {
			mOk.setText(getResources().getString(R.string.ok_dialog));
			setOkButtonEnabled();
		} else  {
			mOk.setVisibility(View.GONE);
		}
	}


	@Override
	public void onAfterCreateConversation(Conversation c) {
		// Returns the conversation as JSON with result code 1, which the onActivityResult methods
		// here and in ChatMessagesActivity read. If serialization throws, the activity stays open
		// with no result.
		Intent i = new Intent();
		try {
			i.putExtra("RESULT_CREATE_CONVERSATION", ConversationConverter.conversationToJSON(c).toString());
			setResult(1, i);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Recebe o texto digitado no fragment, para definir se o botao Ok deve estar habilitado.
	 */
	@Override
	public void onTitleChanged(String text) {
		if (TextUtils.isEmpty(text)) {
			setOkButtonDisabled();
		} else {
			setOkButtonEnabled();
		}
	}

	@Override
	public void onAfterRenameConversation(String newTitle) {
	}


	/**
	 * Desabilita o botao Ok e muda sua aparencia.
	 */
	private void setOkButtonDisabled() {
		// Only the clickable flag is cleared. The view stays enabled, and the 0.5 alpha is the
		// only visual cue.
		mOk.setClickable(false);
		mOk.setAlpha(0.5f);
	}


	/**
	 * Habilita o botao Ok e muda sua aparencia.
	 */
	private void setOkButtonEnabled() {
		mOk.setClickable(true);
		mOk.setAlpha(1.0f);
	}


	/**
	 * Valida o set de membros selecionados no fragment e desabilita o botao Ok caso não tenha nenhum membro.
	 */
	@Override
	public void onMembersChanged(int members) {
		if (members == 0) {
			setOkButtonDisabled();
		} else {
			setOkButtonEnabled();
		}
	}

}
