/*
 * Edits or shows the details of an existing conversation in a two-pane layout, with the
 * conversations list on the left and the members on the right. Renaming and picking members happen
 * here by pushing fragments into the main container, and one toolbar save button is rewired to
 * whichever of them is open. Members are fetched asynchronously from the conversation service
 * after the panes are set up. Renames are passed to both panes so the list and the members view
 * show the same title.
 */
package br.com.quanedor.activity.conversation;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;

import br.com.quanedor.R;
import br.com.quanedor.fragment.conversation.ConversationsFragment;
import br.com.quanedor.fragment.conversation.CreateConversationChooseMembersFragment;
import br.com.quanedor.fragment.conversation.CreateConversationSelectedMembersFragment;
import br.com.quanedor.fragment.conversation.CreateConversationSetTitleFragment;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.model.User;
import br.com.quanedor.model.conversation.Conversation;
import br.com.quanedor.services.ConversationService;
import br.com.quanedor.services.impl.ConversationServiceImpl;

import com.android.volley.Response;

import java.util.List;

public class EditConversationActivity extends ConversationBaseActivity implements CreateConversationSetTitleFragment.TitleChangeListener, View.OnClickListener, FragmentManager.OnBackStackChangedListener {

    public static final String CONVERSATION       = "CONVERSATION";
    public static final String IS_READ_ONLY_MODE  = "IS_READ_ONLY_MODE";

    private static final String TAG_FRAG_TITLE = "TAG_FRAG_TITLE";
    private static final String TAG_FRAG_SELECTED_MEMBERS = "TAG_FRAG_SELECTED_MEMBERS";
    private static final String TAG_FRAG_CHOOSE_MEMBERS = "TAG_FRAG_CHOOSE_MEMBERS";
    private static final String TAG_FRAG_CONVERSATIONS = "TAG_FRAG_CONVERSATIONS";

    private View mShadowFeed;

    private CreateConversationSelectedMembersFragment mSelectedMembersFragment;
    private CreateConversationSetTitleFragment        mSetTitleFragment;
    private CreateConversationChooseMembersFragment   mChooseMembersFragment;
    private ConversationsFragment                   mConversationsFragment;

    private Boolean isReadOnlyMode;

