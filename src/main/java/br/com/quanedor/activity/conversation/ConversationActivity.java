/*
 * Hosts the conversation list in a ConversationsFragment under a back-button toolbar. Opening a
 * chat and requesting conversations are inherited from ConversationBaseActivity.
 */
package br.com.quanedor.activity.conversation;

import android.os.Bundle;

import br.com.quanedor.R;
import br.com.quanedor.fragment.conversation.ConversationsFragment;

public class ConversationActivity extends ConversationBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_container_activity);

		ConversationsFragment conversationsFragment = ConversationsFragment.newInstance();
		openFragment(conversationsFragment, R.id.main_activity_fragment_container);

		configureToolbarBackButton();
	}

}
