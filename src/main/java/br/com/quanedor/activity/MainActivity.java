/*
 * Base screen logic that restores the cached user when created and, if there is none, offers the
 * logoff dialog and skips all user-dependent setup. With a user, it starts schedule and food
 * requests, creates a push receiver, and starts a cursor loader over the user's conversations.
 * While resumed, it registers the connectivity and push receivers and submits a
 * conversation-request task to ScheduleManager; onPause undoes these steps. Posts flow through
 * sendNewsPost. They are either sent now behind a waiting view, after an optional S3 upload, or
 * cached for PostTaskService. Request errors are turned into toasts by error code.
 */
package br.com.quanedor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;

import br.com.quanedor.R;
import br.com.quanedor.database.contracts.ConversationContract;
import br.com.quanedor.exception.CustomJSONException;
import br.com.quanedor.fragment.alert.dialog.CustomAlertDialog;
import br.com.quanedor.interfaces.FragmentsActionListener;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.managers.ScheduleManager;
import br.com.quanedor.managers.VisibilityManager;
import br.com.quanedor.model.ActionType;
import br.com.quanedor.model.ClassStudent;
import br.com.quanedor.model.Food;
import br.com.quanedor.model.Schedule;
import br.com.quanedor.model.Student;
import br.com.quanedor.model.User;
import br.com.quanedor.model.post.NewsPost;
import br.com.quanedor.services.LogoffService;
import br.com.quanedor.services.PostCacheService;
import br.com.quanedor.services.PostFoodService;
import br.com.quanedor.services.ScheduleService;
import br.com.quanedor.services.impl.PostCacheServiceImpl;
import br.com.quanedor.services.impl.PostFoodServiceImpl;
import br.com.quanedor.services.impl.ScheduleServiceImpl;
import br.com.quanedor.services.intents.ConversationIntentService;
import br.com.quanedor.tasks.PostTask;
import br.com.quanedor.tasks.impl.PostTaskImpl;
import br.com.quanedor.tasks.impl.PostTaskService;
import br.com.quanedor.utils.NetworkStateReceiver;
import br.com.quanedor.utils.Utils;
import br.com.quanedor.utils.amazon.AmazonS3UploadImageTask;
import br.com.quanedor.utils.amazon.AmazonS3UploadListener;

import com.android.volley.Response;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

