/*
 * Hosts the main screen as a MainActivity subclass: a two-page pager with tabs (timeline at
 * position 0, conversations at position 1) under a custom toolbar with logo, title, search, filter
 * and settings buttons. onCreate finds the views and wires the listeners, then configureViewPager
 * builds the tabs. onPageSelected, which onResume also re-runs, sets the floating button and which
 * toolbar buttons each page shows. Search mode is tracked in isSearchTalkView and switched through
 * hideActionBar, and typed text is forwarded to the conversations fragment. Results from the
 * student picker (request 2) and from post creation (request 3) come back through
 * onActivityResult.
 */
package br.com.quanedor.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.quanedor.R;
import br.com.quanedor.activity.conversation.ChatMessagesActivity;
import br.com.quanedor.activity.conversation.CreateConversationActivity;
import br.com.quanedor.adapter.VpFragmentAdapter;
import br.com.quanedor.converter.ConversationConverter;
import br.com.quanedor.dao.NewsPostDAO;
import br.com.quanedor.dao.StudentDAO;
import br.com.quanedor.fragment.ActionFragmentList;
import br.com.quanedor.fragment.TimelineFragment;
import br.com.quanedor.fragment.conversation.ConversationsFragment;
import br.com.quanedor.interfaces.ConversationActionListener;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.model.ActionType;
import br.com.quanedor.model.Student;
import br.com.quanedor.model.User;
import br.com.quanedor.model.conversation.Conversation;
import br.com.quanedor.model.permissions.Permission;
import br.com.quanedor.model.post.NewsPost;
import br.com.quanedor.services.intents.ConversationIntentService;
import br.com.quanedor.utils.Utils;
import br.com.quanedor.utils.bitmaps.BitmapUtils;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityPortrayed extends MainActivity implements
        PopupMenu.OnMenuItemClickListener,
        ViewPager.OnPageChangeListener,
        TextWatcher,
        View.OnClickListener,
        ConversationActionListener

