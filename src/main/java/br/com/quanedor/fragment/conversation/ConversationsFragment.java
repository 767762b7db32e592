/*
 * Lists the user's conversations from a content provider through a CursorLoader, filtered by the
 * user's email and an optional name search. A tap marks the row read, and selected on tablets, in
 * the provider, fetches the member names into the row and asks the action listener to open the
 * talk. The selected id is kept in mLastSelectedItem and, on tablets, mirrored in the provider's
 * isSelected column. A pending mSelectedConversation switches the query ordering and is opened by
 * showSelected on resume. Edit mode starts when a conversation to edit is set before view
 * creation: it pre-fills the search with that conversation's name and ignores taps.
 */
package br.com.quanedor.fragment.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.quanedor.R;
import br.com.quanedor.adapter.ConversationAdapter;
import br.com.quanedor.database.contracts.ConversationContract;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.managers.VisibilityManager;
import br.com.quanedor.model.User;
import br.com.quanedor.model.conversation.Conversation;
import br.com.quanedor.services.ConversationService;
import br.com.quanedor.services.impl.ConversationServiceImpl;
import br.com.quanedor.utils.Utils;

import com.android.volley.Response;

import java.util.List;

public class ConversationsFragment extends ConversationBaseFragment implements ConversationAdapter.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Single loader id used for every init and restart of the conversation query.
     */
    private static final int URL_LOADER = 0;
    /**
     * Stays null until onCreateView sets it; setmConversationToEdit reads it only after
     * isVisible() is true, which needs a created view.
     */
    private Boolean isEditMode;
    private RecyclerView mRecyclerView;
    private ConversationAdapter mAdapter;
    /**
     * Name filter for the query; null or empty adds no name condition.
     */
    private String mSearchText;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    private View mLoadingView;
    private View mNoData;
    /**
     * Pending conversation to open. While it is non-null, onCreateLoader uses the per-selection
     * ordering and onLoadFinished scrolls to the top.
     */
    private Conversation mSelectedConversation;
    private ConversationService mService;
    /**
     * Id of the row flagged as selected, with 0 meaning none. onCreateView resets it to 0, and the
     * tablet auto-open in onLoadFinished fires only while it is 0.
     */
    private Integer mLastSelectedItem;
    private Conversation mConversationToEdit;

    /**
     * If the view is already visible in edit mode, the search is re-run with the conversation's
     * name; otherwise onCreateView picks the conversation up.
     */
    public void setmConversationToEdit(Conversation mConversationToEdit) {
        this.mConversationToEdit = mConversationToEdit;

        if (isVisible() && isEditMode) {
            onEditTextChanged(mConversationToEdit.getName());
        }
    }

    public ConversationsFragment() {
    }

    public static ConversationsFragment newInstance() {
        ConversationsFragment fragment = new ConversationsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void setSelectedConversation(Conversation selectedConversation) {
        mSelectedConversation = selectedConversation;
    }

    public Integer getLastSelectedItem() {
        return mLastSelectedItem;
    }

    /**
     * Drops the pending selection and reloads with normal ordering when the new id differs from
     * it. For example, with pending id 7, passing 9 or null clears it and restarts the loader,
     * while passing 7 keeps it.
     */
    public void setLastSelectedItem(Integer lastSelectedItem) {

        this.mLastSelectedItem = lastSelectedItem;

        if (mSelectedConversation != null
                && (mLastSelectedItem == null || !mLastSelectedItem.equals(mSelectedConversation.getId()))) {
            setSelectedConversation(null);
            getLoaderManager().restartLoader(URL_LOADER, null, ConversationsFragment.this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.conversations_fragment, container, false);

        mRecyclerView = (RecyclerView) root.findViewById(R.id.conversations_recycler_view);
        mLoadingView = root.findViewById(R.id.conversations_loading_data);
        mSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.conversation_swipe_container);
        mNoData = root.findViewById(R.id.conversations_no_data);

        // Only phones get the 8dp side padding on the list.
        if (!Utils.isTablet(getActivity())) {
            int padding = Utils.dpToPixels(getResources(), 8);
            mRecyclerView.setPadding(padding, 0, padding, 0);
        }

        // Edit mode must be decided before initLoader below, so the first query already filters by
        // the edited conversation's name.
        if (mConversationToEdit != null) {
            isEditMode = true;
            mSearchText = mConversationToEdit.getName();
            int padding = Utils.dpToPixels(getResources(), 8);
            root.setPadding(padding, 20, padding, 0);
        } else {
            isEditMode = false;
        }

        getLoaderManager().initLoader(URL_LOADER, null, this);
        // Reset on each view creation, so the tablet auto-open in onLoadFinished can fire again.
        mLastSelectedItem = 0;

        return root;
    }

    /**
     * Reuses the host's shared floating button, when there is one, for this screen; its clicks
     * reach onClick, which acts only on the ids listed there.
     */
    public void configFabView() {
        FloatingActionButton fab = mActionListener.requestMainFloatingActionButton();

        if (fab != null) {
            fab.setImageResource(R.drawable.ic_chat_white_36dp);
            fab.setOnClickListener(this);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingView.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The service is built here, so onLoadFinished, onPause and configureConversationInfos
        // rely on onViewCreated having run.
        mService = new ConversationServiceImpl(getActivity());
        configureRecyclerView();
    }

    @Override
    public void onResume() {
        super.onResume();
        actionOnResume(false);
    }

    /**
     * Order matters: optionally clear the old flag, then re-flag the last row and open any pending
     * selection (skipped in edit mode), then request fresh conversations only when connected.
     */
    public void actionOnResume(boolean cleanSelection) {

        if (cleanSelection) {
            clearSelection();
        }

        if (!isEditMode) {
            setSelection(true);
            showSelected();
        }

        if (Utils.checkConnection(getActivity())) {
            mConversationActionListener.requestConversations();
        }
    }

    @Override
    public void onPause() {
        clearSelection();
        // Stops the member lookup started by configureConversationInfos.
        mService.cancelMemberRequest();
        super.onPause();
    }

    /**
     * Recebe os dados do banco de dados e efetua o set na Recycler View
     */
    private void setData(Cursor cursor) {

        if (mAdapter == null) {
            mAdapter = new ConversationAdapter(getActivity(), this);
            mRecyclerView.setAdapter(mAdapter);
        }

        mAdapter.changeCursor(cursor);
    }

    /**
     * Cria e configura a recycler view
     */
    private void configureRecyclerView() {

        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    private void clearSelection() {
        setSelection(false);
    }

    /**
     * Only on tablets, writes isSelected for the row mLastSelectedItem. The update is skipped when
     * the id is not positive, such as the initial 0.
     */
    private void setSelection(Boolean value) {

        if (Utils.isTablet(getActivity())) {

            ContentValues cv = new ContentValues();

            if (mLastSelectedItem > 0) {
                cv.put("isSelected", value);
                getActivity().getContentResolver().update(
                        ConversationContract.CONVERSATION_TABLE_CONTENTURI,
                        cv,
                        "_id = ? ",
                        new String[]{Integer.toString(mLastSelectedItem)});
            }
        }
    }

    @Override
    public void onItemClick(View v, int position) {

        Conversation conversation = mAdapter.getItem(position);

        // The edit-mode list is read-only, so taps do nothing.
        if (conversation == null || isEditMode) {
            return;
        }

        conversation.setTotalMessagesUnread(0);
        conversation.setIsSelected(true);

        // Clears the previous row's flag before setLastSelectedItem below overwrites the id that
        // setSelection targets.
        clearSelection();

        ContentValues cv = new ContentValues();

        // A single update resets the unread count on every device and sets the selection flag only
        // on tablets.
        if (Utils.isTablet(getActivity())) {
            cv.put("isSelected", true);
        }

        cv.put("totalMensagensNaoLidas", 0);

        getActivity().getContentResolver().update(
                ConversationContract.CONVERSATION_TABLE_CONTENTURI,
                cv,
                "_id = ? ",
                new String[]{Integer.toString(conversation.getId())});

        // Recording the tapped id also drops a pending selection that points at a different
        // conversation.
        setLastSelectedItem(conversation.getId());

        // Fetches the member names in the background and stores them in this row for the subtitle.
        configureConversationInfos(conversation.getId());

        mConversationActionListener.openTalkFragment(conversation);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        CursorLoader cursorLoader = null;

        switch (id) {
            case URL_LOADER:

                // Every query filters by the user's email; a search adds a LIKE with the text
                // wrapped in %. For example, search "math" gives the arguments [email, "%math%"].
                String sWhereClause = "email_user= ? ";
                String[] sWhereArguments = new String[]{getUser().getEmail()};

                if (!TextUtils.isEmpty(mSearchText)) {
                    sWhereClause += " AND nome LIKE  ?";
                    sWhereArguments = new String[]{getUser().getEmail(), "%" + mSearchText + "%"};
                }

                String orderByClause = ConversationContract.sOrderByClause;

                if (mSelectedConversation != null) {
                    orderByClause = ConversationContract.sOrderByClausePerSelection;
                }

                cursorLoader = new CursorLoader(getActivity(),
                        ConversationContract.CONVERSATION_TABLE_CONTENTURI,
                        ConversationContract.sProjection,
                        sWhereClause,
                        sWhereArguments,
                        orderByClause);
                break;
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        String timestamp = mService.retrieveTimestampConversation();

        // With a pending selection, the list jumps back to its first position.
        if (mSelectedConversation != null) {
            mRecyclerView.scrollToPosition(0);
        }

        // When rows exist, the loading and no-data views are hidden. With no rows, being offline
        // or having a stored timestamp hides loading and shows no-data on phones. Otherwise
        // (online, no timestamp) the loading view stays up while the first fetch is pending.
        if (data.getCount() > 0) {
            disableLoadingView();
            mNoData.setVisibility(View.GONE);
        } else {
            if (!Utils.checkConnection(getActivity()) || timestamp != null) {
                disableLoadingView();
                if (!Utils.isTablet(getContext())) {
                    mNoData.setVisibility(View.VISIBLE);
                }
            } else if (TextUtils.isEmpty(timestamp)) {
                mNoData.setVisibility(View.GONE);
            }
        }

        setData(data);

        // On a visible tablet screen with nothing selected yet, the first row is opened
        // automatically; onItemClick then sets mLastSelectedItem, which stops this from repeating.
        if (Utils.isTablet(getActivity()) && VisibilityManager.isVisible() && mLastSelectedItem == 0 && mAdapter.getItemCount() > 0) {
            // A null view is acceptable because onItemClick never reads it.
            onItemClick(null, 0);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // With the cursor gone, the adapter is emptied and phones show the no-data view.
        setData(null);
        disableLoadingView();
        if (!Utils.isTablet(getContext())) {
            mNoData.setVisibility(View.VISIBLE);
        }
    }

    private void disableLoadingView() {
        mLoadingView.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {

        if (Utils.checkConnection(getActivity())) {
            mConversationActionListener.requestConversations();
        } else {
            showToast(getResources().getString(R.string.no_connection));
            // Offline, no request is made, so the swipe spinner is stopped here.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Empty text becomes null so onCreateLoader adds no name condition; each call restarts the
     * query, and it always returns true.
     */
    public boolean onEditTextChanged(String text) {

        if (TextUtils.isEmpty(text)) {
            mSearchText = null;
        } else {
            mSearchText = text;
        }

        getLoaderManager().restartLoader(URL_LOADER, null, ConversationsFragment.this);

        return true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.conversations_add_new_talk_button:

                mConversationActionListener.openAddConversation(-1);

                break;
            case R.id.fab_post_portrayed:

                mConversationActionListener.openAddConversation(-1);

                break;
            default:
                break;
        }
    }

    /**
     * Opens the pending conversation. It clears the old flag, records the new id (which keeps
     * mSelectedConversation because the ids match), flags it, opens the talk and reloads with the
     * selection ordering.
     */
    private void showSelected() {

        if (mSelectedConversation != null) {
            clearSelection();
            setLastSelectedItem(mSelectedConversation.getId());
            setSelection(true);
            mConversationActionListener.openTalkFragment(mSelectedConversation);
            getLoaderManager().restartLoader(URL_LOADER, null, ConversationsFragment.this);
        }
    }

    /**
     * Cancels any earlier lookup so that only the latest one is running. The reply joins the
     * member names with ", ", so [A, B, C] gives "A, B, C" and an empty list gives "". Errors are
     * ignored.
     */
    public void configureConversationInfos(final int id) {

        mService.cancelMemberRequest();
        mService.retrieveConversationMembers(getUser(), id, new Response.Listener<List<User>>() {
            @Override
            public void onResponse(List<User> response) {
                String detailTitle = "";

                for (int i = 0; i < response.size(); i++) {

                    if (i == response.size() - 1) {
                        detailTitle = detailTitle + response.get(i).getName();
                    } else {
                        detailTitle = detailTitle + response.get(i).getName() + ", ";
                    }
                }

                saveNameMembers(id, detailTitle);
            }
        }, new ResponseError() {
            @Override
            public void onExceptionResponse(Exception ex) {
            }
        });
    }

    private void saveNameMembers(int id, String nameMembers) {

        // The reply can arrive after the fragment has detached; with no activity, the write is
        // skipped.
        if (getActivity() != null) {
            ContentValues cv = new ContentValues();
            cv.put("nameMembers", nameMembers);
            getActivity().getContentResolver().update(
                    ConversationContract.CONVERSATION_TABLE_CONTENTURI,
                    cv,
                    "_id =? ",
                    new String[]{Integer.toString(id)});
        }
    }
}
