/*
 * Hosts the fragment for picking a student to start a conversation with. Once that fragment
 * reports a created conversation, the conversation is returned to the caller as JSON under
 * "RESULT_CREATE_CONVERSATION" with result code 1, the same result the member screen produces.
 */
package br.com.quanedor.activity.conversation;

import android.content.Intent;
import android.os.Bundle;

import br.com.quanedor.R;
import br.com.quanedor.converter.ConversationConverter;
import br.com.quanedor.fragment.conversation.SelectStudentToConversationFragment;
import br.com.quanedor.model.conversation.Conversation;

public class SelectStudentToConversationActivity extends ConversationBaseActivity{

    private SelectStudentToConversationFragment mSelectStudentToConversationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_container_activity);

        mSelectStudentToConversationFragment = SelectStudentToConversationFragment.newInstance();

        openFragment(mSelectStudentToConversationFragment, R.id.main_activity_fragment_container);

        configureToolbarBackButton("");
    }

    /**
     * If the conversation cannot be converted to JSON, the exception is printed and the screen
     * stays open without setting a result.
     */
    @Override
    public void onAfterCreateConversation(Conversation newConversation) {

        Intent intent = new Intent();
        try {
            intent.putExtra("RESULT_CREATE_CONVERSATION", ConversationConverter.conversationToJSON(newConversation).toString());
            setResult(1, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
