/*
 * Lets the user type a conversation title, either as the first step of creating a conversation or,
 * with the edit flag set, to rename one. The hosted fragment receives the next button's clicks and
 * reports title changes, so the button is enabled only for a non-empty title. When creating, the
 * conversation JSON goes to the member screen in mode 1, and that screen's result is relayed to
 * this screen's caller. When renaming, only the new title is returned.
 */
package br.com.quanedor.activity.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import br.com.quanedor.R;
import br.com.quanedor.converter.ConversationConverter;
import br.com.quanedor.fragment.conversation.CreateConversationSetTitleFragment;

public class CreateConversationSetTitleActivity extends ConversationBaseActivity implements CreateConversationSetTitleFragment.TitleChangeListener {

    public static final String CONVERSATION = "CONVERSATION";
    public static final String IS_EDIT_MODE = "IS_EDIT_MODE";

    private CreateConversationSetTitleFragment mCreateConversationFragment;
    private Button mOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_container_activity);

        String conversation = null;
        boolean isEditMode = false;

        if(getIntent().getExtras() != null) {
            conversation = getIntent().getExtras().getString(CONVERSATION);
            // Without extras, the fragment gets a null conversation and the edit flag stays false.
            isEditMode = getIntent().getExtras().getBoolean(IS_EDIT_MODE);
        }

        mCreateConversationFragment = CreateConversationSetTitleFragment.newInstance(conversation, isEditMode);

        mOk = (Button) findViewById(R.id.action_bar_done_conversation);
        mOk.setVisibility(Button.VISIBLE);
        mOk.setText(getResources().getString(R.string.create_conversation_next));

        mOk.setOnClickListener(mCreateConversationFragment);

        // Must follow setOnClickListener, which makes the view clickable, so next starts disabled
        // until a title is typed.
        setOkButtonDisabled();

        mCreateConversationFragment.setmOnTitleChangeListener(this);

        openFragment(mCreateConversationFragment, R.id.main_activity_fragment_container);

        configureToolbarBackButton(getResources().getString(R.string.create_conversation_set_title));
    }

    @Override
    public void openAddConversation(int fragmentToShow) {

        // Request 1 moves on to member selection. Request code 5 links the reply to the forwarding
        // branch below, and a conversion failure leaves this screen open.
        switch (fragmentToShow) {
            case 1:
                Intent intent = new Intent(this, CreateConversationSelectedMembersActivity.class);
                try {
                    String conversationJSON = ConversationConverter.conversationToJSON(mCreateConversationFragment.getConversation()).toString();
                    intent.putExtra(CONVERSATION, conversationJSON);
                    intent.putExtra(CreateConversationSelectedMembersActivity.TYPE_MODE, 1);
                    startActivityForResult(intent, 5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null && resultCode == 1) {

            switch (requestCode) {
                // Passes the member screen's intent, holding "RESULT_CREATE_CONVERSATION",
                // straight up so the creation result reaches the original caller.
                case 5:
                    setResult(1, data);
                    finish();
                    break;
            }
        }

    }

    private void setOkButtonDisabled(){
        mOk.setClickable(false);
        mOk.setAlpha(0.5f);
    }

    @Override
    public void onTitleChanged(String title) {
        if(TextUtils.isEmpty(title)){
            setOkButtonDisabled();
        }else{
            mOk.setClickable(true);
            mOk.setAlpha(1f);
        }
    }

    /**
     * The key matches the one the member screen reads for its request code 6.
     */
    @Override
    public void onAfterRenameConversation(String newTitle) {

        Intent intent = new Intent();
        intent.putExtra("RESULT_RENAME_CONVERSATION", newTitle);
        setResult(1, intent);
        finish();

    }
}
