/*
 * Shows a news timeline in a ListView, built from server results from NewsService with unsent
 * posts read through PostCacheService placed in front, and lets the user filter it by action type
 * with a row of toggle buttons and by the students or class the host has selected. Full loads go
 * through setTimelineRequest or setFilter, which edit the shared timelineRequest and schedule
 * setTimelineData one second later on the handler's thread. Swipes, broadcasts and refreshAfter
 * call setTimelineDataRefresh directly instead. Scrolling to the end appends a page through
 * setTimelineDataShowMore. The loading and loadingMore flags gate these paths, and
 * mCurrentPostCacheList, refilled by getPostFromCache before each load, supplies the pending rows
 * that refreshPendingPosts puts at the top.
 */
package br.com.quanedor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.com.quanedor.R;
import br.com.quanedor.adapter.NewsAdapter;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.managers.VolleyManager;
import br.com.quanedor.model.ActionType;
import br.com.quanedor.model.ClassStudent;
import br.com.quanedor.model.News;
import br.com.quanedor.model.Student;
import br.com.quanedor.model.TimelineRequest;
import br.com.quanedor.model.post.NewsPost;
import br.com.quanedor.services.NewsService;
import br.com.quanedor.services.PostCacheService;
import br.com.quanedor.services.impl.NewsServiceImpl;
import br.com.quanedor.services.impl.PostCacheServiceImpl;
import br.com.quanedor.tasks.impl.PostTaskService;
import br.com.quanedor.utils.Utils;
import br.com.quanedor.utils.components.ExpandAnimation;

