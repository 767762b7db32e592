/*
 * Lets the user enter a conversation title, either for a new conversation or to rename an existing
 * one. The text field feeds mConversation through getConversation, and every edit is reported to
 * the TitleChangeListener. On the done action, edit mode renames the conversation on the server
 * and reports the result; otherwise the flow moves on to the next step through the action
 * listener.
 */
package br.com.quanedor.fragment.conversation;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.quanedor.R;
import br.com.quanedor.dao.ConversationDAO;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.model.conversation.Conversation;
import br.com.quanedor.services.ConversationService;
import br.com.quanedor.services.impl.ConversationServiceImpl;

import com.android.volley.Response;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateConversationSetTitleFragment extends ConversationBaseFragment implements View.OnClickListener, TextWatcher {

    private TextInputLayout mTextInputLayout;
    private TextView mTitle;

    /**
     * Argument keys for the conversation JSON and the edit flag.
     */
    private static final String IS_EDIT_MODE = "IS_EDIT_MODE";
    private static final String CONVERSATION = "CONVERSATION";

    private boolean mIsEditMode;

    private ConversationService mService;
    private TitleChangeListener mOnTitleChangeListener;

    public static CreateConversationSetTitleFragment newInstance (String jsonConversation, boolean isEditMode) {
        CreateConversationSetTitleFragment fragment = new CreateConversationSetTitleFragment();
        Bundle args = new Bundle();
        args.putString(CONVERSATION, jsonConversation);
        args.putBoolean(IS_EDIT_MODE, isEditMode);
        fragment.setArguments(args);
        // Empty until the view reads the arguments; the host asks for the title as soon as the
        // fragment is on the back stack, before its view exists.
        fragment.setConversation(new Conversation());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_create_conversation_title, container, false);

        mTitle = (TextView) root.findViewById(R.id.create_conversation_text_view_title);
        mTextInputLayout = (TextInputLayout) root.findViewById(R.id.create_conversation_text_input_layout);

        mTextInputLayout.setHint(getResources().getString(R.string.create_conversation_description));
        mTextInputLayout.setCounterEnabled(true);
        // The counter displays the title's length against 255 characters.
        mTextInputLayout.setCounterMaxLength(255);

        // Added before the stored title is set below, so that setText already triggers
        // onTextChanged and the listener receives the loaded title.
        mTitle.addTextChangedListener(this);

        // Both are reset on every view creation. Edit mode is turned on only when non-empty JSON
        // parses; a JSONException leaves the empty conversation and edit mode off.
        mIsEditMode = false;
        this.mConversation = new Conversation();

        if(getArguments() != null ){

            String conversationJSON = getArguments().getString(CONVERSATION, null);

            try {
                if(!TextUtils.isEmpty(conversationJSON)) {
                    this.mConversation = ConversationDAO.parseConversation(new JSONObject(conversationJSON));
                    mTitle.setText(mConversation.getName());
                    mIsEditMode = getArguments().getBoolean(IS_EDIT_MODE, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return root;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.action_bar_done_conversation) {
            if (mIsEditMode) {
                saveConversationTitle();
            } else {
                mConversationActionListener.openAddConversation(1);
            }
        }
    }

    /**
     * Copies the current field text into the conversation name whenever the view exists, so
     * callers get the typed title. Before the view exists, the stored name is returned unchanged.
     */
    @Override
    public Conversation getConversation() {
        if (mTitle != null) {
            mConversation.setName(mTitle.getText().toString());
        }
        return mConversation;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the name through getConversation, which also writes it into mConversation.
        if(mOnTitleChangeListener != null) {
            mOnTitleChangeListener.onTitleChanged(getConversation().getName());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public TitleChangeListener getmOnTitleChangeListener() {
        return mOnTitleChangeListener;
    }

    public void setmOnTitleChangeListener(TitleChangeListener mOnTitleChangeListener) {
        this.mOnTitleChangeListener = mOnTitleChangeListener;
    }

    /**
     * Receives each title edit and, after a successful rename, the new name.
     */
    public interface TitleChangeListener {
        void onTitleChanged(String title);
        void onAfterRenameConversation(String title);
    }

    /**
     * Creates the service on first use, shows the waiting view, then sends the conversation with
     * the name taken from the field. On success the waiting view closes, a toast confirms and the
     * listener gets mConversation's current name. On failure the view closes before the error is
     * reported.
     */
    private void saveConversationTitle(){
        if(mService == null) {
            mService = new ConversationServiceImpl(getActivity());
        }
        mActionListener.showWaitingView(getActivity().getString(R.string.create_conversation_rename_title));
        mService.renameConversation(getUser(), getConversation(), new Response.Listener<List<Conversation>>() {
            @Override
            public void onResponse(List<Conversation> response) {
                mActionListener.closeWaitingView();
                showToast(getActivity().getString(R.string.create_conversation_on_success_rename_title));
                if(mOnTitleChangeListener != null) {
                    mOnTitleChangeListener.onAfterRenameConversation(mConversation.getName());
                }

            }
        }, new ResponseError() {
            @Override
            public void onExceptionResponse(Exception ex) {
                mActionListener.closeWaitingView();
                mActionListener.onErrorRequest(ex);
            }
        });
    }
}
