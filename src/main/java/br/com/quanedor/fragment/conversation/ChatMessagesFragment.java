/*
 * Shows and sends the messages of one conversation. A CursorLoader reads the conversation's rows
 * from the local talk table and feeds the adapter. Meanwhile the fragment polls the server every
 * five seconds through ChatMessageService, using one shared request object. The listeners here
 * never add messages to the list, which changes only when the loader delivers a new cursor. The
 * first loader result starts polling, onResume restarts it, and onPause stops it, as does any
 * request error.
 */
package br.com.quanedor.fragment.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.quanedor.R;
import br.com.quanedor.exception.CustomJSONException;
import br.com.quanedor.adapter.ChatMessagesAdapter;
import br.com.quanedor.database.contracts.ChatMessagesContract;
import br.com.quanedor.database.contracts.ConversationContract;
import br.com.quanedor.fragment.BaseFragment;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.model.conversation.ChatMessage;
import br.com.quanedor.model.conversation.ChatMessagesRequest;
import br.com.quanedor.services.ChatMessageService;
import br.com.quanedor.services.impl.ChatMessageServiceImpl;
import br.com.quanedor.utils.Utils;

import com.android.volley.Response;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;


public class ChatMessagesFragment extends BaseFragment implements ChatMessagesAdapter.OnItemClickListener, View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    public static final String IDCONVERSATION = "IDCONVERSATION";
    private static final int URL_LOADER = 1;

    private RecyclerView mRecyclerView;
    /**
     * Built lazily and reused by both polling and sending; each use overwrites the message, paging
     * type and timestamp.
     */
    private ChatMessagesRequest mChatMessagesRequest;
    private ChatMessageService mService;
    private ChatMessagesAdapter mAdapter;
    private ImageButton mSend;
    private TextView mMessageToSend;
    private LinearLayoutManager mLayoutManager;
    /**
     * Taken from the IDCONVERSATION argument. It filters the loader and identifies the
     * conversation row to update or delete.
     */
    private Integer mIdConversation;
    private Runnable mRunnableTask;
    private Timer mTimer;
    private TimerTask mTask;
    private View mLoadingData;
    private View mNoData;
    private View mLoadingSendMessage;
    /**
     * True from view creation until the first non-empty response to a paging request stores an
     * unread count, so at most one count is stored per created view.
     */
    private Boolean mMustSetUnread;
    /**
     * True until the first loader result, which starts polling. onResume schedules polling only
     * after that, so it is never scheduled twice.
     */
    private Boolean mFirstLoad;

    public ChatMessagesFragment() {
        super();
    }

    /**
     * The id is unboxed into the arguments, so a null id throws here.
     */
    public static ChatMessagesFragment newInstance(Integer idConversation) {
        ChatMessagesFragment fragment = new ChatMessagesFragment();
        Bundle args = new Bundle();
        args.putInt(IDCONVERSATION, idConversation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.chat_messages_fragment, container, false);

        mRecyclerView = (RecyclerView) root.findViewById(R.id.talks_fragment_recycler_view);
        mSend = (ImageButton) root.findViewById(R.id.talks_fragment_send_button);
        mMessageToSend = (TextView) root.findViewById(R.id.talks_fragment_edit_text);
        mLoadingSendMessage = root.findViewById(R.id.talks_fragment_progress_bar);
        mLoadingData = root.findViewById(R.id.talks_fragment_loading_data);
        mNoData = root.findViewById(R.id.talks_fragment_no_data);

        mSend.setOnClickListener(this);

        mIdConversation = getArguments().getInt(IDCONVERSATION);
        mService = new ChatMessageServiceImpl(getActivity());

        // The loading view stays until the loader delivers items or the empty state is shown.
        mLoadingData.setVisibility(View.VISIBLE);
        mNoData.setVisibility(View.GONE);
        mMustSetUnread = true;
        mFirstLoad = true;

        getLoaderManager().initLoader(URL_LOADER, null, this);

        if (Utils.isTablet(getContext()))
            root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));

        return root;
    }

    /**
     * The token and conversation id are set only when the request is created. Passing a null
     * message, as polling does, clears text left over from an earlier send.
     */
    private void configureTalkRequest(Integer pagingType, String timestamp, String message) {
        if (mChatMessagesRequest == null) {
            mChatMessagesRequest = new ChatMessagesRequest();
            mChatMessagesRequest.setToken(this.getUser().getToken());
            mChatMessagesRequest.setIdConversation(mIdConversation);
        }

        mChatMessagesRequest.setMessage(message);
        mChatMessagesRequest.setPagingType(pagingType);
        mChatMessagesRequest.setTimestamp(timestamp);
    }

    private void configureRecyclerView() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayout.VERTICAL);
        // Stacking from the end keeps a short list pinned to the bottom, next to the input.
        mLayoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    private void setData(Cursor cursor) {
        if (mAdapter == null) {
            mAdapter = new ChatMessagesAdapter(getActivity(), this, true);
            mRecyclerView.setAdapter(mAdapter);
        } else if (mRecyclerView.getAdapter() != mAdapter) {
            // A view made again after the back stack has a new list without the adapter.
            mRecyclerView.setAdapter(mAdapter);
        }

        mAdapter.changeCursor(cursor);
    }

    /**
     * A refresh takes the date of the last adapter item and showing more the first. Any other
     * type, or an empty or missing adapter, yields null.
     */
    private String getLastTalk(Integer pagingType) {
        // Example: with five items, REFRESH returns the date of item four and SHOWMORE the date of
        // item zero.
        ChatMessage talk = null;

        if (mAdapter != null && mAdapter.getItemCount() > 0) {
            if (pagingType == ChatMessagesRequest.REFRESH)
                talk = mAdapter.getItem(mAdapter.getItemCount() - 1);

            if (pagingType == ChatMessagesRequest.SHOWMORE)
                talk = mAdapter.getItem(0);
        }

        if (talk != null)
            return talk.getDate();
        else
            return null;
    }

    /**
     * Writes the count into the naoLidas column of the talk row whose _id is the message id.
     */
    private void saveUnreadMessages(ChatMessage talk) {
        ContentValues cv = new ContentValues();

        cv.put("naoLidas", talk.getUnreadMessages());
        getActivity().getContentResolver().update(
                ChatMessagesContract.TALK_TABLE_CONTENTURI,
                cv, "_id =? ", new String[]{Integer.toString(talk.getId())});
    }

    /**
     * No selection is given, so every row of the talk table is reset to zero, not only this
     * conversation's rows.
     */
    private void clearUnreadMessages() {
        ContentValues cv = new ContentValues();

        cv.put("naoLidas", 0);
        getActivity().getContentResolver().update(
                ChatMessagesContract.TALK_TABLE_CONTENTURI,
                cv, null, null);
    }

    private void requestData(Integer pagingType) {
        String date = getLastTalk(pagingType);

        // With no reference date, the request falls back to a first request, a fetch without a
        // timestamp.
        if (TextUtils.isEmpty(date))
            pagingType = ChatMessagesRequest.FIRST_REQUEST;

        configureTalkRequest(pagingType, date, null);
        // A final copy, so the listener sees the type actually sent after the fallback above.
        final Integer paging = pagingType;

        mService.retriveTalks(mChatMessagesRequest, new Response.Listener<List<ChatMessage>>() {

            @Override
            public void onResponse(List<ChatMessage> response) {
                // After a first request, the empty state is shown only if both the response and
                // the list are empty. Otherwise the loading view is left for onLoadFinished to
                // hide.
                if (paging == ChatMessagesRequest.FIRST_REQUEST) {
                    if (response.size() == 0 && (mAdapter == null || mAdapter.getItemCount() == 0)) {
                        mLoadingData.setVisibility(View.GONE);
                        mNoData.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mAdapter != null && mAdapter.getUseFooter()) {
                        mAdapter.setUseFooter(false);
                        mAdapter.notifyDataSetChanged();
                    }

                    // Example: a refresh that returns three messages stores 3 as the unread count
                    // on the first of them, and the flag then stops later responses from doing the
                    // same.
                    if (response.size() > 0 && mMustSetUnread) {
                        ChatMessage talk = response.get(0);

                        talk.setUnreadMessages(response.size());
                        saveUnreadMessages(talk);
                        mMustSetUnread = false;
                    }
                }
            }

        }, new ResponseError() {
            @Override
            public void onExceptionResponse(Exception ex) {
                onErrorRequest(ex);
            }
        });
    }

    /**
     * Stores the newest message text on the conversation row. Null and system messages are
     * skipped, so they never replace the stored text.
     */
    protected void saveLastMessage(ChatMessage talk) {
        if (talk != null && !talk.getIsSystemMessage()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("lastMessage", talk.getMessage());

            getActivity().getContentResolver().update(ConversationContract.CONVERSATION_TABLE_CONTENTURI,
                    contentValues,
                    "_id = ? ",
                    new String[]{Integer.toString(mIdConversation)});
        }
    }

    /**
     * The runnable is made once; the timer is made again whenever cancelTasks has cleared it.
     */
    protected void scheduleTaskRefreshRequests() {
        if (mRunnableTask == null)
            mRunnableTask = new Runnable() {

                @Override
                public void run() {
                    Log.i(ChatMessagesFragment.class.getName(), "new talks request send");
                    requestData(ChatMessagesRequest.REFRESH);
                }
            };

        if (mTimer == null)
            mTimer = new Timer();

        // A fresh TimerTask is needed each time, because a TimerTask cancelled by cancelTasks
        // cannot be scheduled again.
        mTask = new TimerTask() {

            @Override
            public void run() {
                // The request and the adapter belong to the main thread.
                new Handler(Looper.getMainLooper()).post(mRunnableTask);
            }
        };

        // No delay and a 5000 ms period: a request runs at once, then every five seconds until
        // cancelTasks runs.
        mTimer.schedule(mTask, 0, 5000);
    }

    /**
     * Reuses the shared request as a first request with no timestamp. The success listener is
     * empty; the spinner and input are reset in onLoadFinished when the next cursor arrives.
     */
    private void sendMessage() {
        configureTalkRequest(ChatMessagesRequest.FIRST_REQUEST, null, mMessageToSend.getText().toString());
        mLoadingSendMessage.setVisibility(View.VISIBLE);

        mService.sendTalk(mChatMessagesRequest, new Response.Listener<List<ChatMessage>>() {

            @Override
            public void onResponse(List<ChatMessage> response) {

            }

        }, new ResponseError() {
            @Override
            public void onExceptionResponse(Exception ex) {
                onErrorRequest(ex);
                // On failure the spinner is hidden here and the typed text is kept.
                mLoadingSendMessage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A server answer with status "5" or "1" deletes the local conversation row. The listener is
     * notified and polling stops in every case.
     */
    private void onErrorRequest(Exception ex) {
        // Only CustomJSONException carries an error code. Any other exception gives null, which
        // matches neither status.
        String status = ex instanceof CustomJSONException ? ((CustomJSONException) ex).getErrorCode() : null;
        if ("5".equals(status) || "1".equals(status))
            getContext().getContentResolver().delete(ConversationContract.CONVERSATION_TABLE_CONTENTURI,
                    "_id = ?", new String[]{Integer.toString(mIdConversation)});

        mActionListener.onErrorRequest(ex);
        // Polling stays stopped until onResume schedules it again.
        cancelTasks();

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        configureRecyclerView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first load, polling starts from onLoadFinished instead, which avoids a second
        // schedule.
        if (!mFirstLoad)
            scheduleTaskRefreshRequests();
    }

    @Override
    public void onPause() {
        // Polling and pending requests are stopped before the unread counts are reset.
        cancelTasks();
        clearUnreadMessages();
        super.onPause();
    }

    private void cancelTasks() {
        if (mTask != null)
            mTask.cancel();
        // The timer's thread ends too; scheduleTaskRefreshRequests makes a new timer.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mService != null)
            mService.cancelAll();
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.talks_fragment_send_button:
                if (!TextUtils.isEmpty(mMessageToSend.getText().toString()))
                    sendMessage();
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        CursorLoader loader = null;

        // Only URL_LOADER is handled; any other id gives a null loader. The query keeps rows whose
        // idConversa is this conversation, in the contract's order.
        switch (id) {
            case URL_LOADER:
                loader = new CursorLoader(getActivity(),
                        ChatMessagesContract.TALK_TABLE_CONTENTURI,
                        ChatMessagesContract.sProjection, "idConversa=?",
                        new String[]{Integer.toString(mIdConversation)}, ChatMessagesContract.sOrderByClause);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Zero while no adapter exists, so the first non-empty cursor counts as a change.
        int oldSize = 0;

        if (mAdapter != null)
            oldSize = mAdapter.getItemCount();

        setData(data);

        // With no items and a working connection, the loading view stays until the first request
        // answers.
        if (mAdapter.getItemCount() > 0) {
            mLoadingData.setVisibility(View.GONE);
            mNoData.setVisibility(View.GONE);
        } else if (!Utils.checkConnection(getActivity())) {
            mLoadingData.setVisibility(View.GONE);
            mNoData.setVisibility(View.VISIBLE);
        }

        // A visible send spinner marks a pending send. The next cursor is taken as its result, so
        // the input is cleared and the spinner hidden.
        if (mLoadingSendMessage.getVisibility() == View.VISIBLE) {
            mMessageToSend.setText("");
            mLoadingSendMessage.setVisibility(View.GONE);
        }

        // Any change in item count scrolls to the last position and saves that item as the
        // conversation's last message. For example, going from 10 to 11 items scrolls to position
        // 10.
        if (oldSize != mAdapter.getItemCount()) {
            mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);

            ChatMessage talk = mAdapter.getItem(mAdapter.getItemCount() - 1);
            saveLastMessage(talk);
        }

        // The first cursor sends one refresh right away and starts polling, whose task also runs
        // at once.
        if (mFirstLoad) {
            requestData(ChatMessagesRequest.REFRESH);
            scheduleTaskRefreshRequests();
            mFirstLoad = false;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader resets.
        setData(null);
    }
}