import com.android.volley.Response.Listener;
import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TimelineFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, NewsAdapter.ChatButtonClickListener, AbsListView.OnScrollListener {
    /**
     * Intent action that makes the receiver below reload the timeline through
     * setTimelineDataRefresh every time it arrives.
     */
    public static final String BROADCAST_UPDATE_FEED = "com.quanedor.updatefeed";
    /**
     * Intent action that triggers the same reload, but only while alreadyUpdateFeed is false, so
     * repeated broadcasts after one reload are ignored until setPost or onCreateView clears the
     * flag.
     */
    public static final String BROADCAST_UPDATE_FEED_POST_ERROR = "com.quanedor.updatefeedposterror";
    /**
     * Bound to the looper of the thread that constructs the fragment; setTimerRequisition posts
     * through it so setTimelineData runs there and not on the Timer's own thread.
     */
    final Handler handler = new Handler();
    private ListView listView;
    private View mLoadingView;
    private View mNoData;
    private NewsAdapter mNewsAdapter;
    /**
     * Backing list for the current NewsAdapter. A page from onScroll is appended to it in place
     * before the adapter is notified, while full loads replace it with a new list and a new
     * adapter.
     */
    private List<News> mNewsList;
    private boolean clickOnTimelineLog = false;
    /**
     * Pending delayed load; each setTimerRequisition call cancels it first, so of several calls
     * within one second only the last one is sent.
     */
    private Timer timerRequisition = null;
    private Timer timerRefresh = null;
    private TimelineRequest timelineRequestTimer = new TimelineRequest();
    /**
     * Delay in milliseconds for the scheduled load, set to 1000 on every setTimerRequisition call.
     */
    private int time = 0;
    /**
     * Shared request edited by filters, paging and refreshes; its type is put back to 0 before
     * each full load and set to 2, together with a date, only for the page requested from
     * onScroll.
     */
    private TimelineRequest timelineRequest = new TimelineRequest();
    /**
     * True from the start of a full load until its response or error arrives; refreshAfter does
     * nothing while it is set.
     */
    private boolean loading = false;
    /**
     * Lets onScroll request the next page. It is cleared as soon as a page request starts, so
     * further scroll events don't repeat it, and set again by a successful full load or by a page
     * that returned items.
     */
    private boolean loadingMore = false;
    private Animation mAnimationFadeIn;
    private Animation mAnimationFadeOut;
    private Button mButtonUndoFilter;
    /**
     * Index 0 is always the untagged 'all' button; every other entry carries its action id as its
     * view tag.
     */
    private List<ToggleButton> mToggleButtons;
    /**
     * Action ids, as decimal strings, of the checked filter buttons; an empty list means no
     * activity filter, which setFilter sends as null.
     */
    private List<String> filters;
    private List<News> showMoreNewsList;
    private View footerView;
    private View headerView;
    private TextView mFilterMessage;
    private IntentFilter mIntentFilterUpdateFeed;
    /**
     * Posts read from the local cache. getPostFromCache swaps in a new empty list, then the
     * cache's own list when the read returns. refreshPendingPosts,
     * cleanPostedItemInListWithAnimation and the status icon handler read it.
     */
    private
    @Nullable
    List<NewsPost> mCurrentPostCacheList;
    private PostCacheService mPostCacheService;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Registered in onResume and unregistered in onPause, so broadcasts reload the feed only while
     * the fragment is resumed.
     */
    private BroadcastReceiver mUpdateFeedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BROADCAST_UPDATE_FEED)) {
                alreadyUpdateFeed = true;
                // The type goes back to 0 because onScroll leaves it at 2 after paging.
                getTimelineRequest().setType(0);
                setTimelineDataRefresh(getTimelineRequest());
                setAlreadyUpdateFeed(alreadyUpdateFeed);

            } else if (intent.getAction().equals(BROADCAST_UPDATE_FEED_POST_ERROR)) {
                // An error broadcast reloads only when no reload has been done since the flag was
                // last cleared.
                if (!alreadyUpdateFeed) {
                    alreadyUpdateFeed = true;
                    getTimelineRequest().setType(0);
                    setTimelineDataRefresh(getTimelineRequest());
                    setAlreadyUpdateFeed(alreadyUpdateFeed);
                }
            }
        }
    };
    private PostTaskService mPostTaskService;

    public TimelineFragment() {
    }

    /**
     * Cancels any delayed load that has not run yet, cancels in-flight requests tagged
     * REQUEST_TIMELINE through VolleyManager, and unregisters the receiver that onResume
     * registered, so the two calls must stay paired.
     */
    @Override
    public void onPause() {
        if (timerRequisition != null) {
            timerRequisition.cancel();
            timerRequisition.purge();
        }
        if (timerRefresh != null) {
            timerRefresh.cancel();
            timerRequisition.purge();
        }
        VolleyManager.getInstance().cancelAll("REQUEST_TIMELINE");
        getActivity().unregisterReceiver(mUpdateFeedReceiver);
        super.onPause();
    }

    /**
     * Swipe-to-refresh handler that hides the filter banner and reloads through
     * setTimelineDataRefresh, which ends the spinner in both its success and error callbacks.
     */
    @Override
    public void onRefresh() {
        timelineRequest.setType(0);
        mFilterMessage.setVisibility(View.GONE);
        setTimelineDataRefresh(timelineRequest);
    }

    /**
     * Builds the list with a header holding the filter banner and undo button and a footer with a
     * loading row, wires the 'all' button and each action filter button, and leaves the loading
     * view showing. No load starts here; onResume starts the first one, because the list has no
     * adapter yet and its count is 0.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_timeline_list, container, false);
        listView = ((ListView) rootView.findViewById(android.R.id.list));
        mNoData = rootView.findViewById(R.id.no_data_timeline);
        mLoadingView = rootView.findViewById(R.id.timeline_loading_data);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listView.setNestedScrollingEnabled(true);
        }

        // The field is a Boolean that the receiver reads and flips, so it gets a value here before
        // onResume registers the receiver.
        alreadyUpdateFeed = false;

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);

        mIntentFilterUpdateFeed = new IntentFilter();
        mIntentFilterUpdateFeed.addAction(BROADCAST_UPDATE_FEED);
        mIntentFilterUpdateFeed.addAction(BROADCAST_UPDATE_FEED_POST_ERROR);

        footerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_data_show_more, null, false);

        headerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_header_timeline, null, false);
        mFilterMessage = (TextView) headerView.findViewById(R.id.filter_header_view);
        mFilterMessage.setVisibility(View.GONE);

        // Both are added before any adapter is set. The header shifts every list position by one,
        // which onItemClick and cleanPostedItemInListWithAnimation take into account.
        listView.addFooterView(footerView);
        listView.addHeaderView(headerView);

        mButtonUndoFilter = (Button) headerView.findViewById(R.id.button_undo_filter);

        mButtonUndoFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setTimelineRequest rebuilds both filter lists from the host's selection, now
                // cleared, so the nulls set on the next two lines are replaced by empty lists.
                mActionListener.clearFilterStudents();

                timelineRequest.setType_class_filter(null);
                timelineRequest.setType_student_filter(null);

                setTimelineRequest(timelineRequest);
            }
        });

        // Stays hidden until onScroll requests a page, and each page callback hides it again.
        footerView.setVisibility(View.GONE);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        filters = new ArrayList<>();

        mToggleButtons = new ArrayList<>();
        // The 'all' button is not tagged; onCheckedChanged tells it apart by view id and the other
        // buttons by their tag.
        mToggleButtons.add(((ToggleButton) rootView.findViewById(R.id.togglebuttonGeneral)));

        setToggleButton(rootView, R.id.togglebuttonAlimentation, ActionType.ACT_ID_ALIMENTACAO);
        setToggleButton(rootView, R.id.togglebuttonBathroom, ActionType.ACT_ID_BANHEIRO);
        setToggleButton(rootView, R.id.togglebuttonSleeping, ActionType.ACT_ID_SONO);
        setToggleButton(rootView, R.id.togglebuttonPhoto, ActionType.ACT_ID_FOTO);
        setToggleButton(rootView, R.id.togglebuttonCommunication, ActionType.ACT_ID_COMUNICADO);
        setToggleButton(rootView, R.id.togglebuttonChat, ActionType.ACT_ID_CHAT);
        setToggleButton(rootView, R.id.togglebuttonMedication, ActionType.ACT_ID_MEDICACAO);
        setToggleButton(rootView, R.id.togglebuttonPresence, ActionType.ACT_ID_PRESENCA);
        setToggleButton(rootView, R.id.togglebuttonAbsence, ActionType.ACT_ID_AUSENCIA);
        setToggleButton(rootView, R.id.togglebuttonEvent, ActionType.ACT_ID_EVENTO);
        setToggleButton(rootView, R.id.togglebuttonOccurrence, ActionType.ACT_ID_OCORRENCIA);
        setToggleButton(rootView, R.id.togglebuttonPortfolio, ActionType.ACT_ID_PORTFOLIO);
        setToggleButton(rootView, R.id.togglebuttonBath, ActionType.ACT_ID_BANHO);
        setToggleButton(rootView, R.id.togglebuttonSunBath, ActionType.ACT_ID_BANHO_SOL);
        setToggleButton(rootView, R.id.togglebuttonIn, ActionType.ACT_ID_ENTRADA);
        setToggleButton(rootView, R.id.togglebuttonOut, ActionType.ACT_ID_SAIDA);

        // Checked before its listener is attached below, so this starts no filter load.
        mToggleButtons.get(0).setChecked(true);
        mToggleButtons.get(0).setTextColor(getResources().getColor(R.color.filter_selected_text));

        Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Black.ttf");
        for (ToggleButton t : mToggleButtons) {
            t.setTypeface(myTypeface);
        }

        mToggleButtons.get(0).setOnCheckedChangeListener(this);

        mAnimationFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        mAnimationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);

        setLoadingVisible(true);

        return rootView;
    }

    /**
     * Points the host's main floating button, when the host returns one, at the post screen; both
     * the button and the click action come from mActionListener.
     */
    public void configFabView() {
        FloatingActionButton mainFloatingActionButton = mActionListener.requestMainFloatingActionButton();
        if (mainFloatingActionButton != null) {
            mainFloatingActionButton.setImageResource(R.drawable.icone_fab_postar);
            mainFloatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActionListener.openActivityPostPortrayed();
                }
            });
        }
    }

    /**
     * Adds one filter button to mToggleButtons after the 'all' button and tags it with its action
     * id, which onCheckedChanged turns into the filter string.
     */
    public void setToggleButton(View view, int resId, int actionId) {
        ToggleButton toggleButton = (ToggleButton) view.findViewById(resId);
        mToggleButtons.add(((ToggleButton) view.findViewById(resId)));
        toggleButton.setTag(actionId);
        toggleButton.setOnCheckedChangeListener(this);
    }

    /**
     * Does nothing before onCreateView has found the banner. The reload rebuilds the filters from
     * the host's selection, so the banner and the request stay in step.
     */
    public void showFilterMessage() {
        if (mFilterMessage != null) {

            mFilterMessage.setVisibility(View.VISIBLE);
            setTimelineRequest(getTimelineRequest());
        }
    }


    /**
     * Compares the host's selected student ids, the map keys, with the ids last sent in
     * timelineRequest. Both empty or null gives false. Different sizes give true. With equal sizes
     * it counts the sent ids found in the map: selected {a, b} against sent [a, c] gives count 1,
     * not 2, so true.
     */
    public Boolean isSelectedStudentsChange() {
        Boolean changed = false;
        Map<String, String> selectedStudents = mActionListener.requestSelectedStudents();
        List<String> timelineRequestStudentsFilter = getTimelineRequest().getType_student_filter();

        if ((selectedStudents != null && selectedStudents.size() != 0) || (timelineRequestStudentsFilter != null && timelineRequestStudentsFilter.size() != 0)) {
            if (selectedStudents.size() != timelineRequestStudentsFilter.size()) {
                changed = true;
            } else {
                int count = 0;
                for (String id : timelineRequestStudentsFilter) {
                    if (selectedStudents.get(id) != null)
                        count++;
                }
                // Equal sizes with every sent id found means the same set, so the result is false.
                changed = timelineRequestStudentsFilter.size() != count;
            }
        }
        return changed;
    }

    /**
     * Re-registers the receiver and reloads from the newest items when the list is still empty or
     * the student selection changed while the fragment was away. Clearing the date drops any
     * paging cursor that onScroll left on the request.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(mUpdateFeedReceiver, mIntentFilterUpdateFeed);
        if ((listView.getCount() == 0) || isSelectedStudentsChange()) {
            TimelineRequest tr = getTimelineRequest();
            if (tr == null)
                tr = new TimelineRequest();
            tr.setDate(null);
            setTimelineRequest(tr);
        }
    }

    public TimelineRequest getTimelineRequest() {
        return timelineRequest;
    }

    /**
     * Starts a full reload. It marks loading, stops paging until the response arrives, refills the
     * request from the user's token and the host's selection, and schedules the load one second
     * later. A second call within that second replaces the first.
     */
    public void setTimelineRequest(TimelineRequest timelineRequest) {
        this.timelineRequest = timelineRequest;
        loading = true;
        loadingMore = false;
        setDataTimelineRequest();
        setTimerRequisition(timelineRequest);
    }

    /**
     * Students win over a class. With any students selected, the map's keys become the student
     * filter and its values the class filter, so {s1: c1, s2: c1} gives [s1, s2] and [c1, c1].
     * Otherwise a selected class gives a one-item class filter, and with neither both lists stay
     * empty. The activity filter is not touched, so the toggle selection carries over.
     */
    private void setDataTimelineRequest() {
        timelineRequest.setType(0);
        timelineRequest.setToken(getUser().getToken());
        timelineRequest.setType_student_filter(new ArrayList<String>());
        timelineRequest.setType_class_filter(new ArrayList<String>());

        Map<String, String> students = mActionListener.requestSelectedStudents();
        ClassStudent classStudent = mActionListener.requestSelectedClassStudents();
        if (students != null && students.size() > 0) {
            timelineRequest.setType_student_filter(new ArrayList<String>(students.keySet()));
            timelineRequest.setType_class_filter(new ArrayList<String>(students.values()));
        } else if (classStudent != null) {
            List<String> classId = new ArrayList<>();
            classId.add(classStudent.getId());
            timelineRequest.setType_class_filter(classId);
        }
    }

    /**
     * Sets only the activity filter and the type on the shared request and schedules the load.
     * Unlike setTimelineRequest, it does not refill the token or the student and class lists.
     */
    public void setFilter(List<String> filters) {
        loading = true;
        loadingMore = false;
        List<String> listFilters = filters.isEmpty() ? null : filters;
        timelineRequest.setType_activity(listFilters);
        timelineRequest.setType(0);
        setTimerRequisition(timelineRequest);
    }

    /**
     * Builds a new adapter on every call. A null list is skipped, and so is the case where the
     * fragment no longer has an activity, since load callbacks can arrive after it is detached.
     */
    public void setAdapter(List<News> list) {

        if (list != null) {
            if (getActivity() != null) {
                mNewsAdapter = new NewsAdapter(getActivity(), list, this);
                listView.setAdapter(mNewsAdapter);
                mNewsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Created on first use and bound to the activity current at that moment.
     */
    public PostCacheService getPostCacheService() {
        if (mPostCacheService == null) {
            mPostCacheService = new PostCacheServiceImpl(getActivity());

        }

        return mPostCacheService;
    }

    /**
     * Shows the loading view and reloads without the one-second delay that setTimelineRequest
     * adds.
     */
    public void setRefreshTimeline() {

        setNoDataVisible(false);
        setLoadingVisible(true);
        setTimelineDataRefresh(timelineRequest);
    }

    /**
     * Debounces loads: any pending timer is cancelled, then a new daemon Timer runs the task after
     * 1000 ms. The task only posts to handler, so the views are touched on the handler's thread.
     * The request is held by reference, so edits made to it during the delay are sent too.
     */
    public void setTimerRequisition(final TimelineRequest timelineRequest) {

        time = 1000;

        if (timerRequisition != null)
            timerRequisition.cancel();

        timerRequisition = new Timer(true);
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        timelineRequest.setType(0);
                        setTimelineData(timelineRequest);
                    }
                });
            }
        };
        timerRequisition.schedule(timerTask, time);
    }

    /**
     * Full load that hides the list first. If the cache read has already filled
     * mCurrentPostCacheList by the check below, unsent posts are shown at once. The server
     * response then replaces the whole list, with unsent cached posts again in front. On error the
     * list falls back to the unsent cached posts alone.
     */
    public void setTimelineData(TimelineRequest timelineRequest) {

        setNoDataVisible(false);
        setLoadingVisible(true);
        setListViewVisible(false);

        getPostFromCache();

        if (mCurrentPostCacheList != null && !mCurrentPostCacheList.isEmpty()) {
            if (mNewsList != null)
                mNewsList.clear();

            mNewsList = refreshPendingPosts(null);
            setAdapter(mNewsList);
            setLoadingVisible(false);
            setListViewVisible(true);
            loadingMore = false;
            loading = false;

        }

        NewsService service = new NewsServiceImpl(getActivity());
        service.retrieveTimeline(new Listener<List<News>>() {
                                     @Override
                                     public void onResponse(List<News> response) {

                                         if (mNewsList != null)
                                             mNewsList.clear();

                                         mNewsList = refreshPendingPosts(response);

                                         setAdapter(mNewsList);
                                         setLoadingVisible(false);
                                         setListViewVisible(true);
                                         // Paging is switched back on only here, after a full load
                                         // succeeds; the error path below leaves loadingMore as it
                                         // was.
                                         loadingMore = true;
                                         loading = false;
                                         // A load with no rows at all, pending ones included,
                                         // swaps the list for the no-data view.
                                         if (mNewsList == null || mNewsList.isEmpty()) {
                                             setNoDataVisible(true);
                                             setListViewVisible(false);
                                         }

                                         swipeLayout.setRefreshing(false);

                                         // Runs on both paths, so the undo button follows the
                                         // student filter of the request just sent.
                                         showUndoFilterButton();
                                     }
                                 }, new ResponseError() {
                                     @Override
                                     public void onExceptionResponse(Exception ex) {

                                         mNewsList = refreshPendingPosts(null);
                                         setAdapter(mNewsList);
                                         loading = false;
                                         setLoadingVisible(false);
                                         if (mNewsList == null || mNewsList.isEmpty()) {
                                             setNoDataVisible(true);
                                             setListViewVisible(false);
                                         } else {
                                             setNoDataVisible(false);
                                             setListViewVisible(true);
                                         }

                                         mActionListener.onErrorRequest(ex);

                                         swipeLayout.setRefreshing(false);

                                         showUndoFilterButton();
                                     }
                                 }, timelineRequest
        );
    }

    /**
     * Appends one page to mNewsList and notifies the existing adapter instead of building a new
     * one. The request must already carry type 2 and the last row's date, which onScroll sets. The
     * response is used only when endPage is true, and onScroll always passes true.
     */
    public void setTimelineDataShowMore(TimelineRequest timelineRequest, final Boolean endPage) {

        NewsService service = new NewsServiceImpl(getActivity());
        service.retrieveTimeline(new Listener<List<News>>() {
                                     @Override
                                     public void onResponse(List<News> response) {

                                         if (endPage) {
                                             showMoreNewsList = response;
                                             if (mNewsList != null) {
                                                 mNewsList.addAll(showMoreNewsList);
                                                 mNewsAdapter.notifyDataSetChanged();
                                             }
                                             footerView.setVisibility(View.GONE);

                                             // An empty page ends paging. The error path does not
                                             // set loadingMore back either, so after a failed page
                                             // only a full load switches paging on again.
                                             if (response.isEmpty()) {
                                                 loadingMore = false;
                                             } else {
                                                 loadingMore = true;
                                             }

                                             // Only a list that was already empty before the page
                                             // arrived can reach here, since appending never
                                             // shrinks it.
                                             if (mNewsList == null || mNewsList.isEmpty()) {
                                                 setNoDataVisible(true);
                                                 setListViewVisible(false);
                                             }
                                         }
                                     }
                                 }, new ResponseError() {
                                     @Override
                                     public void onExceptionResponse(Exception ex) {

                                         footerView.setVisibility(View.GONE);
                                         if (mNewsList == null || mNewsList.isEmpty()) {
                                             setNoDataVisible(true);
                                             setListViewVisible(false);
                                         }

                                         mActionListener.onErrorRequest(ex);
                                     }
                                 }, timelineRequest
        );
    }

    /**
     * Reload that keeps the current rows on screen until the response arrives, so the list does
     * not flash during swipe and broadcast refreshes. On error, the rows already shown stay
     * visible if there are any.
     */
    public void setTimelineDataRefresh(TimelineRequest timelineRequest) {

        getPostFromCache();

        NewsService service = new NewsServiceImpl(getActivity());
        service.retrieveTimeline(new Listener<List<News>>() {
                                     @Override
                                     public void onResponse(List<News> response) {

                                         if (mNewsList != null) {
                                             // Marks and slides out rows that match cached posts
                                             // before the list is cleared; the delayed part of
                                             // that method later reads whatever mNewsList holds by
                                             // then.
                                             cleanPostedItemInListWithAnimation();
                                             mNewsList.clear();
                                         }

                                         mNewsList = refreshPendingPosts(response);

                                         setAdapter(mNewsList);
                                         setLoadingVisible(false);
                                         setListViewVisible(true);
                                         setNoDataVisible(false);
                                         loadingMore = true;
                                         loading = false;
                                         if (mNewsList == null || mNewsList.isEmpty()) {
                                             setNoDataVisible(true);
                                             setListViewVisible(false);
                                         }

                                         swipeLayout.setRefreshing(false);

                                     }
                                 }, new ResponseError() {
                                     @Override
                                     public void onExceptionResponse(Exception ex) {

                                         if (mNewsList == null) {
                                             setLoadingVisible(false);
                                             setNoDataVisible(true);
                                             setListViewVisible(false);
                                         } else {
                                             setLoadingVisible(false);
                                             setNoDataVisible(false);
                                             setListViewVisible(true);
                                         }

                                         mActionListener.onErrorRequest(ex);

                                         swipeLayout.setRefreshing(false);
                                     }
                                 }
                , timelineRequest);
    }

    /**
     * Shows or hides the loading view, doing nothing before onCreateView has found it.
     */
    public void setLoadingVisible(boolean type) {
        if (mLoadingView != null) {
            if (type)
                mLoadingView.setVisibility(View.VISIBLE);
            else
                mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the whole swipe container rather than the ListView alone, and does nothing
     * before onCreateView has found it.
     */
    private void setListViewVisible(boolean type) {

        if (swipeLayout != null) {
            if (type)
                swipeLayout.setVisibility(View.VISIBLE);
            else
                swipeLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Shows or hides the no-data view, doing nothing before onCreateView has found it.
     */
    private void setNoDataVisible(boolean type) {
        if (mNoData != null) {
            if (type)
                mNoData.setVisibility(View.VISIBLE);
            else
                mNoData.setVisibility(View.GONE);
        }
    }

    /**
     * Skipped while a full load is in flight so the two loads don't overlap.
     */
    public void refreshAfter() {
        if (!loading) {
            setLoading();
            timelineRequest.setType(0);

            setTimelineDataRefresh(timelineRequest);
        }
    }

    public void setLoading() {
        setNoDataVisible(false);
        setLoadingVisible(true);
    }

    /**
     * On tablets the button's visibility is never changed here. Elsewhere it shows only while the
     * request last sent carries at least one student id.
     */
    public void showUndoFilterButton() {
        if (!Utils.isTablet(getContext())) {
            List<String> students = timelineRequest.getType_student_filter();
            if (students != null && students.size() > 0) {
                mButtonUndoFilter.setVisibility(View.VISIBLE);
            } else {
                mButtonUndoFilter.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Swaps in an empty list, then the cache's list when the listener runs. A null result keeps
     * the empty list, and errors are ignored. Callers read the field right after this returns, so
     * they see the cached posts only if the listener has already run by then.
     */
    public void getPostFromCache() {

        mCurrentPostCacheList = new ArrayList<>();
        getPostCacheService().retrievePostFromCache(new Listener<List<NewsPost>>() {
                                                        @Override
                                                        public void onResponse(List<NewsPost> response) {

                                                            if (response != null) {
                                                                // Clears only the empty list created above; the
                                                                // field then refers to the list the cache service
                                                                // returned.
                                                                mCurrentPostCacheList.clear();
                                                                mCurrentPostCacheList = response;

                                                            }
                                                        }
                                                    }, new ResponseError() {

                                                        @Override
                                                        public void onExceptionResponse(Exception ex) {
                                                        }
                                                    }
        );


    }

    /**
     * Returns a new list with unsent cached posts first, each turned into a News row, and the
     * given items after them. Cache [sent A, unsent B] with server items [X, Y] gives [B, X, Y]. A
     * null input counts as empty. When a network is available it also starts PostTaskService on
     * every call.
     */
    public List<News> refreshPendingPosts(List<News> newsList) {
        if (newsList == null)
            newsList = new ArrayList<>();

        List<News> auxList = new ArrayList<>();

        if (mCurrentPostCacheList != null) {

            News newPendingPost;
            int actionId;

            for (NewsPost np : mCurrentPostCacheList) {

                if (!np.getPosted()) {
                    newPendingPost = new News();

                    actionId = np.getIdActionType();

                    // Announcements and portfolio posts show the summary as subject, occurrences
                    // the message, and all others the student names.
                    switch (actionId) {
                        case ActionType.ACT_ID_COMUNICADO:
                        case ActionType.ACT_ID_PORTFOLIO:
                            newPendingPost.setSubject(np.getSumary());
                            break;
                        case ActionType.ACT_ID_OCORRENCIA:
                            newPendingPost.setSubject(np.getMessage());
                            break;
                        default:
                            newPendingPost.setStudentName(np.getStudentsNames());
                            break;
                    }

                    newPendingPost.setActionType(np.getIdActionType());
                    // Status "7" marks these rows; onItemClick lets the user discard rows carrying
                    // it, and expands none of them.
                    newPendingPost.setStatusMessage("7");

                    try {
                        // A date that fails to format is only logged, and that row keeps no send
                        // date.
                        newPendingPost.setDateSend(Utils.dateToString(np.getDateSend(), "yyyy-MM-dd'T'HH:mm:ss"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    auxList.add(newPendingPost);
                }
            }

        }

        if (!newsList.isEmpty())
            auxList.addAll(newsList);

        if (Utils.hasNetworkAvailable(getActivity())) {
            Intent newIntent = new Intent(getActivity(), PostTaskService.class);
            getActivity().startService(newIntent);
        }

        return auxList;

    }

    /**
     * Puts a just-created post at the top of the shown list at once, with status "5". Unlike
     * refreshPendingPosts, a date that fails to format throws to the caller before the list is
     * touched. Clearing alreadyUpdateFeed at the end lets the next error broadcast reload the
     * feed.
     */
    public void setPost(NewsPost newsPost) throws Exception {

        News newPendingPost = new News();
        int actionId = newsPost.getIdActionType();

        switch (actionId) {
            case ActionType.ACT_ID_COMUNICADO:
            case ActionType.ACT_ID_PORTFOLIO:
                newPendingPost.setSubject(newsPost.getSumary());
                break;
            case ActionType.ACT_ID_OCORRENCIA:
                newPendingPost.setSubject(newsPost.getMessage());
                break;
            default:
                newPendingPost.setStudentName(newsPost.getStudentsNames());
                break;
        }

        newPendingPost.setStatusMessage("5");
        newPendingPost.setActionType(newsPost.getIdActionType());
        newPendingPost.setDateSend(Utils.dateToString(newsPost.getDateSend(), "yyyy-MM-dd'T'HH:mm:ss"));

        if (mNewsList == null)
            mNewsList = new ArrayList<>();

        // The rows are copied before the clear because the same list object is given to the new
        // adapter and then refilled.
        List<News> auxList = new ArrayList<>(mNewsList);

        if (mNewsList != null) {
            mNewsList.clear();
        } else {
            mNewsList = new ArrayList<>();
        }

        setAdapter(mNewsList);
        setLoadingVisible(false);
        setListViewVisible(true);
        setNoDataVisible(false);
        loadingMore = true;
        loading = false;


        // Previous rows [X, Y] become [P, X, Y] with the new post P first, and the adapter built
        // above sees them after the notify below.
        mNewsList.add(newPendingPost);
        mNewsList.addAll(auxList);


        mNewsAdapter.notifyDataSetChanged();

        alreadyUpdateFeed = false;
    }

    /**
     * Compares each row with every cached post and sets its status. A matching send date, or a
     * missing date on either side, gives "6". An unsent cached post, or a missing row date, then
     * gives "7". Because later cached posts are checked after earlier ones, a row set to "6" can
     * be set back to "7". Rows left at "6" that are on screen slide right over 800 ms. One second
     * later the cache service is handed mCurrentPostCacheList to delete the posts that were sent.
     */
    public void cleanPostedItemInListWithAnimation() {

        if (mNewsList != null && !mNewsList.isEmpty()) {
            final int sizeList = mNewsList.size();
            // -1 marks a row to keep; an animated row stores its own index.
            final int[] newsToRemove = new int[sizeList];
            Arrays.fill(newsToRemove, -1);
            final List<News> feedPosts = new ArrayList<>();

            for (int i = 0; i < sizeList; i++) {

                if (mCurrentPostCacheList != null && !mCurrentPostCacheList.isEmpty()) {
                    for (NewsPost np : mCurrentPostCacheList) {

                        try {
                            // The cached date is compared with the row's date string parsed using
                            // the same pattern, so they match only down to the second. A row date
                            // that fails to parse is logged and that pair is skipped.
                            if (np.getDateSend() == null || mNewsList.get(i).getDateSend() == null
                                    || np.getDateSend().compareTo(Utils.stringToDate(mNewsList.get(i).getDateSend(), "yyyy-MM-dd'T'HH:mm:ss")) == 0) {
                                mNewsList.get(i).setStatusMessage("6");
                            }


                            if (!np.getPosted() || mNewsList.get(i).getDateSend() == null) {
                                mNewsList.get(i).setStatusMessage("7");
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                }

                if (mNewsList != null && !mNewsList.isEmpty()) {
                    if (mNewsList.get(i).getStatusMessage().contains("6")) {
                        Animation animation = new TranslateAnimation(
                                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,    // fromXValue, toXValue
                                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                        animation.setDuration(800);
                        // Positions are offset by one for the header view that was added in
                        // onCreateView; child views count from the first visible row.
                        View row = listView.getChildAt(i + 1 - listView.getFirstVisiblePosition());
                        if (row != null) {
                            row.startAnimation(animation);

                            newsToRemove[i] = i;

                        }
                    } else {
                        newsToRemove[i] = -1;
                    }
                }
            }

            // Runs after the 800 ms slide has finished.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    for (int j = 0; j < newsToRemove.length; j++) {
                        // The list may have been reloaded, and shortened, in the meantime.
                        if (newsToRemove[j] != -1 && newsToRemove[j] < mNewsList.size())
                            feedPosts.add(mNewsList.get(newsToRemove[j]));
                    }

                    getPostCacheService().deletAllPostsSended(mCurrentPostCacheList);
                }
            }, 1000);
        }
    }

    /**
     * Checks every filter button and ignores its argument. Each button whose state changes goes
     * through onCheckedChanged, so the filters that result are whatever those calls leave.
     */
    public void setEnableFilterBar(Boolean enable) {
        for (ToggleButton button : mToggleButtons) {
            button.setChecked(true);
        }

    }

    public void setAlreadyUpdateFeed(Boolean alreadyUpdateFeed) {
        this.alreadyUpdateFeed = alreadyUpdateFeed;
    }

    /**
     * Set when a broadcast has triggered a reload, and cleared by setPost and onCreateView; only
     * the error broadcast reads it.
     */
    private Boolean alreadyUpdateFeed;

    /**
     * Each tap on a row does two things. It attaches a click handler to that row's status icon, so
     * the icon responds only after its row has been tapped. It also toggles the expanded details
     * for rows whose status contains none of "5", "6" or "7".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        // getItemAtPosition counts the header, so the item is found from position directly; taps
        // on the header or footer yield null and are skipped.
        final News news = (News) listView.getItemAtPosition(position);
        if (news != null) {
            final NewsAdapter.ViewHolder holder = (NewsAdapter.ViewHolder) view.getTag();
            holder.checkStatusMessage = (ImageView) view.findViewById(R.id.check_status);
            holder.checkStatusMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (news.getStatusMessage().contains("7")) {
                        // Disabled while the row slides out so a second tap cannot start another
                        // removal; it is enabled again once the row is gone.
                        holder.checkStatusMessage.setEnabled(false);
                        // ListView positions count the header view as 0, so list index is position
                        // - 1. The cache may also hold sent posts and misses posts made since it was
                        // read, so its post is the unsent one with this item's send date.
                        NewsPost cachedPost = null;
                        for (NewsPost np : mCurrentPostCacheList) {
                            try {
                                if (!np.getPosted() && Utils.dateToString(np.getDateSend(), "yyyy-MM-dd'T'HH:mm:ss").equals(news.getDateSend())) {
                                    cachedPost = np;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        final NewsPost cached = cachedPost;
                        // The cached post must be found; with no unsent post sharing this row's
                        // send date, nothing happens.
                        if (cached != null && mNewsList.get(position - 1) != null) {
                            Animation animation = new TranslateAnimation(
                                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,    // fromXValue, toXValue
                                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                            animation.setDuration(800);
                            // Position and first visible position both count the header, so their
                            // difference is the child index without any offset.
                            listView.getChildAt(position - listView.getFirstVisiblePosition()).startAnimation(animation);

                                // After the 800 ms slide, the row and its cached post are dropped,
                                // and the remaining cache list goes to deletAllPostsSended.
                                listView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        mNewsList.remove(news);
                                        mCurrentPostCacheList.remove(cached);

                                        mNewsAdapter.notifyDataSetChanged();
                                        holder.checkStatusMessage.setEnabled(true);

                                        getPostCacheService().deletAllPostsSended(mCurrentPostCacheList);
                                    }
                                }, 800);
                        }
                    }
                }

            });

            // Only rows from the server expand; pending or just-sent rows, with status "5", "6" or
            // "7", do not.
            if (!news.getStatusMessage().contains("5") && !news.getStatusMessage().contains("6") && !news.getStatusMessage().contains("7")) {

                if (holder.expandLayout.getVisibility() == View.GONE) {
                    holder.detailImage.setVisibility(View.GONE);
                    // The literal text "null" counts as no image, just like an empty URL.
                    if (!TextUtils.isEmpty(news.getImageUrl()) && !news.getImageUrl().equals("null")) {

                        holder.detailImage.setVisibility(View.VISIBLE);
                        Utils.viewMesure(view);
                        view.getLayoutParams().height = view.getLayoutParams().height;
                        ViewGroup.LayoutParams layoutParamsTemp = holder.detailImage.getLayoutParams();
                        // The image is 65% as tall as the row is wide: a 1000 px wide row gives a
                        // 650 px high image.
                        layoutParamsTemp.height = (int) Math.round(view.getMeasuredWidth() * 0.65);
                        holder.detailImage.setLayoutParams(layoutParamsTemp);
                        holder.detailImage.setAnimation(mAnimationFadeIn);

                        Glide
                                .with(getActivity())
                                .load(news.getImageUrl())
                                .placeholder(R.color.background)
                                .into(holder.detailImage);

                    }

                    // The summary fades out while expanded and is shown again on collapse, except
                    // for the action types named below.
                    if (holder.sumario.getVisibility() == View.VISIBLE) {
                        holder.sumario.setVisibility(View.INVISIBLE);
                        holder.sumario.startAnimation(mAnimationFadeOut);
                    }

                    holder.expandLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.expandLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.expandLayout.requestLayout();
                    holder.expandLayout.startAnimation(ExpandAnimation.expand(holder.expandLayout, true, 500));

                } else {
                    // For announcements and events the summary is not shown again on collapse.
                    if (holder.sumario.getVisibility() == View.INVISIBLE && news.getActionType() != ActionType.ACT_ID_COMUNICADO && news.getActionType() != ActionType.ACT_ID_EVENTO) {
                        holder.sumario.setVisibility(View.VISIBLE);
                        holder.sumario.startAnimation(mAnimationFadeIn);
                    }

                    if (holder.detailImage.getVisibility() == View.VISIBLE) {
                        holder.detailImage.setVisibility(View.INVISIBLE);
                        holder.detailImage.startAnimation(mAnimationFadeOut);
                    }

                    holder.expandLayout.startAnimation(ExpandAnimation.expand(holder.expandLayout, false, 500));

                }
            }

        }
    }

    /**
     * Keeps 'all' and the specific filters exclusive, with each setChecked here calling this
     * method again. Checking a specific button adds its id, loads, and unchecks 'all'; that inner
     * call only greys its text because filters is not empty. Checking 'all' clears filters, loads,
     * and unchecks the others; those inner calls find filters empty and recheck 'all', which is
     * already checked and so starts no second load. Unchecking the last specific button checks
     * 'all', and that inner call does the load.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.togglebuttonGeneral) {
            if (isChecked) {
                mToggleButtons.get(0).setTextColor(getResources().getColor(R.color.filter_selected_text));
                filters.clear();
                setFilter(filters);
                for (int i = 1; i < mToggleButtons.size(); i++) {
                    mToggleButtons.get(i).setChecked(false);
                }
            } else { // The user has tried to deselect the button.
                // 'all' cannot be unchecked by the user while no specific filter is active.
                if (filters.isEmpty()) { // 'All' cannot be deselected while no other filter is selected, so revert.
                    mToggleButtons.get(0).setChecked(true);

                } else { // There are other buttons selected.
                    mToggleButtons.get(0).setTextColor(getResources().getColor(R.color.filter_unselected_text));
                }
            }
        } else if (buttonView.getTag() != null) {
            // The tag holds the button's action id, turned into the same string form used in
            // filters.
            String index = String.format(Locale.getDefault(), "%d", (Integer) buttonView.getTag());

            if (isChecked) {
                buttonView.setTextColor(getResources().getColor(R.color.filter_selected_text));
                filters.add(index);
                // Id 8 brings ids 14 and 15 along, and unchecking it removes all three.
                if (index.equals("8")) {
                    filters.add("14");
                    filters.add("15");
                }
                System.out.println("INDEX" + filters.get(0));
                setFilter(filters);
                mToggleButtons.get(0).setChecked(false);

            } else {
                buttonView.setTextColor(getResources().getColor(R.color.filter_unselected_text));
                // remove(Object) drops only the first equal string.
                filters.remove(index);
                if (index.equals("8")) {
                    filters.remove("14");
                    filters.remove("15");
                }

                if (filters.isEmpty()) {
                    mToggleButtons.get(0).setChecked(true);
                } else {
                    setFilter(filters);
                }
            }
        }
    }

    /**
     * Chat button callback from NewsAdapter; it builds a Student holding only the id and asks the
     * host to open its chat.
     */
    @Override
    public void onItemClick(String idStudent) {

        Student s = new Student();
        s.setId(idStudent);

        mActionListener.openChatFragment(s);

    }

    /**
     * Each change of scroll state hands the list to hideToolbarOnScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        hideToolbarOnScroll(listView);
    }

    /**
     * Requests the next page once the last item, which counts the header and footer, is on screen
     * and paging is allowed. With 3 rows above, 7 visible and 10 in total, 3 + 7 = 10 triggers it.
     * loadingMore is cleared first so later scroll events don't request the same page.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        String dateFirstRegister = null;
        Boolean endPage = false;

        int lastInScreen = firstVisibleItem + visibleItemCount;
        if ((lastInScreen == totalItemCount) && loadingMore) {
            footerView.setVisibility(View.VISIBLE);
            loadingMore = false;
            if (mNewsList != null) {
                // Keeps the date of the last item in mNewsList as the paging cursor; an empty or
                // null list sends a null date.
                for (News n : mNewsList) {
                    dateFirstRegister = n.getDate();
                }
            }
            // Type 2 with a date is used only for this page request; every full load sets the type
            // back to 0.
            timelineRequest.setType(2);
            timelineRequest.setDate(dateFirstRegister);
            endPage = true;
            setTimelineDataShowMore(timelineRequest, endPage);
        }
    }
}
