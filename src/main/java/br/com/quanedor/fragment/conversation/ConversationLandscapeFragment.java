/*
 * Hosts a two-pane conversation screen. Each view creation puts a new ConversationsFragment list
 * in the left container. openTalkFragment puts a ChatMessagesFragment for the chosen conversation
 * in the main container and fills the header title and subtitle. While the fragment is resumed,
 * text typed in the search field goes to the list fragment, which reloads with that filter. Taps
 * on the add button, the detail header and the edit button go to mConversationActionListener; the
 * last two pass mCurrentConversation, which stays null until openTalkFragment has run.
 * mConversationsFragment is set only by openConversationFragment, so selection,
 * student-conversation and search calls rely on onCreateView having run first.
 */
package br.com.quanedor.fragment.conversation;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.quanedor.R;
import br.com.quanedor.model.Student;
import br.com.quanedor.model.conversation.Conversation;
import br.com.quanedor.services.ConversationService;

import com.android.volley.Response;

import java.util.List;

public class ConversationLandscapeFragment extends ConversationBaseFragment implements View.OnClickListener, TextWatcher {

    /**
     * List fragment built by openConversationFragment; a new instance replaces it each time the
     * view is created.
     */
    private ConversationsFragment mConversationsFragment;
    private View mConversationDetails;
    private TextView mConversationTitle;
    private TextView mConversationComplementaryData;
    private ImageButton mConversationAdd;
    private EditText mConversationSearchView;
    /**
     * Conversation last opened by openTalkFragment and handed to both edit actions in onClick;
     * null until one is opened.
     */
    private Conversation mCurrentConversation;
    private ImageButton mEditTalk;
    private View mEditRl;
    private LinearLayout mNoDataView;
    private ConversationService mService;

    /**
     * Returns an instance with an empty argument bundle; this class reads no arguments.
     */
    public static ConversationLandscapeFragment newInstance() {
        ConversationLandscapeFragment fragment = new ConversationLandscapeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_container_conversation_landscape, container, false);

        mNoDataView = (LinearLayout) root.findViewById(R.id.no_data_talks_list);
        mEditTalk = (ImageButton) root.findViewById(R.id.main_fragment_edit_talk_button);
        mEditRl = root.findViewById(R.id.main_fragment_edit_talk_button);
        mConversationSearchView = (EditText) root.findViewById(R.id.conversations_search_view);
        mConversationTitle = (TextView) root.findViewById(R.id.fragment_container_custom_title);
        mConversationComplementaryData = (TextView) root.findViewById(R.id.fragment_container_detail_talk);
        mConversationDetails = root.findViewById(R.id.fragment_container_talk_detail);
        mConversationAdd = (ImageButton) root.findViewById(R.id.conversations_add_item);

        mEditTalk.setOnClickListener(this);
        mEditTalk.setVisibility(View.VISIBLE);
        // The no-data placeholder stays visible until openTalkFragment hides it when a
        // conversation is opened.
        mNoDataView.setVisibility(View.VISIBLE);
        mEditRl.setVisibility(View.VISIBLE);
        mConversationDetails.setOnClickListener(this);
        mConversationAdd.setOnClickListener(this);

        // Runs on every view creation, so mConversationsFragment exists before any search text,
        // selection or student conversation is forwarded to it.
        openConversationFragment();

        return root;
    }

    /**
     * Creates a fresh list fragment and commits it; the commit is asynchronous, so the list's own
     * views appear only once the transaction runs.
     */
    public void openConversationFragment() {

        mConversationsFragment = new ConversationsFragment();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // replace, not add: a view made again keeps the list fragment restored before it.
        fragmentTransaction.replace(R.id.left_fragment_container, mConversationsFragment).commit();
    }

    /**
     * Fills the header, replaces the main pane with the conversation's messages by id, hides the
     * placeholder and remembers the conversation for the edit actions. The conversation must be
     * non-null, since its id and type are read directly.
     */
    public void openTalkFragment(Conversation conversation) {

        setComplementaryData(conversation);
        ChatMessagesFragment chatMessagesFragment = ChatMessagesFragment.newInstance(conversation.getId());
        getChildFragmentManager().beginTransaction().replace(R.id.main_fragment_container, chatMessagesFragment).commit();
        mNoDataView.setVisibility(View.GONE);
        mCurrentConversation = conversation;

        // Student conversations hide the edit button and every other type shows it. Both branches
        // set visibility because the button is reused across conversations.
        if (conversation.getType() == Conversation.STUDENT) {
            mEditTalk.setVisibility(View.GONE);
        } else {
            mEditTalk.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The subtitle falls back in order: complementary description, then member names, else empty
     * text. For example, an empty description with member names "A, B" shows "A, B".
     */
    public void setComplementaryData(Conversation conversation) {

        mConversationTitle.setText(conversation.getName());

        if (!TextUtils.isEmpty(conversation.getComplementaryDescription())) {
            mConversationComplementaryData.setText(conversation.getComplementaryDescription());
        } else {
            if (!TextUtils.isEmpty(conversation.getNameMembers())) {
                mConversationComplementaryData.setText(conversation.getNameMembers());
            } else {
                // Set explicitly because the TextView is reused, so the previous conversation's
                // subtitle would otherwise remain.
                mConversationComplementaryData.setText("");
            }
        }
    }

    /**
     * Only records the conversation in the list fragment; the list opens it through showSelected
     * when actionOnResume next runs.
     */
    public void setSelectedConversation(Conversation selectedConversation) {
        mConversationsFragment.setSelectedConversation(selectedConversation);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The watcher is attached only between onResume and onPause, so edits made while paused
        // never reach the list.
        mConversationSearchView.addTextChangedListener(this);
    }

    @Override
    public void onPause() {
        mConversationSearchView.removeTextChangedListener(this);
        super.onPause();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.conversations_add_item:

                // The add action receives -1, the same value the list fragment's add buttons pass.
                mConversationActionListener.openAddConversation(-1);

                break;
            case R.id.fragment_container_talk_detail:

                // The header tap and the edit button both edit the current conversation and differ
                // only in the flag: true here, false below.
                mConversationActionListener.openEditConversation(mCurrentConversation, true);

                break;
            case R.id.main_fragment_edit_talk_button:

                mConversationActionListener.openEditConversation(mCurrentConversation, false);

                break;
            default:
                break;
        }

    }

    /**
     * Asks the host to create a conversation with the student. On the reply, the first
     * conversation becomes the pending selection and the list re-runs its resume logic with the
     * old selection cleared, which opens it through showSelected. The reply is expected to hold at
     * least one conversation, since element 0 is read directly.
     */
    public void showStudentConversation(Student student) {
        mService = mActionListener.createStudentCoversation(student, new Response.Listener<List<Conversation>>() {
            @Override
            public void onResponse(List<Conversation> response) {
                setSelectedConversation(response.get(0));
                mConversationsFragment.actionOnResume(true);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the whole field instead of the changed span; every keystroke restarts the list's
        // loader with the full text.
        mConversationsFragment.onEditTextChanged(mConversationSearchView.getText().toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
