/*
 * Shows a conversation's member list in a hosted fragment and lets the user add members, rename
 * the conversation or confirm its creation, depending on an integer mode read from the starting
 * intent. Modes 0 and 2 preload members from a JSON extra. Mode 1, the default and the mode the
 * title screen sends during creation, shows a save button whose clicks go to the fragment. The
 * fragment reports member counts back so the button can be enabled or dimmed, and asks for the
 * title or member-picker screens through openAddConversation. Those screens reply through
 * onActivityResult with result code 1.
 */
package br.com.quanedor.activity.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import br.com.quanedor.R;
import br.com.quanedor.converter.ConversationConverter;
import br.com.quanedor.dao.ConversationDAO;
import br.com.quanedor.fragment.conversation.CreateConversationSelectedMembersFragment;
import br.com.quanedor.model.User;
import br.com.quanedor.model.conversation.Conversation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateConversationSelectedMembersActivity extends ConversationBaseActivity implements CreateConversationSelectedMembersFragment.MembersChangeListener {

    public static final String CONVERSATION = "CONVERSATION";
    public static final String TYPE_MODE = "TYPE_MODE";

    private CreateConversationSelectedMembersFragment mCreateConversationFragment;
    private LinearLayout mAddMemberView;
    private Button mOk;
    /**
     * Mode 1 (the default) shows the save button, modes 0 and 2 preload members from the extras,
     * and only mode 0 may open the rename screen.
     */
    private int mTypeMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_container_activity);

        if (getIntent().getExtras() != null) {

            Bundle extras = getIntent().getExtras();
            setConversation(extras.getString(CONVERSATION));
            mConversation.getName();

            String stringJSONMembersToEdit = extras.getString("RESULT_CHOOSE_USERS_CONVERSATION");

            //Carrega o tipo do modo
            mTypeMode = extras.getInt(TYPE_MODE, 1);

            mCreateConversationFragment = CreateConversationSelectedMembersFragment.newInstance(mConversation, mTypeMode);

            // Only modes 0 and 2 preload members, and a missing or empty string skips the parse.
            if (mTypeMode == 2 || mTypeMode == 0) {
                try {

                    if(!TextUtils.isEmpty(stringJSONMembersToEdit)) {
                        JSONObject jsonObject = new JSONObject(stringJSONMembersToEdit);

                        List<User> members = ConversationDAO.parseConversationMembersWithoutValidation(jsonObject, "possiveisParticipantes");

                        mCreateConversationFragment.addMembers(members);
                    }
                } catch (JSONException e) {

                }
            }

            mOk = (Button) findViewById(R.id.action_bar_done_conversation);
            mOk.setText(getResources().getString(R.string.create_conversation_save));

            if(mTypeMode == 1) {
                mOk.setVisibility(Button.VISIBLE);
            }else{
                mOk.setVisibility(Button.GONE);
            }

            mOk.setOnClickListener(mCreateConversationFragment);
        }

        mCreateConversationFragment.setMembersChangeListener(this);

        openFragment(mCreateConversationFragment, R.id.main_activity_fragment_container);

        configureToolbarBackButton("");

        // Runs after setOnClickListener, which marks a view clickable, so the button starts dimmed
        // and unclickable until onMembersChanged reports at least one member.
        setOkButtonDisabled();

    }

    /**
     * Request 0 opens the title screen in edit mode with request code 6, but only in mode 0.
     * Request 2 opens the member picker with request code 4, and other values do nothing.
     */
    @Override
    public void openAddConversation(int fragmentToShow) {

        switch (fragmentToShow) {

            case 0:

                if(mTypeMode == 0) {
                    Intent intent = new Intent(this, CreateConversationSetTitleActivity.class);
                    intent.putExtra(CONVERSATION, mCreateConversationFragment.getConversationJSON().toString());
                    intent.putExtra(CreateConversationSetTitleActivity.IS_EDIT_MODE, true);
                    startActivityForResult(intent, 6);
                }
                break;

            case 2:
                Intent intent = new Intent(this, CreateConversationChooseMembersActivity.class);
                startActivityForResult(intent, 4);
                break;

        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 1 is accepted. Request 6 carries the new title, and request 4 carries
        // picked members under the same key the preload in onCreate reads.
        if (data != null && resultCode == 1) {

            switch (requestCode) {
                case 6:
                    String title = data.getStringExtra("RESULT_RENAME_CONVERSATION");
                    mCreateConversationFragment.setNewTitle(title);

                    break;
                case 4:
                    String conversationJSON = data.getStringExtra("RESULT_CHOOSE_USERS_CONVERSATION");

                    try {
                        JSONObject json = new JSONObject(conversationJSON);
                        List<User> members = ConversationDAO.parseConversationMembersWithoutValidation(json, "possiveisParticipantes");
                        mCreateConversationFragment.addMembers(members);
                    }catch (JSONException e){

                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The created conversation goes back as JSON with code 1, and the title screen forwards that
     * intent unchanged to its own caller. If the conversion throws, the activity stays open.
     */
    @Override
    public void onAfterCreateConversation(Conversation conversation) {

        Intent intent = new Intent();
        try {
            intent.putExtra("RESULT_CREATE_CONVERSATION", ConversationConverter.conversationToJSON(conversation).toString());
            setResult(1, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setOkButtonDisabled(){
        mOk.setClickable(false);
        mOk.setAlpha(0.5f);
    }

    /**
     * For example, removing the last selected user gives memberCount 0 and disables save, and any
     * count above zero restores full opacity.
     */
    @Override
    public void onMembersChanged(int memberCount) {

        if(memberCount == 0){
            setOkButtonDisabled();
        }else{
            mOk.setClickable(true);
            mOk.setAlpha(1f);
        }

    }
}