    private Button mSaveButton;
    private ConversationService mConversationService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_container_landscape_create_conversation);

        // The starting intent must carry extras with the conversation JSON, because mConversation
        // is used right below.
        Bundle extras = getIntent().getExtras();

        setConversation(extras.getString(CONVERSATION));
        isReadOnlyMode = extras.getBoolean(IS_READ_ONLY_MODE, false);
        mShadowFeed = findViewById(R.id.left_fragment_container_shadow);
        mShadowFeed.setVisibility(View.GONE);

        mSaveButton = (Button) findViewById(R.id.action_bar_done_conversation);

        //Edição
        if(isReadOnlyMode){
            // Read-only screens and student conversations use mode 2. Mode 0 is used only for
            // editable conversations of other types.
            mSelectedMembersFragment = CreateConversationSelectedMembersFragment.newInstance(mConversation, 2);
        }else {
            if(mConversation.getType() == Conversation.STUDENT) {
                mSelectedMembersFragment = CreateConversationSelectedMembersFragment.newInstance(mConversation, 2);
            }else{
                mSelectedMembersFragment = CreateConversationSelectedMembersFragment.newInstance(mConversation, 0);
            }
        }

        mSelectedMembersFragment.setmConversationTitleString(mConversation.getName());
        pushFragment(mSelectedMembersFragment, TAG_FRAG_SELECTED_MEMBERS, R.id.main_fragment_container);

        mConversationsFragment = new ConversationsFragment();
        mConversationsFragment.setmConversationToEdit(mConversation);
        pushFragment(mConversationsFragment, TAG_FRAG_CONVERSATIONS, R.id.left_fragment_container);

        if(isReadOnlyMode){
            configureToolbarBackButton(getResources().getString(R.string.action_details_conversation));
        }else{
            configureToolbarBackButton(getResources().getString(R.string.action_edit_conversation));
        }

        configureConversationInfos();

        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }


    /**
     * Creates the title fragment once, from the members fragment's conversation JSON at that
     * moment, and reuses it on later opens. Its save clicks and title callback are rebound before
     * each push.
     */
    private void openRenameTitleFragment(){

        if(mSetTitleFragment == null){
            mSetTitleFragment = CreateConversationSetTitleFragment.newInstance(mSelectedMembersFragment.getConversationJSON().toString(), true);
        }

        mSaveButton.setOnClickListener(mSetTitleFragment);
        mSaveButton.setVisibility(View.VISIBLE);
        mSetTitleFragment.setmOnTitleChangeListener(this);
        pushFragment(mSetTitleFragment, TAG_FRAG_TITLE, R.id.main_fragment_container);

    }

    /**
     * The chooser is also created once and reused. Save is routed to this activity, whose onClick
     * closes the chooser and copies its selection.
     */
    private void openChooseUsers(){

        if(mChooseMembersFragment == null){
            mChooseMembersFragment = CreateConversationChooseMembersFragment.newInstance();
        }

        mSaveButton.setVisibility(View.VISIBLE);
        mSaveButton.setOnClickListener(this);
        pushFragment(mChooseMembersFragment, TAG_FRAG_CHOOSE_MEMBERS, R.id.main_fragment_container);

    }

    /**
     * Requests members for the current user and conversation id and adds them to the members pane
     * whenever the response arrives.
     */
    public void configureConversationInfos() {

        getConversationService().retrieveConversationMembers(getCurrentUser(), mConversation.getId(), new Response.Listener<List<User>>() {

            @Override
            public void onResponse(List<User> members) {
                mSelectedMembersFragment.addMembers(members);
            }
        }, new ResponseError() {
            @Override
            public void onExceptionResponse(Exception ex) {
            }
        });

    }


    /**
     * Created on first use and then kept for the activity's lifetime.
     */
    public ConversationService getConversationService(){

        if(mConversationService == null){
            mConversationService = new ConversationServiceImpl(this);
        }

        return mConversationService;

    }

    /**
     * With exactly two back-stack entries, back finishes the activity instead of popping one of
     * them. Deeper entries, such as the title editor or chooser, are popped by the default
     * handling.
     */
    @Override
    public void onBackPressed() {

        FragmentManager manager = getSupportFragmentManager();

        if (manager.getBackStackEntryCount() == 2) {

            finish();

        } else {

            super.onBackPressed();

        }
    }

    @Override
    public void onTitleChanged(String title) {

    }

    /**
     * Hides and detaches save before popping the title editor. The new name is then written into
     * mConversation and handed to both panes.
     */
    @Override
    public void onAfterRenameConversation(String newTitle) {

        mSaveButton.setVisibility(View.GONE);
        mSaveButton.setOnClickListener(null);

        popBackStack(TAG_FRAG_TITLE);

        mConversation.setName(newTitle);
        mConversationsFragment.setmConversationToEdit(mConversation);

        mSelectedMembersFragment.setNewTitle(newTitle);

    }

    /**
     * Uses the same codes as the creation screen: 0 renames, 2 picks members, and other values are
     * ignored.
     */
    @Override
    public void openAddConversation(int toFragment) {

        if(toFragment == 0){
            openRenameTitleFragment();
        }else if(toFragment == 2){
            openChooseUsers();
        }

    }

    /**
     * The chooser is popped and its selection added to the members pane. The instance is kept, so
     * the next open reuses it.
     */
    public void closeChooseMembers(){
        mSaveButton.setVisibility(View.GONE);
        popBackStack(TAG_FRAG_CHOOSE_MEMBERS);
        mSelectedMembersFragment.addMembers(mChooseMembersFragment.getSelectedUsers());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_done_conversation:

                // Save reaches this method only while the chooser owns the listener, because
                // during a rename the title fragment receives the clicks.
                if (isFragmentOpened(TAG_FRAG_CHOOSE_MEMBERS)) {
                    closeChooseMembers();
                }

                break;
        }
    }

    @Override
    public void onBackStackChanged() {

        // Back at the members list, Save is hidden, for example after backing out of the title
        // editor or the chooser. The conversations list is pushed last, so it tops the base state.
        if(isFragmentOpened(TAG_FRAG_SELECTED_MEMBERS) || isFragmentOpened(TAG_FRAG_CONVERSATIONS)){
            mSaveButton.setVisibility(View.GONE);
        }

    }
}