public class MainActivity extends BaseActivity implements FragmentsActionListener, NetworkStateReceiver.NetworkStateReceiverListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    private NetworkStateReceiver networkStateReceiver;

    private PostTask mPostService;
    private User mUser;
    private BroadcastReceiver mPushReceiver;
    /**
     * Starts as false from the constructor and is reset to false by onPostMessageCancel; other
     * code reads and writes it through the getter and setter.
     */
    private Boolean mIsDialogOpen;
    /**
     * Loader id passed to initLoader in onCreate and matched in onCreateLoader; any other id makes
     * onCreateLoader return null.
     */
    private static final int URL_LOADER = -1;

    /**
     * Built once on the first scheduling and reused on every later resume.
     */
    private Runnable mConversationRequests;
    /**
     * Future of the most recent submission; set in onResume and cancelled in onPause, so each
     * resume replaces it.
     */
    private ScheduledFuture mConversationRequestHandler;

    public Boolean getIsDialogOpen() {
        return mIsDialogOpen;
    }

    public void setIsDialogOpen(Boolean isDialogOpen) {
        mIsDialogOpen = isDialogOpen;
    }

    public MainActivity() {
        mIsDialogOpen = false;
    }

    public User getCurrentUser() {
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
    }

    /**
     * Created lazily on first use and then reused, so every post sent from this activity goes
     * through the same PostTaskImpl.
     */
    public PostTask getPostService() {
        if (mPostService == null) {
            mPostService = new PostTaskImpl(this);
        }
        return mPostService;
    }

    public void openLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP with NEW_TASK drops activities above the login screen, and finish() removes
        // this one, so Back does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Asks for confirmation first; only the positive button signs out, and the negative button
     * just dismisses the dialog.
     */
    public void logoff() {
        CustomAlertDialog customAlertDialog = new CustomAlertDialog();
        customAlertDialog.createDialog(this,
                getResources().getString(R.string.title_dialog_padrao),
                getResources().getString(R.string.message_dialog_logoff),
                0,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogoffService logoff = new LogoffService(MainActivity.this);
                        logoff.doLogoff(mUser, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Both logoff callbacks only log; neither affects navigation.
                                Log.d("LOGOFF", "Success - " + response);
                            }
                        }, new ResponseError() {
                            @Override
                            public void onExceptionResponse(Exception error) {
                                Log.d("LOGOFF", "Error - " + error.toString());
                            }
                        });
                        // Runs right after the request is issued, without waiting for its
                        // response, so the login screen opens even if logoff fails.
                        openLoginActivity();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-added on every resume because the receiver is unregistered in onPause.
        networkStateReceiver.addListener(this);
        registerReceiver(networkStateReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        registerReceiver(mPushReceiver,
                new IntentFilter("ACTION_PUSH"));

        // Paired with the cancel in onPause, so conversation requests are only submitted while the
        // screen is in the foreground.
        scheduleConversationsRequests();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(networkStateReceiver);
        // No push receiver exists when no user was signed in at creation.
        if (mPushReceiver != null) {
            unregisterReceiver(mPushReceiver);
        }

        // Passing true interrupts the task if it is running at that moment.
        mConversationRequestHandler.cancel(true);

        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VisibilityManager.setIsVisible(true);

        // A null user shows the logoff dialog, and the block below is skipped; no push receiver,
        // requests or loader are created in that case.
        mUser = CacheManager.getInstance(this).retrieveUserFromCache();
        if(mUser == null) {
            logoff();
        }
        networkStateReceiver = new NetworkStateReceiver();

        if (mUser != null) {
            mPushReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                }
            };
            ScheduleService scheduleService = new ScheduleServiceImpl(this);
            // Authenticated with the user's token; both the result and the error callbacks ignore
            // what they receive.
            scheduleService.retrieveSchedule(new Response.Listener<List<Schedule>>() {
                @Override
                public void onResponse(List<Schedule> response) {
                }
            }, new ResponseError() {
                @Override
                public void onExceptionResponse(Exception error) {
                }
            }, mUser.getToken());

            PostFoodService postFoodService = new PostFoodServiceImpl(this);
            // Same pattern as the schedule request: token-authenticated, with callbacks that
            // ignore the food list and any error.
            postFoodService.retrieveFood(new Response.Listener<List<Food>>() {
                @Override
                public void onResponse(List<Food> response) {
                }
            }, new ResponseError() {
                @Override
                public void onExceptionResponse(Exception error) {
                }
            }, mUser.getToken());

            // Makes the loader manager call onCreateLoader with URL_LOADER and deliver the cursor
            // to onLoadFinished, which subclasses override.
            getSupportLoaderManager().initLoader(URL_LOADER, null, this);
        }
    }

    protected void onClassStudentSelected(ClassStudent classStudent, Boolean closeClassFragment) {
    }

    @Override
    public void onItemSelected(Object obj) {
        // Student selections are ignored here; only a ClassStudent is forwarded, with
        // closeClassFragment set to true.
        if (!(obj instanceof Student)) {
            if (obj instanceof ClassStudent) {
                onClassStudentSelected((ClassStudent) obj, true);
            }
        }
    }

    private void ClassStudentRequest(List<ClassStudent> listResult) {
    }

    @Override
    public void onGetDataSucess(String data) {
    }

    @Override
    public void onErrorRequest(Exception error) {

        String errorCode = null;
        // Only CustomJSONException carries a code; any other exception leaves it null, which ends
        // in the generic error toast.
        if (error instanceof CustomJSONException) {
            errorCode = ((CustomJSONException) error).getErrorCode();
        }
        String errorMessage = error.getMessage();

        // Branch order matters. "999" and "Erro" are checked before connectivity, so when offline,
        // codes "-1", "1", "2" and unknown codes all show no_connection. For example, code "2"
        // online gives validation_error, while code "2" offline gives no_connection.
        if (!TextUtils.isEmpty(errorCode)) {
            // Code "999" means an expired session: the user is logged off, told so, and sent to
            // the login screen.
            if (errorCode.matches("999")) {
                LogoffService lf = new LogoffService(this);
                lf.doLogoff();

                showToast(getResources().getString(R.string.session_expired));
                openLoginActivity();
            } else if (errorCode.matches("Erro")) {
                showToast(getResources().getString(R.string.error));
            } else if (!Utils.checkConnection(this)) {
                showToast(getResources().getString(R.string.no_connection));
            } else if (errorCode.matches("-1")) {
                showToast(getResources().getString(R.string.commom_error));
            } else if (errorCode.matches("1")) {
                showToast(getResources().getString(R.string.no_permission_error));
            } else if (errorCode.matches("2")) {
                showToast(getResources().getString(R.string.validation_error));
            } else {
                // Unknown codes fall back to the exception's own message.
                showToast(errorMessage);
            }
        } else {
            showToast(getResources().getString(R.string.error));
        }
    }

    @Override
    public void sortStudents(Boolean sortByName) {
    }

    @Override
    public void onRefreshData() {
    }

    protected Boolean showPush() {
        return false;
    }

    @Override
    public void onPostMessageCancel() {
        mIsDialogOpen = false;
    }

    @Override
    public void sendPost(NewsPost newsPost) {
        sendNewsPost(newsPost);
    }

    @Override
    public List<ActionType> getPostActivitiesWithFragments() {
        return null;
    }

    @Override
    public List<ActionType> getPostActivitiesActionBar() {
        return null;
    }

    /**
     * The post's image URL holds the local image handed to the upload task. On success it is
     * replaced by the uploaded URL before sending, and on failure the waiting dialog is removed
     * and the post is not sent.
     */
    protected void uploadImageToS3(final NewsPost newsPost) {
        String bucket = CacheManager.getInstance(this).retrieveDomainUrl();
        AmazonS3UploadImageTask upImageS3 = new AmazonS3UploadImageTask(new AmazonS3UploadListener() {
            @Override
            public void onSucess(String url) {
                newsPost.setImageURL(url);
                sendPostToService(newsPost);
            }

            @Override
            public void onError(Exception error) {
                removeFragmentByTag("WATINGDIALOG");
                showToast(getResources().getString(R.string.error_photo_post));
            }
        }, bucket, true, this);

        upImageS3.execute(newsPost.getImageURL());
    }

    protected void onAfterSendSucessPost(NewsPost newsPost) {
        //COSTUMIZE IN SUBCLASSES
    }

    /**
     * Both callbacks remove the waiting dialog shown by sendNewsPost. Success then toasts and
     * calls the subclass hook, while failure goes through onErrorRequest's code mapping.
     */
    protected void sendPostToService(final NewsPost newsPost) {
        getPostService().sendPost(new Response.Listener<String>() {
                                      @Override
                                      public void onResponse(String response) {
                                          removeFragmentByTag("WATINGDIALOG");
                                          showToast(getResources().getString(R.string.post_message_sucess));

                                          onAfterSendSucessPost(newsPost);
                                      }
                                  }, new ResponseError() {
                                      @Override
                                      public void onExceptionResponse(Exception error) {
                                          removeFragmentByTag("WATINGDIALOG");
                                          onErrorRequest(error);
                                      }
                                  }, newsPost
        );
    }

    protected void sendNewsPost(NewsPost newsPost) {
        Boolean shouldSendAsynchronous = CacheManager.getInstance(this).getShouldSendPostsAsync();
        // The send time is stamped before the choice below, so cached posts keep the time the user
        // sent them.
        newsPost.setDateSend(new Timestamp(Calendar.getInstance().getTimeInMillis()));
        // The synchronous path blocks with a waiting view and uploads the image first if there is
        // one. The asynchronous path stores the post in the cache and returns at once.
        if (!shouldSendAsynchronous) {
            showWaitingView(getResources().getString(R.string.waiting_post));

            if (newsPost.getImageURL() != null) {
                uploadImageToS3(newsPost);
            } else {
                sendPostToService(newsPost);
            }
        } else {
            PostCacheService pc = new PostCacheServiceImpl(this);
            pc.savePostInCache(newsPost);
            // Without a network, the post only stays cached; networkAvailable starts the same
            // service once connectivity returns.
            if (Utils.hasNetworkAvailable(this)) {
                Intent newIntent = new Intent(this, PostTaskService.class);
                startService(newIntent);
            }
            // Called immediately on the async path, so the success hook runs before the post has
            // reached the server.
            onAfterSendSucessPost(newsPost);
        }
    }

    @Override
    public void networkAvailable() {
        // Starts the same PostTaskService that sendNewsPost uses for cached posts, each time
        // connectivity is reported back.
        Intent newIntent = new Intent(this, PostTaskService.class);
        startService(newIntent);
    }

    @Override
    public void networkUnavailable() {
    }

    /* CONVERSATION REQUEST API STARTS HERE **/
    protected void scheduleConversationsRequests() {
        // Each run starts ConversationIntentService and logs the request.
        if (mConversationRequests == null) {
            mConversationRequests = new Runnable() {
                @Override
                public void run() {
                    Intent request = new Intent(MainActivity.this, ConversationIntentService.class);
                    startService(request);

                    Log.i(MainActivity.class.getName(), "new conversation request sent");
                }
            };
        }
        // Timing and repetition of the task are decided by ScheduleManager; only the returned
        // future is kept here for cancelling.
        mConversationRequestHandler = ScheduleManager.getInstance().submitNewTask(mConversationRequests);
    }

    /**
     * LOADERS
     **/

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        switch (id) {
            case URL_LOADER:
                // Queries the conversation content URI with the sSelectTotal projection, limited
                // to rows whose email_user equals the current user's email.
                cursorLoader = new CursorLoader(
                        this,
                        ConversationContract.CONVERSATION_TABLE_CONTENTURI,
                        ConversationContract.sSelectTotal,
                        "email_user = ?",
                        new String[]{getCurrentUser().getEmail()},
                        null);
                break;
        }
        return cursorLoader;
    }

    /**
     * Left empty here; MainActivityLandscape overrides it to show the conversation badge.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
