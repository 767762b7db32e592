/*
 * Lets the user search students by name and open a conversation with the one tapped. Typing three
 * or more characters sends a search for the cached user. Each non-null result is sorted by name
 * and handed to one reused adapter, and it decides whether the list or the no-data view shows,
 * with the loading view covering the wait. Tapping a row builds a student conversation from
 * mStudentList at that position and passes the first conversation the service returns to the
 * conversation listener. Failures from either request go to the action listener.
 */
package br.com.quanedor.fragment.conversation;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.quanedor.R;
import br.com.quanedor.adapter.SelectStudentToConversationAdapter;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.model.Student;
import br.com.quanedor.model.User;
import br.com.quanedor.model.conversation.Conversation;
import br.com.quanedor.services.ConversationService;
import br.com.quanedor.services.impl.ConversationServiceImpl;
import br.com.quanedor.utils.comparators.ComparatorByName;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectStudentToConversationFragment extends ConversationBaseFragment implements SelectStudentToConversationAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener, View.OnClickListener {

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private View mLoadingView;
    private SearchView mSearchStudents;
    private View mNoData;
    /**
     * Last query of at least three characters; it is null until one is typed, and onRefresh reuses
     * it.
     */
    private String mSearchText;
    private ConversationService mService;
    private SelectStudentToConversationAdapter mAdapter;
    /**
     * Holds the list last shown, so item positions from the adapter index into it; short queries
     * clear it in place.
     */
    private List<Student> mStudentList = new ArrayList<>();
    private ComparatorByName mComparatorByName = new ComparatorByName();
    /**
     * Refreshed from the cache on each search and used later as the creator when a row is tapped.
     */
    private User mUser;

    public static SelectStudentToConversationFragment newInstance() {
        SelectStudentToConversationFragment fragment = new SelectStudentToConversationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_select_student_to_conversation, container, false);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.select_student_to_conversation_recycler_view);
        mLoadingView = root.findViewById(R.id.select_student_to_conversation_loading_data);
        mSearchStudents = (SearchView) root.findViewById(R.id.select_student_to_conversation_search_view);
        mNoData = root.findViewById(R.id.select_student_to_conversation_no_data);
        mService = new ConversationServiceImpl(getContext());
        // The screen starts on the no-data view until a search returns students.
        showNoData();
        configureRecyclerView();
        configureSearchView();
        return root;
    }

    /**
     * Each caller passes VISIBLE to exactly one view, so the list, loading and no-data views never
     * show together.
     */
    private void setVisibility(int vRecyclerView, int vLoadingView, int vNoData) {
        mRecyclerView.setVisibility(vRecyclerView);
        mLoadingView.setVisibility(vLoadingView);
        mNoData.setVisibility(vNoData);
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
        // Declares that the list's size does not depend on adapter contents, letting RecyclerView
        // skip relayout when items change.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    private void configureSearchView() {
        mSearchStudents.setQueryHint(getResources()
                .getString(R.string.students_search_bar_hint));
        // Shows the search field expanded, rather than as an icon, from the start.
        mSearchStudents.setIconifiedByDefault(false);
        mSearchStudents.setIconified(false);
        mSearchStudents.setOnQueryTextListener(this);
    }

    public void getConversationStudents(String studentName) {
        // With no cached user nothing is sent and the views stay as they were.
        mUser = CacheManager.getInstance(getContext()).retrieveUserFromCache();
        if (mUser != null) {
            showLoadingView();

            mService.searchConversationStudents(mUser, studentName, new Response.Listener<List<Student>>() {
                @Override
                public void onResponse(List<Student> response) {
                    // An answer to an older query than the one now typed is dropped; a refresh before
                    // any search has no query to be stale against.
                    if (studentName == null || studentName.equals(mSearchStudents.getQuery().toString())) {
                        setAdapter(response);
                    }
                }
            }, new ResponseError() {
                @Override
                public void onExceptionResponse(Exception ex) {
                    // setAdapter ignores null, so a failure leaves the current list; the loading
                    // view gives way to the no-data view and the error is reported.
                    setAdapter(null);
                    showNoData();
                    mActionListener.onErrorRequest(ex);
                }
            });
        }
    }

    /**
     * Sorts the given list in place by name and keeps it as mStudentList. The adapter is created
     * on first use, and later calls only swap its data. A null list changes nothing.
     */
    public void setAdapter(List<Student> response) {
        if (response != null) {
            mStudentList = response;
            Collections.sort(mStudentList, mComparatorByName);

            if (mAdapter == null) {
                mAdapter = new SelectStudentToConversationAdapter(mStudentList, getActivity(), this);
            } else {
                mAdapter.setmDataSet(mStudentList);
            }

            // An empty result, such as the list cleared for a short query, shows the no-data view
            // instead of an empty list.
            if (mAdapter.getItemCount() == 0) {
                showNoData();
            } else {
                showRecyclerView();
            }

            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting follows the same rules as typing, so a short submitted query is not searched.
        return onQueryTextChange(query);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Example: "Jo" (2 characters) clears the list, shows no data and returns false; "Joa" (3)
        // is remembered and searched, returning true.
        if(newText.length() < 3) {
            mStudentList.clear();
            setAdapter(mStudentList);
            return false;
        } else {
            mSearchText = newText;
            getConversationStudents(newText);
            return true;
        }
    }

    @Override
    public void onRefresh() {
        // Before any long enough query this searches with null, whose answer the response check
        // always accepts.
        getConversationStudents(mSearchText);
    }

    @Override
    public void onItemClick(View view, int position) {
        Conversation conversation = new Conversation();
        // Positions match mStudentList because the adapter was given that same sorted list.
        Student s = mStudentList.get(position);
        conversation.setStudent(s);
        conversation.setType(Conversation.STUDENT);
        conversation.setName(s.getName());

        mService.createConversation(mUser, conversation, new Response.Listener<List<Conversation>>() {
            @Override
            public void onResponse(List<Conversation> response) {
                // Only the first returned conversation is passed on.
                mConversationActionListener.onAfterCreateConversation(response.get(0));
            }
        }, new ResponseError() {
            @Override
            public void onExceptionResponse(Exception ex) {
                mActionListener.onErrorRequest(ex);
            }
        });
    }
}
