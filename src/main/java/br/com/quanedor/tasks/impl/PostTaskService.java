/*
 * A started Service that drains the cached list of news posts, sending each one not yet marked
 * posted. Photo posts upload their image first and are sent only after the upload succeeds. Every
 * finished post, whether already posted, sent or failed, increments the shared count. When count
 * equals the list size, the list with its updated posted flags is written back to the cache and
 * the service stops, and in the send paths a broadcast is also sent. mRunning makes start commands
 * that arrive during a pass do nothing.
 */
package br.com.quanedor.tasks.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.model.ActionType;
import br.com.quanedor.model.post.NewsPost;
import br.com.quanedor.services.PostCacheService;
import br.com.quanedor.services.impl.PostCacheServiceImpl;
import br.com.quanedor.tasks.PostTask;
import br.com.quanedor.utils.amazon.AmazonS3UploadImageTask;
import br.com.quanedor.utils.amazon.AmazonS3UploadListener;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class PostTaskService extends Service {

    /**
     * Created on first use by getPostService.
     */
    private PostTask mPostService;

    /**
     * True from the start of a pass until the pass ends, so a second onStartCommand does not start
     * a second pass over the same cache.
     */
    private boolean mRunning;

    /**
     * Number of posts in the current list that are finished; completion is detected when it equals
     * the list size.
     */
    private int count;

    private List<NewsPost> errorListNews;

    private Timer timer = new Timer();
    private final int UPDATE_INTERVAL = 1000;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only works through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mRunning = false;
        count = 0;
        errorListNews = new ArrayList<NewsPost>();
    }

    public PostTask getPostService() {
        if (mPostService == null) {
            mPostService = new PostTaskImpl(this);
        }

        return mPostService;
    }

    /**
     * Each outcome marks the post and bumps count before checking for completion. The broadcast
     * action is whichever one the last finishing post passes, so a pass that ends on a success
     * sends "updatefeed" even if an earlier post failed.
     */
    public void sendPost(final NewsPost np, final List<NewsPost> response, final PostCacheService service) {

        getPostService().sendPost(new Response.Listener<String>() {

            @Override
            public void onResponse(String message) {
                count++;
                np.setPosted(true);
                stopServiceAndUpdateCache(count, response, service, "com.quanedor.updatefeed");
            }
        }, new ResponseError() {

            @Override
            public void onExceptionResponse(Exception ex) {
                count++;
                np.setPosted(false);
                stopServiceAndUpdateCache(count, response, service, "com.quanedor.updatefeedposterror");
            }
        }, np);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (mRunning) {
            System.out.println("Post Service running ");
        } else {
            System.out.println("Post Service has started");
            mRunning = true;

            final PostCacheService service = new PostCacheServiceImpl(getApplicationContext());
            service.retrievePostFromCache(new Response.Listener<List<NewsPost>>() {

                @Override
                public void onResponse(List<NewsPost> response) {

                    if (response != null && !response.isEmpty()) {
                        for (NewsPost np : response) {

                            // Example: with 3 cached posts of which 1 is already posted, count
                            // becomes 1 here, then the two sends raise it to 2 and 3, and the
                            // third completion saves the cache and stops.
                            if (np.getPosted()) {
                                count++;
                                // count reaches the size inside this loop only when every post is
                                // already marked posted; the pass then ends here with no
                                // broadcast.
                                if (count == response.size()) {
                                    System.out.println("Post Service stopped");
                                    service.updateAllPostsInCache(response);
                                    stopSelf();
                                    mRunning = false;
                                }
                            } else {
                                // Photo posts upload their image first. sendPost runs only after
                                // the upload succeeds.
                                if (ActionType.getTypeActivity(np.getIdActionType()).getId() == ActionType.ACT_ID_FOTO) {
                                    postImage(np, response, service);
                                } else {
                                    sendPost(np, response, service);
                                }
                            }
                        }
                    } else {
                        // A null or empty cache ends the pass at once without a broadcast.
                        stopSelf();
                        mRunning = false;
                        System.out.println("Post Service stopped");
                    }

                }
            }, new ResponseError() {

                @Override
                public void onExceptionResponse(Exception ex) {
                    // If the cache cannot be read, the service stops and the posts stay as they
                    // are.
                    stopSelf();
                    mRunning = false;
                    System.out.println("Post Service stopped");
                }
            });
        }
        // START_NOT_STICKY means the system does not restart a killed service; unsent posts remain
        // in the cache for the next explicit start.
        return START_NOT_STICKY;
    }

    private void postImage(final NewsPost post, final List<NewsPost> response, final PostCacheService service) {
        // The upload destination is the domain URL stored in the cache.
        String bucket = CacheManager.getInstance(this).retrieveDomainUrl();
        AmazonS3UploadImageTask upImageS3 = new AmazonS3UploadImageTask(new AmazonS3UploadListener() {

            @Override
            public void onSucess(String result) {
                // The post's image URL is replaced with the upload result before sending, so the
                // server receives the uploaded address.
                post.setImageURL(result);
                sendPost(post, response, service);
            }

            @Override
            public void onError(Exception ex) {
                // A failed upload counts as a finished post, marked unposted, so the pass can
                // still reach the list size and end.
                count++;
                post.setPosted(false);
                stopServiceAndUpdateCache(count, response, service, "com.quanedor.updatefeedposterror");
            }
        }, bucket, true, getApplicationContext());
        upImageS3.execute(post.getImageURL());
    }

    /**
     * The count parameter shadows the field, and every caller passes the field's current value.
     */
    public void stopServiceAndUpdateCache(int count, List<NewsPost> response, PostCacheService service, String typeBroadcast) {
        if (count == response.size()) {
            System.out.println("Post Service stopped");
            service.updateAllPostsInCache(response);
            stopSelf();
            mRunning = false;
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(typeBroadcast);
            // Sent as a global broadcast via sendBroadcast, not through LocalBroadcastManager like
            // the intent services.
            sendBroadcast(broadcastIntent);
        }
    }

}
