/*
 * Keeps the member list of a conversation, either one being built or one already stored, and shows
 * it in a RecyclerView whose adapter lets members be removed or only viewed. The type mode read
 * from the arguments decides the behaviour: mode 2 hides adding and title editing and uses the
 * view-only adapter, while mode 0 mirrors each added or removed member on the server. Members live
 * in a map keyed by user id, shared by addMembers, onItemClick and saveConversation. Every change
 * refreshes the adapter and reports the new count to the MembersChangeListener, and server calls
 * go through a lazily created ConversationService while the host's waiting view is shown.
 */
package br.com.quanedor.fragment.conversation;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.quanedor.R;
import br.com.quanedor.adapter.ChooseMembersToConversationAdapter;
import br.com.quanedor.converter.ConversationConverter;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.model.User;
import br.com.quanedor.model.conversation.Conversation;
import br.com.quanedor.services.ConversationService;
import br.com.quanedor.services.impl.ConversationServiceImpl;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateConversationSelectedMembersFragment extends ConversationBaseFragment implements View.OnClickListener, ChooseMembersToConversationAdapter.OnItemClickListener {

    /**
     * Argument keys; the conversation travels as its JSON string.
     */
    private static final String TYPE_MODE = "TYPE_MODE";
    private static final String CONVERSATION = "CONVERSATION";

    private TextView mAddMember;
    private TextView mConversationTitle;
    private TextView mConversationTitleCardView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ChooseMembersToConversationAdapter mAdapter;
    /**
     * Selected members keyed by user id, so adding a user with an existing id replaces the entry
     * instead of duplicating it; null until the first addMembers call.
     */
    private Map<Integer,User> mMembers;
    private ConversationService mService;
    private MembersChangeListener mMembersChangeListener;
    private View mAddMemberView;
    private CardView mParentConversationTitle;
    /**
     * Holds 0 until onCreateView reads it from the arguments, where a missing value falls back to
     * 1.
     */
    private int mTypeMode;
    private View mEditTitle;
    private String mConversationTitleString;


    public static CreateConversationSelectedMembersFragment newInstance(Conversation conversation, int typeMode) {
        CreateConversationSelectedMembersFragment fragment = new CreateConversationSelectedMembersFragment();
        Bundle args = new Bundle();

        args.putInt(TYPE_MODE, typeMode);

        // If conversion throws, the stack trace is printed and the bundle carries only the type
        // mode.
        try {
            args.putString(CONVERSATION, ConversationConverter.conversationToJSON(conversation).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }


        fragment.setArguments(args);
        return fragment;
    }

    public void setmConversationTitleString(String mConversationTitleString) {
        this.mConversationTitleString = mConversationTitleString;
    }

    public List<User> getMembers (){
        // Returns a fresh list of the map's values, in map order rather than insertion order, or
        // null before any members were added.
        return mMembers == null ? null : new ArrayList<>(mMembers.values());
    }


    /**
     * Merges users into the map, marking each as selected. A user is sent to the server only when
     * the map already existed before this call, the mode is 0 and the id was not yet present; a
     * call that finds mMembers null only fills the map. Example: the map holds ids 4 and 7 and
     * users 7 and 9 arrive in mode 0; put for 7 returns the old entry, so only 9 is added on the
     * server.
     */
    public void addMembers(List<User> members) {
        List<User> newMembers = new ArrayList<>();
        Boolean mustSave = false;
        if(mMembers == null){
            mMembers = new HashMap<>();
        } else {
            mustSave = true;
        }

        for(User u : members){
            u.setSelected(true);
            if(mMembers.put(u.getId(),u)== null && mTypeMode == 0 && mustSave){
                newMembers.add(u);
            }
        }

        // With an empty list this does nothing, because canRemoveWaitingView is false.
        addMembersToConversation(newMembers, true, false);

        // Before the view is created, the list is not pushed here; configureRecyclerView picks up
        // the stored members when the view is created.
        if(getView() != null) {
            setAdapter(getMembers());
        }

        if(mMembersChangeListener != null){
            mMembersChangeListener.onMembersChanged(mMembers.size());
        }
    }

    public MembersChangeListener getMembersChangeListener() {
        return mMembersChangeListener;
    }

    public void setMembersChangeListener(MembersChangeListener mMembersChangeListener) {
        this.mMembersChangeListener = mMembersChangeListener;
    }

    public ConversationService getService() {
        // Created on first use with the current activity and reused afterwards, including by
        // onPause.
        if(mService == null) {
            mService = new ConversationServiceImpl(getActivity());
        }
        return mService;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_create_conversation_show_selected_members, container, false);

        mAddMember = (TextView) root.findViewById(R.id.create_conversation_add_member);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.create_conversation_show_selected_recycler_view);
        mConversationTitle = (TextView) root.findViewById(R.id.conversation_title);
        mConversationTitleCardView = (TextView) root.findViewById(R.id.conversation_title_card_view);
        mAddMemberView = root.findViewById(R.id.create_conversation_add_member_view);
        mParentConversationTitle = (CardView) root.findViewById(R.id.conversation_title_edit_card_view);
        mEditTitle = root.findViewById(R.id.image_view_edit_title);

        if(getArguments() != null) {
            // Loads mConversation from the JSON stored by newInstance before its name is read on
            // the next line.
            setConversation(getArguments().getString(CONVERSATION));
            mConversationTitle.setText(mConversation.getName());
            mTypeMode = getArguments().getInt(TYPE_MODE, 1);
        } else {
            mConversationTitle.setText(mConversationTitleString);
        }

        if(mTypeMode == 2){
            mAddMemberView.setVisibility(View.GONE);
            mEditTitle.setVisibility(View.GONE);
        } else {
            mAddMemberView.setOnClickListener(this);
            mParentConversationTitle.setOnClickListener(this);
        }

        // Members are fetched only in modes 0 and 2, and only while none are held, so a view
        // recreated with stored members does not fetch again.
        if(((mTypeMode == 2) ||
                mTypeMode == 0) &&
                (mMembers == null || mMembers.size() == 0)){
            retriveMembers();
        }

        Typeface tfRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface tfMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        mAddMember.setTypeface(tfRegular);
        mConversationTitle.setTypeface(tfMedium);
        mConversationTitleCardView.setTypeface(tfMedium);

        // Called last, after mTypeMode is known, because the adapter's mode is chosen from it when
        // the adapter is first created.
        configureRecyclerView();
        return root;
    }

    public void setNewTitle(String title) {
        getConversation().setName(title);
        mConversationTitle.setText(title);
    }

    private void configureRecyclerView() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        setAdapter(getMembers());
    }

    /**
     * The adapter is created once and takes the see mode only in read-only mode, otherwise the
     * delete mode. Later calls only replace its list.
     */
    private void setAdapter (List<User> members) {
        if(mAdapter == null) {
            if(mTypeMode != 2) {
                mAdapter = new ChooseMembersToConversationAdapter(ChooseMembersToConversationAdapter.LIST_DELETE_MODE, members, getActivity(), this);
            } else {
                mAdapter = new ChooseMembersToConversationAdapter(ChooseMembersToConversationAdapter.LIST_SEE_MODE, members, getActivity(), this);
            }
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setMembers(members);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Both the add-member view and the title card open a further step through the action
            // listener, each with its own mode number.
            case R.id.create_conversation_add_member_view:
                mConversationActionListener.openAddConversation(2);
                break;
            case R.id.action_bar_done_conversation:
                saveConversation();
                break;
            case R.id.conversation_title_edit_card_view:
                mConversationActionListener.openAddConversation(0);
                break;
        }
    }

    public interface MembersChangeListener {
        void onMembersChanged(int memberCount);
    }

    @Override
    public void onItemClick(View view, int position) {
        // In mode 2, taps on members are ignored.
        if(mTypeMode != 2) {
            User user = mAdapter.getItem(position);

            // The member is removed locally first, then, in edit mode, on the server; before a new
            // conversation is saved the list stays local, as additions do. A failed server call
            // reports the error but does not restore the member. The count listener fires even
            // when the tapped user was not in the map.
            if (mMembers.get(user.getId()) != null) {

                mMembers.remove(user.getId());
                setAdapter(getMembers());
                if (mTypeMode == 0) {
                    removeMember(user);
                }

            }

            if (mMembersChangeListener != null) {
                mMembersChangeListener.onMembersChanged(mMembers.size());
            }
        }
    }

    @Override
    public void onPause() {
        // Asks the service to cancel pending member requests whenever the fragment pauses.
        getService().cancelMemberRequest();
        super.onPause();
    }

    /**
     * Builds a new conversation with users from the shown title and current members. The waiting
     * view is closed on both success and failure.
     */
    public void saveConversation(){

        Conversation c = new Conversation();
        c.setName(mConversationTitle.getText().toString());
        c.setMembers(getMembers());
        c.setType(Conversation.USER);
        mActionListener.showWaitingView(getResources().getString(R.string.create_conversation_saving_data));
        getService().createConversation(getUser(), c, new Response.Listener<List<Conversation>>() {
            @Override
            public void onResponse(List<Conversation> response) {

                // Only the first conversation in the response is passed on; the waiting view is
                // closed after the listener has run.
                mConversationActionListener.onAfterCreateConversation(response.get(0));
                mActionListener.closeWaitingView();
            }
        }, new ResponseError() {
            @Override
            public void onExceptionResponse(Exception ex) {
                mActionListener.onErrorRequest(ex);
                mActionListener.closeWaitingView();
            }
        });

    }

    /**
     * Sends one user to the server for mConversation, passing getUser() along.
     */
    private void addMemberToConversation(User user, Response.Listener<List<User>> response, ResponseError responseError){
        getService().addConversationMember(getUser(), mConversation, user, response, responseError);
    }

    /**
     * Adds the users one after another, sending the next request only when the previous one
     * answers. Each user is dropped from the list whether the call succeeded or failed, and
     * failures are reported. Only the first call shows the waiting view; the recursive call passes
     * canRemoveWaitingView as true once the list is empty, which reaches the else branch and
     * closes the view. Example with users A and B: show the view and add A; the reply leaves [B],
     * so call with false and add B; that reply leaves [], so call with true and the view closes.
     */
    private void addMembersToConversation(final List<User> usersToAdd, Boolean showWaitingView, Boolean canRemoveWaitingView){
        if(usersToAdd != null && usersToAdd.size() != 0) {
            if (showWaitingView) {
                mActionListener.showWaitingView(getResources().getString(R.string.create_conversation_saving_data));
                canRemoveWaitingView = false;
            }
            addMemberToConversation(usersToAdd.get(0), new Response.Listener<List<User>>() {
                @Override
                public void onResponse(List<User> response) {
                    usersToAdd.remove(0);
                    addMembersToConversation(usersToAdd, false, usersToAdd.size() == 0);
                }
            }, new ResponseError() {
                @Override
                public void onExceptionResponse(Exception ex) {
                    mActionListener.onErrorRequest(ex);
                    usersToAdd.remove(0);
                    addMembersToConversation(usersToAdd, false, usersToAdd.size() == 0);
                }
            });
        } else if(canRemoveWaitingView){
            mActionListener.closeWaitingView();
        }
    }

    /**
     * Removes one user on the server while the waiting view is shown; both outcomes close it.
     */
    private void removeMember(User userToRemove){
        mActionListener.showWaitingView(getResources().getString(R.string.create_conversation_saving_data));
        getService().removeConversationMember(getUser(), mConversation, userToRemove, new Response.Listener<List<User>>() {
            @Override
            public void onResponse(List<User> response) {
                mActionListener.closeWaitingView();
            }
        }, new ResponseError() {
            @Override
            public void onExceptionResponse(Exception ex) {
                mActionListener.onErrorRequest(ex);
                mActionListener.closeWaitingView();
            }
        });
    }

    /**
     * Loads the members of mConversation and hands them to addMembers before closing the waiting
     * view. When mMembers is still null, that addMembers call only fills the map and sends nothing
     * back to the server.
     */
    private void retriveMembers(){
        mActionListener.showWaitingView(getResources().getString(R.string.create_conversation_saving_data));
        getService().retrieveConversationMembers(getUser(), mConversation.getId(), new Response.Listener<List<User>>() {
            @Override
            public void onResponse(List<User> response) {
                addMembers(response);
                mActionListener.closeWaitingView();
            }
        }, new ResponseError() {
            @Override
            public void onExceptionResponse(Exception ex) {
                mActionListener.onErrorRequest(ex);
                mActionListener.closeWaitingView();
            }
        });
    }
}