{
    // Attributes
    private CharSequence mTitle;
    private CharSequence mDrawerTitle;
    /**
     * Raw JSON text from the student picker's "RESULT_STUDENTS_SELECTED" extra. It is kept
     * unparsed, parsed again on each requestSelectedStudents call, and reset to null by
     * clearFilterStudents.
     */
    private String mSelectedStudents;
    private boolean firstLoad = true;
    private ActionFragmentList mActionFragmentList;
    private String mActionButton;
    private User user;
    // drawer-layout elements
    private LayoutInflater inflater;
    private LinearLayout headerView;
    private TextView userName;
    private ImageView userIcon;
    private Menu postMenu;
    private VpFragmentAdapter mVpFragmentAdapter;
    // view's elements!
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private ImageButton mSearchButton,
            mCleanSearchButton,
            mConfigButton,
            mBackSearchButton,
            mFilterButton,
            mIconeDrawer;
    /**
     * True while the toolbar is in search mode. Each path out of search mode (the back button, the
     * search back arrow, opening a conversation) resets it together with clearing the text and
     * calling hideActionBar(false).
     */
    private Boolean isSearchTalkView;
    private EditText mSearchEditText;
    private TextView mCustomTitle;
    private ImageView mLogoApplication;

    /**
     * Stays null until page 1 has been selected once. Until then onTextChanged ignores typed text.
     */
    private ConversationsFragment mConversationsFragment;

    /**
     * The back stack entry names double as toolbar titles (see setActionbarTitle), and the root
     * entry is named after R.string.short_app_name.
     */
    private FragmentManager mFragmentManager;
    /**
     * The single floating button for every page. Fragments get it through
     * requestMainFloatingActionButton.
     */
    private FloatingActionButton mFab;

    private android.support.v7.widget.Toolbar toolbar;
    private AppBarLayout mAppBarLayout;
    private View.OnClickListener mLogoListener;

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_portrayed);

        // The custom action bar layout replaces the default title display, so mCustomTitle is the
        // only visible title.
        toolbar = (Toolbar) findViewById(R.id.action_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setCustomView(R.layout.main_activity_custom_action_bar_portrayed);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        mFragmentManager = getSupportFragmentManager();

        mCustomTitle = (TextView) findViewById(R.id.action_bar_custom_title);

        mSearchButton = (ImageButton) findViewById(R.id.action_bar_search_button);
        mFilterButton = (ImageButton) findViewById(R.id.action_bar_filter_button);
        mBackSearchButton = (ImageButton) findViewById(R.id.action_bar_back_search_button);
        mCleanSearchButton = (ImageButton) findViewById(R.id.action_bar_clean_edit_text_button);
        mConfigButton = (ImageButton) findViewById(R.id.action_bar_config_button);

        mSearchEditText = (EditText) findViewById(R.id.action_bar_search_edit_text);
        mTabLayout = (TabLayout) findViewById(R.id.main_sliding_tabs);
        mViewPager = (ViewPager) findViewById(R.id.main_view_pager);
        mFab = (FloatingActionButton) findViewById(R.id.fab_post_portrayed);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);

        user = super.getCurrentUser();

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = (LinearLayout) inflater.inflate(R.layout.left_drawer_header, null);

        userName = (TextView) headerView.findViewById(R.id.headerUserName);
        userIcon = (ImageView) headerView.findViewById(R.id.headerUserIcon);
        userIcon.setImageBitmap(BitmapUtils.getRoundedShape(BitmapUtils.DrawableToBitmap(getResources(), R.drawable.icone_generico)));

        String userFullName = "";

        if (!TextUtils.isEmpty(user.getName())) {
            String[] fullNameTokenizer = user.getName().split(" ");
            userFullName = fullNameTokenizer[0];
        }

        mLogoApplication = (ImageView) findViewById(R.id.action_bar_logo);
        mLogoApplication.setOnClickListener(this);
        mLogoApplication.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_launcher));

        mFilterButton.setOnClickListener(this);
        mSearchButton.setOnClickListener(this);
        mBackSearchButton.setOnClickListener(this);
        mCleanSearchButton.setOnClickListener(this);
        mCleanSearchButton.setImageDrawable(Utils.setColorIconWithId(
                R.drawable.icone_topo_limpar_pesquisa, R.color.gray, this));
        mConfigButton.setOnClickListener(this);

        mActionFragmentList = new ActionFragmentList();
        mActionFragmentList.setActionListener(this);

        // Hides the soft keyboard as soon as the search field loses focus, so the keyboard does
        // not stay up after leaving search mode.
        mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager inputManager =
                            (InputMethodManager) MainActivityPortrayed.this.getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(MainActivityPortrayed.this.mSearchEditText
                            .getWindowToken(), 0);
                }
            }
        });

        // Set before configureViewPager so that the screen starts outside search mode before
        // anything can read the flag.
        isSearchTalkView = false;
        configureViewPager();
    }


    private void configureViewPager() {
        // setupWithViewPager creates one tab per adapter page, so the loop below covers exactly
        // the adapter's pages.
        mVpFragmentAdapter = new VpFragmentAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(mVpFragmentAdapter);
        mViewPager.addOnPageChangeListener(this);
        mTabLayout.setupWithViewPager(mViewPager);

        // First draws every tab as unselected with a zero badge, then marks tab 0 selected,
        // because the pager starts on page 0 and no page-change callback fires for it.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            mVpFragmentAdapter.applyTabView(i, false, mTabLayout.getTabAt(i));
            mVpFragmentAdapter.setBadge(mTabLayout.getTabAt(i), 0);
        }

        mVpFragmentAdapter.applyTabView(0, true, mTabLayout.getTabAt(0));
    }

    /**
     * true enters search mode: the logo, title, search, config buttons and tabs are hidden, the
     * back arrow and text field are shown, and the toolbar colour animates from primary to white.
     * false reverses each of these and also hides the clear button. Entering does not show the
     * clear button; onTextChanged shows it once text is typed. The filter button is left as it is
     * in both cases.
     */
    public final void hideActionBar(Boolean hide) {
        if (hide) {
            mLogoApplication.setVisibility(View.GONE);
            mCustomTitle.setVisibility(View.GONE);
            mSearchButton.setVisibility(View.GONE);
            mConfigButton.setVisibility(View.GONE);
            mBackSearchButton.setVisibility(View.VISIBLE);
            mSearchEditText.setVisibility(View.VISIBLE);
            mTabLayout.setVisibility(View.GONE);

            Utils.changeToolBarColorWithAnimation(R.color.primary_toolbar_color, R.color.white,
                    toolbar, this);
        } else {
            mLogoApplication.setVisibility(View.VISIBLE);
            mCustomTitle.setVisibility(View.VISIBLE);
            mSearchButton.setVisibility(View.VISIBLE);
            mConfigButton.setVisibility(View.VISIBLE);
            mBackSearchButton.setVisibility(View.GONE);
            mSearchEditText.setVisibility(View.GONE);
            mCleanSearchButton.setVisibility(View.GONE);
            mTabLayout.setVisibility(View.VISIBLE);

            Utils.changeToolBarColorWithAnimation(R.color.white, R.color.primary_toolbar_color,
                    toolbar, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the per-tab FAB and toolbar buttons for the current page, once the pager has
        // made its pages (on the first resume it makes them only when it is first laid out). The
        // text listener is added here and removed in onPause, so it is registered once per resume.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                onPageSelected(mViewPager.getCurrentItem());
            }
        });
        // The text listener is removed in onPause, so a listener added here is never registered
        // twice.
        mSearchEditText.addTextChangedListener(this);
        // Restores the launcher logo, because the filter button swaps it for a back arrow before
        // opening the student picker.
        mLogoApplication.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_launcher));
    }

    @Override
    public void onPause() {
        // Cancels every pending request of the post service before the screen leaves the
        // foreground. Removing the listener here pairs with adding it in onResume.
        getPostService().cancelAll();
        mSearchEditText.removeTextChangedListener(this);
        super.onPause();
    }

    @Override
    public void onErrorRequest(Exception error) {
        super.onErrorRequest(error);
    }

    @Override
    public void onGetDataSucess(String requester) {
        if (requester.matches("FRAGMENT_CLASS")) {

        }
        super.onGetDataSucess(requester);
    }

    /**
     * Returns true without inflating anything. The settings entries come from the popup built in
     * onClick instead.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Método que retorna o fragment instanciado no topo da pilha de fragmentos
     *
     * @return - fragment no topo da pilha de fragmentos exibidos
     */
    private Fragment getCurrentFragment() {
        // Looks the fragment up by the top back stack entry's name. This finds it only if the
        // fragment was added with a tag equal to that name.
        String tag = null;

        if (mFragmentManager.getBackStackEntryCount() >= 1) {
            tag = mFragmentManager
                    .getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 1).getName();
        }

        return mFragmentManager.findFragmentByTag(tag);
    }


    @Override
    public void onCloseDialog(ActionType action) {
        popToNavigationStackRoot();
    }

    /**
     * Pops down to the entry named after R.string.short_app_name. Flags 0 keep that entry, so the
     * root stays on the stack.
     */
    private void popToNavigationStackRoot() {
        mFragmentManager.popBackStackImmediate(
                getResources().getString(R.string.short_app_name), 0);
        onAfterPopBackStack();
    }

    private void popNavigationStack() {
        // The immediate pop makes the new back stack count visible to onAfterPopBackStack straight
        // away. An asynchronous pop would leave the title one step behind.
        mFragmentManager.popBackStackImmediate();
        onAfterPopBackStack();
    }

    private void showFilterButton(int visibility) {
    }

    /**
     * The title is the top entry's name. With an empty stack the current title is left unchanged.
     */
    private void setActionbarTitle() {
        if (mFragmentManager.getBackStackEntryCount() >= 1) {
            String title = this.mFragmentManager
                    .getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 1).getName();
            mCustomTitle.setText(title);
        }
    }

    @Override
    public void onBackPressed() {
        // Only a count of exactly 1 hands over to the base class. A count of 0, or 2 or more,
        // stays here, where search mode is closed first and otherwise one entry is popped.
        if (mFragmentManager.getBackStackEntryCount() == 1) {
            super.onBackPressed();
        } else {
            if (isSearchTalkView) {
                // Clearing the text before leaving search mode lets the text watcher pass an empty
                // filter to the conversations fragment.
                mSearchEditText.setText("");
                mLogoApplication.setImageDrawable(
                        ContextCompat.getDrawable(this, R.drawable.ic_launcher));
                hideActionBar(false);
                isSearchTalkView = false;
            } else {
                popNavigationStack();
            }
        }
    }

    /**
     * Called after every pop, both to the root and by one entry, so the toolbar title follows the
     * new top entry.
     */
    private void onAfterPopBackStack() {
        setActionbarTitle();

        if (mFragmentManager.getBackStackEntryCount() <= 1) {
            showFilterButton(View.GONE);
        }
    }

    @Override
    public void closeFragment() {
        // The base class handles its part first, and then one back stack entry is popped.
        super.closeFragment();
        popNavigationStack();
    }

    @Override
    public void clearFilterStudents() {
        super.clearFilterStudents();
        // With the JSON cleared, requestSelectedStudents returns an empty map until the picker
        // returns new students.
        this.mSelectedStudents = null;
    }

    @Override
    public void sendPost(NewsPost newsPost) {
        super.sendPost(newsPost);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke is passed to the conversations fragment as the search text. The clear
        // button shows only while there is text. For example, typing "a" shows it, and deleting
        // that "a" hides it again.
        if (mConversationsFragment != null) {
            mConversationsFragment.onEditTextChanged(s.toString());

            if (TextUtils.isEmpty(s)) {
                mCleanSearchButton.setVisibility(View.GONE);
            } else {
                mCleanSearchButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_back_search_button:
                // Leaves search mode: clears the text, restores the launcher logo and the normal
                // toolbar, then resets the flag.
                mSearchEditText.setText("");
                mLogoApplication.setImageDrawable(ContextCompat.getDrawable(this,
                        R.drawable.ic_launcher));
                hideActionBar(false);
                isSearchTalkView = false;
                break;
            case R.id.action_bar_search_button:
                // The arrow is tinted gray because hideActionBar(true) turns the toolbar white.
                // The field then takes focus, and the keyboard is requested with SHOW_IMPLICIT.
                mBackSearchButton.setImageDrawable(Utils.setColorIconWithId(
                        R.drawable.ic_arrow_back, R.color.gray,
                        MainActivityPortrayed.this));
                this.hideActionBar(true);

                isSearchTalkView = true;

                mSearchEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mSearchEditText, InputMethodManager.SHOW_IMPLICIT);
                break;
            case R.id.action_bar_clean_edit_text_button:
                // Clearing the text also triggers onTextChanged, which hides this button and
                // resets the conversation filter.
                mSearchEditText.setText("");
                break;
            case R.id.action_bar_logo:
                // The logo works as a back button. With exactly 2 entries the pop leaves only the
                // root, so the launcher icon comes back. A single entry (the root) is never popped
                // from here.
                if (mFragmentManager.getBackStackEntryCount() == 2) {
                    mLogoApplication.setImageDrawable(ContextCompat.getDrawable(this, R.drawable
                            .ic_launcher));
                }

                if (mFragmentManager.getBackStackEntryCount() > 1) {
                    popNavigationStack();
                }
                break;
            case R.id.action_bar_config_button:
                // The popup is anchored to the pressed button and filled from R.menu.main, and
                // onMenuItemClick handles its choices.
                PopupMenu popup = new PopupMenu(MainActivityPortrayed.this, v);
                MenuInflater inflater = popup.getMenuInflater();
                popup.setOnMenuItemClickListener(MainActivityPortrayed.this);
                inflater.inflate(R.menu.main, popup.getMenu());
                popup.show();
                break;
            case R.id.action_bar_filter_button:
                // The logo becomes a white back arrow while the picker is open, and onResume sets
                // it back to the launcher icon. Request code 2 is handled in onActivityResult.
                mLogoApplication.setImageDrawable(Utils.setColorIconWithId(
                                R.drawable.ic_arrow_back, R.color.white,
                                this));
                openActivityForResult(ChooseStudentsActivity.class, 2);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_action_bar_logoff:
                logoff();
                break;
            case R.id.item_action_bar_config:
                openActivity(ConfigurationsActivity.class);
                break;
            case R.id.item_action_bar_help:
                openActivity(HelpActivity.class);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 1 with data is handled. This is the code PostActivity.sendPost sets,
        // and anything else, such as a cancelled picker, is ignored.
        if (data == null || resultCode != 1) {
            return;
        }

        switch (requestCode) {
            case 2:
                // Stores the JSON text as it is. Parsing waits until requestSelectedStudents.
                this.mSelectedStudents = data.getStringExtra("RESULT_STUDENTS_SELECTED");
                break;
            case 3:
                String post = data.getStringExtra("RESULT_POST");
                try {
                    // The "RESULT_POST" text is the JSON that PostActivity writes. If it is
                    // malformed, the error is only logged and nothing is sent.
                    NewsPost news = NewsPostDAO.parseNewsPostFromJSON(new JSONObject(post));
                    this.sendPost(news);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The adapter may not have a fragment for this position yet, for example before the
        // pager's first layout. In that case nothing changes, and onResume's posted call tries
        // again.
        Fragment fragment = mVpFragmentAdapter.getRegisteredFragment(position);
        if (fragment != null) {

            // Expands the app bar on every page change so the toolbar buttons set below are
            // visible.
            showToolbar(true, true);
            switch (position) {
                case 0:
                    ((TimelineFragment) fragment).configFabView(); // exibe o fab do timeline
                    mFilterButton.setVisibility(View.VISIBLE);
                    mSearchButton.setVisibility(View.GONE);
                    break;
                case 1:
                    ((ConversationsFragment) fragment).configFabView();
                    // Caches the conversations fragment so onTextChanged can forward the search
                    // text to it.
                    mConversationsFragment =
                            (ConversationsFragment) mVpFragmentAdapter
                                    .getRegisteredFragment(position);
                    mFilterButton.setVisibility(View.GONE);
                    mSearchButton.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            // Redraws every tab as unselected, then marks only the selected position, so exactly
            // one tab looks active.
            for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                mVpFragmentAdapter.applyTabView(i, false, mTabLayout.getTabAt(i));
            }

            mVpFragmentAdapter.applyTabView(position, true, mTabLayout.getTabAt(position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public Map<String, String> requestSelectedStudents() {
        Map<String, String> selectedStudents;
        try {
            if (!TextUtils.isEmpty(mSelectedStudents)) {
                JSONObject obj = new JSONObject(mSelectedStudents);
                selectedStudents = StudentDAO.parseMappedStudents(obj);
            } else {
                selectedStudents = new HashMap<>();
            }

        } catch (JSONException e) {
            selectedStudents = new HashMap<>();
        }
        return selectedStudents;
    }

    @Override
    protected void onAfterSendSucessPost(NewsPost newsPost) {
        // The cached setting decides how a sent post reaches the timeline on page 0. If it is
        // true, the post is inserted directly (failures are only logged). Otherwise the timeline's
        // current request is set again, which reloads it.
        Boolean shouldSendAsynchronous =
                CacheManager.getInstance(this).getShouldSendPostsAsync();
        TimelineFragment frag = (TimelineFragment) mVpFragmentAdapter.getRegisteredFragment(0);

        if (shouldSendAsynchronous) {
            try {
                frag.setPost(newsPost);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            frag.setTimelineRequest(frag.getTimelineRequest());
        }
    }

    @Override
    public void openTalkFragment(Conversation conversation) {
        // Opening a conversation from search first leaves search mode. Here the logo becomes a
        // white back arrow instead of the launcher icon.
        if (isSearchTalkView) {
            isSearchTalkView = false;
            mSearchEditText.setText("");
            mLogoApplication.setImageDrawable(Utils.setColorIconWithId(R.drawable.ic_arrow_back, R
                    .color.white, this));
            hideActionBar(false);
        }

        Intent i = new Intent(this, ChatMessagesActivity.class);
        try {
            // The conversation is passed to ChatMessagesActivity as JSON text under
            // "CONVERSATION". If the conversion fails, the error is logged and no activity starts.
            i.putExtra("CONVERSATION", ConversationConverter
                    .conversationToJSON(conversation).toString());
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestConversations() {
        // Starts ConversationIntentService with no extras. Any result arrives through the loader
        // callbacks below.
        Intent request = new Intent(this, ConversationIntentService.class);
        this.startService(request);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The integer in the first column of the first row becomes the badge on tab 1. An empty
        // cursor leaves the badge unchanged.
        if (data.getCount() > 0) {
            if (data.moveToFirst()) {
                mVpFragmentAdapter.setBadge(mTabLayout.getTabAt(1), data.getInt(0));
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Resetting the loader sets the conversations badge back to zero.
        mVpFragmentAdapter.setBadge(mTabLayout.getTabAt(1), 0);
    }

    @Override
    public void openAddConversation(final int fragmentToShow) {
        // The permissions are fetched with the current user's token, but the response is not
        // inspected. Only fragmentToShow -1 opens CreateConversationActivity, and any other value
        // does nothing.
        this.retrievePermissions(getCurrentUser().getToken(), new Response.Listener<Permission>() {

            @Override
            public void onResponse(Permission response) {
                switch (fragmentToShow) {
                    case -1:
                        MainActivityPortrayed.this.openActivity(CreateConversationActivity.class);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void openEditConversation(Conversation conversation, boolean isReadOnly) {

    }

    @Override
    public void onAfterCreateConversation(Conversation newConversation) {

    }

    @Override
    public void openChatFragment(Student student) {
        // Opens the chat for the first conversation in the callback's list. With an empty list,
        // get(0) throws IndexOutOfBoundsException, which is caught and logged, so no activity
        // starts.
        createStudentCoversation(student, new Response.Listener<List<Conversation>>() {
            @Override
            public void onResponse(List<Conversation> conversations) {
                try {
                    Intent i = new Intent(MainActivityPortrayed.this, ChatMessagesActivity.class);
                    i.putExtra("CONVERSATION", ConversationConverter
                            .conversationToJSON(conversations.get(0)).toString());
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void showToolbar(boolean mustShow, boolean animated) {
        // mustShow expands the app bar and false collapses it. animated chooses whether the change
        // is animated.
        mAppBarLayout.setExpanded(mustShow, animated);
    }

    @Override
    public FloatingActionButton requestMainFloatingActionButton() {
        return mFab;
    }

    @Override
    public void openActivityPostPortrayed() {
        // Request code 3 makes onActivityResult parse a "RESULT_POST" extra from the returned
        // data.
        openActivityForResult(ChoosePostTypeActivity.class, 3);
    }
}
