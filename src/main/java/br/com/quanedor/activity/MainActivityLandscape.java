/*
 * Landscape screen built on MainActivity with two tabbed pages in a ViewPager: page 0 is the feed
 * fragment and page 1 is the conversation fragment, both fetched from the adapter by index.
 * Choosing a post action opens a post dialog inside the feed and sets an editing flag; while it is
 * set, student selections go to that dialog instead of refreshing the feed, and onCloseDialog
 * clears it. The inherited conversation loader drives the badge on the second tab. A toolbar popup
 * leads to settings, help and logoff. A created conversation comes back through onActivityResult
 * with request code 5.
 */
package br.com.quanedor.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.quanedor.R;
import br.com.quanedor.services.intents.ConversationIntentService;
import br.com.quanedor.activity.conversation.CreateConversationActivity;
import br.com.quanedor.activity.conversation.EditConversationActivity;
import br.com.quanedor.adapter.VpFragmentLandscapeAdapter;
import br.com.quanedor.converter.ConversationConverter;
import br.com.quanedor.dao.ConversationDAO;
import br.com.quanedor.fragment.BasePostDialog;
import br.com.quanedor.fragment.ClassStudentFragmentList;
import br.com.quanedor.fragment.FeedLandscapeFragment;
import br.com.quanedor.fragment.PostAbsenceFragment;
import br.com.quanedor.fragment.conversation.ConversationLandscapeFragment;
import br.com.quanedor.interfaces.ConversationActionListener;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.model.ActionType;
import br.com.quanedor.model.ClassStudent;
import br.com.quanedor.model.Student;
import br.com.quanedor.model.conversation.Conversation;
import br.com.quanedor.model.permissions.Permission;
import br.com.quanedor.model.post.NewsPost;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityLandscape extends MainActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener, ConversationActionListener {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private VpFragmentLandscapeAdapter mVpFragmentLandscapeAdapter;
    private TextView mUserNameView;
    private TextView mUserEmailView;
    private ImageButton mConfigButton;
    /**
     * True from onActivitySelected until onCloseDialog. It decides whether a Student selection
     * updates the open post dialog or the feed.
     */
    private Boolean mIsEditing;
    /**
     * The post dialog currently open inside the feed, or null when none is open; it is cleared in
     * onCloseDialog.
     */
    private BasePostDialog mBasePostDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar);
        setSupportActionBar(toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbar.setPadding(0, 0, 0, 0);

        mTabLayout = (TabLayout) findViewById(R.id.main_sliding_tabs);
        mViewPager = (ViewPager) findViewById(R.id.main_view_pager);

        mUserNameView = (TextView) findViewById(R.id.user_name);
        mUserEmailView = (TextView) findViewById(R.id.user_email);

        mConfigButton = (ImageButton) findViewById(R.id.action_bar_config_button);

        mVpFragmentLandscapeAdapter = new VpFragmentLandscapeAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(mVpFragmentLandscapeAdapter);
        mViewPager.addOnPageChangeListener(this);

        mTabLayout.setupWithViewPager(mViewPager);
        // Every tab is first drawn unselected with a zero badge, then tab 0 is marked selected,
        // matching the pager's initial page.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            mVpFragmentLandscapeAdapter.applyTabView(i, false, mTabLayout.getTabAt(i));
            mVpFragmentLandscapeAdapter.setBadge(mTabLayout.getTabAt(i), 0);
        }

        mVpFragmentLandscapeAdapter.applyTabView(0, true, mTabLayout.getTabAt(0));

        mUserNameView.setText(getCurrentUser().getName());
        mUserEmailView.setText(getCurrentUser().getEmail());

        mConfigButton.setOnClickListener(this);

        mIsEditing = false;
    }

    private FeedLandscapeFragment getFeedFragment() {
        return (FeedLandscapeFragment) mVpFragmentLandscapeAdapter.getRegisteredFragment(0);
    }

    /**
     * "Atualizar" of the class list in the left pane loads the classes again.
     */
    @Override
    public void onRefreshData() {
        // The class list lives in the feed fragment's left container; the refresh is skipped when
        // another fragment is shown there.
        Fragment left = getFeedFragment().getChildFragmentManager().findFragmentById(R.id.left_fragment_container);
        if (left instanceof ClassStudentFragmentList) {
            ((ClassStudentFragmentList) left).getClassStudentListData();
        }
    }

    private ConversationLandscapeFragment getConversationFragment() {
        return (ConversationLandscapeFragment) mVpFragmentLandscapeAdapter.getRegisteredFragment(1);
    }

    /***
     * ON PAGE VIEW CHANGE METHODS
     **/
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Redraws all tabs as unselected and then highlights only the new position, so exactly one
        // tab looks selected.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            mVpFragmentLandscapeAdapter.applyTabView(i, false, mTabLayout.getTabAt(i));
        }
        mVpFragmentLandscapeAdapter.applyTabView(position, true, mTabLayout.getTabAt(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /***
     * ON CLICK AND ON MENU ITEM CLICK METHODS
     **/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_config_button:
                // The popup is anchored to the config button, and its item clicks come back to
                // onMenuItemClick.
                PopupMenu popup = new PopupMenu(this, v);
                MenuInflater inflater = popup.getMenuInflater();
                popup.setOnMenuItemClickListener(this);
                inflater.inflate(R.menu.main, popup.getMenu());
                popup.show();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_action_bar_config:
                openActivity(ConfigurationsActivity.class);
                break;
            case R.id.item_action_bar_help:
                openActivity(HelpActivity.class);
                break;
            case R.id.item_action_bar_logoff:
                logoff();
                break;
            default:
                break;
        }
        // Returns true even for unknown items, so every click is treated as handled.
        return true;
    }

    @Override
    public void openTalkFragment(Conversation conversation) {
        getConversationFragment().openTalkFragment(conversation);
    }

    @Override
    public void requestConversations() {
        // Requests conversations immediately, independent of the task scheduled in
        // MainActivity.onResume.
        startService(new Intent(this, ConversationIntentService.class));
    }
    /***
     * ON LOAD FINISHED AND ON LOADER RESET METHODS
     **/

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Reads the first column of the first row as the conversation tab's badge.
        if (data.getCount() > 0) {
            // The cursor is non-empty here, so moveToFirst positions it on the row holding the
            // total.
            if (data.moveToFirst()) {
                mVpFragmentLandscapeAdapter.setBadge(mTabLayout.getTabAt(1), data.getInt(0));
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Resets the conversation tab badge to zero when the loader's cursor is released.
        mVpFragmentLandscapeAdapter.setBadge(mTabLayout.getTabAt(1), 0);
    }

    /***
     * FRAGMENTS ACTION LISTENER METHODS
     **/

    @Override
    public void onItemSelected(Object item) {
        // A ClassStudent switches the feed to its students. A Student either fills the open post
        // dialog or, with no dialog, refreshes the feed and shows its posts tab. Other objects do
        // nothing.
        if (item instanceof ClassStudent) {
            getFeedFragment().openStudentFragment();
            getFeedFragment().onStudentClassSelectedChanged();
        }
        if (item instanceof Student) {
            if(mIsEditing) {
                setStudentsToPost();
            } else {
                getFeedFragment().onStudentChanged();
                getFeedFragment().showPostsTab();
            }
        }
    }

    /**
     * The absence dialog also receives the full student list alongside the selected ones; other
     * dialogs get only the selection.
     */
    private void setStudentsToPost() {
        if(mBasePostDialog != null) {
            mBasePostDialog.setSelectedStudents(getFeedFragment().getSelectedStudents());
            if(mBasePostDialog instanceof PostAbsenceFragment) {
                ((PostAbsenceFragment) mBasePostDialog).setStudents(getFeedFragment().getSelectedStudents(), getFeedFragment().getStudents());
            }
        }
    }

    @Override
    public List<ActionType> getPostActivitiesActionBar() {
        return getFeedFragment().getPostActivitiesActionBar();
    }

    @Override
    public void onActivitySelected(ActionType activity) {
        // The chat action opens a conversation with the first selected student, index 0. Every
        // other action builds a post dialog, hides the posts tab and enters editing mode.
        FeedLandscapeFragment frag = getFeedFragment();
        // the message option opens the chat instead of a post
        if (activity.getId() == ActionType.ACT_ID_CHAT)
            openChatFragment(frag.getSelectedStudents().get(0));
        else {
            mBasePostDialog = (BasePostDialog) getPostToShow(activity, frag.getStudents(), frag.getSelectedStudents(), frag.getPermission());
            frag.openPostFragment(mBasePostDialog);
            getFeedFragment().hidePostsTab();
            isEditing(true);
        }
    }

    @Override
    public void openChatFragment(Student student) {
        // Switches to the conversation page with animation before showing the student's
        // conversation, then clears the feed's post selection.
        mViewPager.setCurrentItem(1, true);
        getConversationFragment().showStudentConversation(student);
        getFeedFragment().clearPostsSelection();
    }

    @Override
    public void sendPost(NewsPost newsPost) {
        // A post needs at least one student. With a null or empty list, only the toast is shown
        // and the dialog stays open. With one or more students, the post is sent and the dialog
        // closed.
        if(newsPost.getStudentList() != null && newsPost.getStudentList().size() != 0 ) {
            super.sendPost(newsPost);
            onCloseDialog(null);
        } else {
            showToast(getResources().getString(R.string.missing_students_post));
        }
    }

    @Override
    public void onCloseDialog(ActionType action) {
        // Guarded by the editing flag, so a second close, or a close with no dialog open, does
        // nothing.
        if(mIsEditing) {
            getFeedFragment().closePostFragment();
            mBasePostDialog = null;
            isEditing(false);
        }
    }

    /***
     *
     * HELPER METHODS
     **/

    @Override
    public void closeFragment() {
        // On the feed page, back returns the feed to the class list; on the conversation page, the
        // inherited behavior applies.
        if (mViewPager.getCurrentItem() == 0) {
            getFeedFragment().openClassStudentFragment();
        } else {
            super.closeFragment();
        }
    }

    public void isEditing(Boolean isEditing) {
        mIsEditing = isEditing;
    }

    @Override
    protected void onAfterSendSucessPost(NewsPost newsPost) {
        // Re-reads the same async flag sendNewsPost used, so the feed knows whether the post was
        // sent or only cached.
        Boolean shouldSendAsynchronous = CacheManager.getInstance(this).getShouldSendPostsAsync();
        getFeedFragment().onAfterSendSucessPost(newsPost, shouldSendAsynchronous);
    }

    @Override
    public Map<String, String> requestSelectedStudents() {
        //when it goes to Conversation Fragment
        return getFeedFragment() == null ? new HashMap<String, String>() : getFeedFragment().requestSelectedStudents();
    }

    @Override
    public ClassStudent requestSelectedClassStudents() {
        //when it goes to Conversation Fragment
        return getFeedFragment() == null ? null : getFeedFragment().requestSelectedClassStudents();
    }


    @Override
    public void openAddConversation(final int fragmentToShow) {
        // The create screen opens only after the permission request answers successfully; request
        // code 5 is matched in onActivityResult.
        retrievePermissions(getCurrentUser().getToken(), new Response.Listener<Permission>() {
            @Override
            public void onResponse(Permission response) {
                Intent i = new Intent(MainActivityLandscape.this, CreateConversationActivity.class);
                startActivityForResult(i, 5);
            }
        });
    }

    @Override
    public void openEditConversation(Conversation conversation, boolean isReadOnly) {
        Intent i = new Intent(this, EditConversationActivity.class);
        try {
            // If converting the conversation throws, no extras are added, yet the edit screen is
            // still started.
            i.putExtra("CONVERSATION", ConversationConverter.conversationToJSON(conversation).toString());
            i.putExtra("IS_READ_ONLY_MODE", isReadOnly);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(i);
    }

    @Override
    public void onAfterCreateConversation(Conversation c) {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 1 with request code 5 is handled: the returned JSON is parsed into
        // a Conversation and selected in the conversation page. A parse failure is only printed.
        if (data != null) {
            if (resultCode == 1) {
                switch (requestCode) {
                    //new conversation
                    case 5:
                        try {
                            Conversation c = ConversationDAO.parseConversation(new JSONObject(data.getStringExtra("RESULT_CREATE_CONVERSATION")));
                            getConversationFragment().setSelectedConversation(c);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    }
}
