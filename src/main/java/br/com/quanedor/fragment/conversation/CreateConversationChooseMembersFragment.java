/*
 * Lets the user search for members of a new conversation and toggle them into a selection that
 * getSelectedUsers reads back. A query of three or more characters starts a search through a
 * lazily created ConversationService, cancelling any earlier one; a shorter query cancels it and
 * empties the list. Every result, error and short query goes through setAdapter, which swaps the
 * list, shows exactly one of the list, loading and no-data views, and clears the selection, so
 * picks last only within one result set. The search is also cancelled on pause.
 */
package br.com.quanedor.fragment.conversation;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.quanedor.R;
import br.com.quanedor.adapter.ChooseMembersToConversationAdapter;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.model.User;
import br.com.quanedor.services.ConversationService;
import br.com.quanedor.services.impl.ConversationServiceImpl;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateConversationChooseMembersFragment extends ConversationBaseFragment implements SearchView.OnQueryTextListener, ChooseMembersToConversationAdapter.OnItemClickListener {

    private RecyclerView mRecyclerView;
    private SearchView mSearch;
    private ChooseMembersToConversationAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Selected users keyed by id, so each user appears once; this is a HashMap, so order is not
     * kept, and it is null until onCreateView.
     */
    private Map<Integer, User> mSelectedUsers;
    private ConversationService mConversationService;
    private View mLoadingView;
    private View mNoData;

    public CreateConversationChooseMembersFragment() {
    }

    public static CreateConversationChooseMembersFragment newInstance() {
        CreateConversationChooseMembersFragment fragment = new CreateConversationChooseMembersFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns a new list of the selected users, so callers cannot change the map through it.
     */
    public List<User> getSelectedUsers() {

        return new ArrayList<>(mSelectedUsers.values());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_create_conversation_choose_members, container, false);

        mSearch = (SearchView) root.findViewById(R.id.create_conversation_search_view_members);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.create_conversation_recycler_view);
        mLoadingView = root.findViewById(R.id.choose_members_loading_data);
        mNoData = root.findViewById(R.id.choose_members_no_data);

        mSelectedUsers = new HashMap<>();

        configureRecyclerView();
        configureSearchView();

        showNoData();

        return root;
    }

    /**
     * Each of the three helpers below passes exactly one VISIBLE.
     */
    private void setVisibility(int visibilityRecyclerView, int visibilityLoadingView, int visibilityNoData) {

        mRecyclerView.setVisibility(visibilityRecyclerView);
        mLoadingView.setVisibility(visibilityLoadingView);
        mNoData.setVisibility(visibilityNoData);
    }

    private void showNoData() {

        setVisibility(View.GONE, View.GONE, View.VISIBLE);
    }

    private void showLoadingView() {

        setVisibility(View.GONE, View.VISIBLE, View.GONE);
    }

    private void showRecyclerView() {

        setVisibility(View.VISIBLE, View.GONE, View.GONE);
    }

    private void configureRecyclerView() {

        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Starts with an empty list, which also shows the no-data view.
        setAdapter(null);
    }

    private void configureSearchView() {

        mSearch.setQueryHint(getResources().getString(R.string.user_search_bar_hint));
        // Keeps the search field expanded and ready for typing from the start.
        mSearch.setIconifiedByDefault(false);
        mSearch.setIconified(false);
        mSearch.setOnQueryTextListener(this);
    }

    /**
     * Creates the adapter once and only swaps its members afterwards. A null or empty list shows
     * no-data, and every call clears the selection.
     */
    private void setAdapter(List<User> members) {

        if (mAdapter == null) {
            mAdapter = new ChooseMembersToConversationAdapter(ChooseMembersToConversationAdapter.LIST_EDIT_MODE,
                    members,
                    getActivity(),
                    this);

            mRecyclerView.setAdapter(mAdapter);

        } else {
            mAdapter.setMembers(members);
        }

        if (members == null || members.size() == 0) {
            showNoData();
        } else {
            showRecyclerView();
        }

        // Picks from the previous result set are dropped, since that set is no longer what the
        // list shows.
        mSelectedUsers.clear();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting is handled exactly like typing.
        return onQueryTextChange(query);
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        boolean result;

        // For example, "ab" cancels the search, empties the list and returns false, while "abc"
        // starts a search and returns true.
        if (TextUtils.isEmpty(newText) || newText.length() < 3) {
            // A search still under way would fill the list again.
            getConversationService().cancelMemberSearch();
            setAdapter(null);
            result = false;
        } else {
            result = true;

            searchForMembers(newText);
        }

        return result;
    }

    private void searchForMembers(String query) {

        // Cancels the earlier search first so that its older reply cannot replace newer results.
        getConversationService().cancelMemberSearch();
        showLoadingView();

        getConversationService().searchConversationMembers(getUser(), query, new Response.Listener<List<User>>() {
                    @Override
                    public void onResponse(List<User> members) {

                        setAdapter(members);
                    }
                },
                new ResponseError() {
                    @Override
                    public void onExceptionResponse(Exception ex) {

                        setAdapter(null);
                        // The list is emptied before the error is passed to the host.
                        mActionListener.onErrorRequest(ex);
                    }
                });

    }

    /**
     * Created on first use, since it needs the activity.
     */
    public ConversationService getConversationService() {

        if (mConversationService == null) {
            mConversationService = new ConversationServiceImpl(getActivity());
        }

        return mConversationService;
    }

    @Override
    public void onPause() {
        getConversationService().cancelMemberSearch();

        super.onPause();
    }

    @Override
    public void onItemClick(View v, int position) {

        User user = mAdapter.getItem(position);

        // Toggles by id, so a second tap on the same user removes it; only that row is redrawn.
        if (mSelectedUsers.get(user.getId()) != null) {

            mSelectedUsers.remove(user.getId());
            user.setSelected(false);
        } else {

            mSelectedUsers.put(user.getId(), user);
            user.setSelected(true);
        }

        mAdapter.notifyItemChanged(position);
    }
}
