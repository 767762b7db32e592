/*
 * Lets the user pick conversation members in a CreateConversationChooseMembersFragment and hands
 * them back to the caller. The done button is shown and wired here. Pressing it serializes the
 * fragment's selected users to JSON, sets result code 1 and closes the screen.
 */
package br.com.quanedor.activity.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import br.com.quanedor.R;
import br.com.quanedor.converter.ConversationConverter;
import br.com.quanedor.fragment.conversation.CreateConversationChooseMembersFragment;

import org.json.JSONException;

public class CreateConversationChooseMembersActivity extends ConversationBaseActivity implements View.OnClickListener{

    private CreateConversationChooseMembersFragment mChooseMembersFragment;
    private Button mOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_activity);

        mChooseMembersFragment = CreateConversationChooseMembersFragment.newInstance();

        mOk = (Button) findViewById(R.id.action_bar_done_conversation);
        // The done button is hidden by default in the shared action bar, so it is shown here.
        mOk.setVisibility(View.VISIBLE);
        mOk.setOnClickListener(this);

        openFragment(mChooseMembersFragment, R.id.main_activity_fragment_container);

        configureToolbarBackButton(getResources().getString(R.string.create_conversation_choose_users));
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.action_bar_done_conversation) {
            Intent intent = new Intent();

            // Uses the same key and JSON format that ChatMessagesActivity sends members in. If
            // serialization fails, no result is set and the screen stays open.
            try {
                intent.putExtra("RESULT_CHOOSE_USERS_CONVERSATION",
                        ConversationConverter.conversationMembersToJSON(mChooseMembersFragment.getSelectedUsers()).toString());
                setResult(1, intent);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
