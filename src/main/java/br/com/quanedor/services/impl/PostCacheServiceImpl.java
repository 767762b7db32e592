/*
 * Keeps the user's news posts as one JSON text under a single cache store and key, wrapped as an
 * object whose postagens array holds each post converted by NewsPostConverter. Reads go through
 * retrievePostFromCache, which calls its listener synchronously. The add and delete methods reuse
 * it to load the current list, change it in memory and write the whole array back.
 * updateAllPostsInCache and deletAllPostsSended skip the read and rebuild the stored list only
 * from the list they are given.
 */
package br.com.quanedor.services.impl;

import android.content.Context;
import android.text.TextUtils;

import br.com.quanedor.converter.NewsPostConverter;
import br.com.quanedor.dao.NewsPostDAO;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.model.post.NewsPost;
import br.com.quanedor.services.PostCacheService;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe PostCacheServiceImpl - Resposanvel por salvar/recuperar os posts em cache
 */
public class PostCacheServiceImpl implements PostCacheService {

    private Context context;

    /**
     * Cria o objeto passando o contexto
     * @param context contexto da classe
     */
    public PostCacheServiceImpl(Context context){
        this.context = context;
    }

    @Override
    public void retrievePostFromCache(final Response.Listener<List<NewsPost>> result, final ResponseError responseError) {
        // Reads synchronously on the calling thread, so every listener below finishes before the
        // method returns.
        String cacheTmp = CacheManager.getInstance(context).getDataFromCache("br.com.quanedor.SHARED_PREFERENCES_POSTDATA", "post_list_data");
        // Empty or missing text is treated as no cache and answered with null rather than an empty
        // list.
        if(!TextUtils.isEmpty(cacheTmp)) {
            try {
                if(!TextUtils.isEmpty(cacheTmp)){
                    result.onResponse(NewsPostDAO.parseNewsPostJson(new JSONObject(cacheTmp)));
                }
            } catch (JSONException e) {
                // On a parse failure only responseError fires; result is never called, so code
                // placed in the result listener does not run.
                responseError.onExceptionResponse(e);
            }
            System.out.println("PostCache : " + result.toString());
        }
        else{
            result.onResponse(null);

        }

    }

    @Override
    public void savePostInCache(final NewsPost newsPost) {
        // With the empty error handler, a cache that fails to parse makes this save do nothing,
        // leaving the old text in place.
        retrievePostFromCache(new Response.Listener<List<NewsPost>>() {
            @Override
            public void onResponse(List<NewsPost> response) {
                // Null from the read means nothing is cached yet, so the new post starts a fresh
                // list.
                if(response == null){
                    response = new ArrayList<>();
                }
                // There is no duplicate check, so saving the same post twice stores it twice.
                response.add(newsPost);

                JSONArray jsonPostArray = new JSONArray();
                JSONObject jsonPost = new JSONObject();
                for (NewsPost np : response) {
                    JSONObject jsonObject = null;

                    try {
                        // A conversion failure leaves jsonObject null and it is still appended, so
                        // the array keeps one slot per post.
                        jsonObject = NewsPostConverter.newsPostToJson(np, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    jsonPostArray.put(jsonObject);
                }
                try {
                    // Every writer in this class wraps the array under postagens, so all stored
                    // text has the same shape.
                    jsonPost.put("postagens", jsonPostArray);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Overwrites the whole stored list, not just the new entry.
                CacheManager.getInstance(context).saveDataInCache("br.com.quanedor.SHARED_PREFERENCES_POSTDATA", "post_list_data", jsonPost.toString());


            }
        }, new ResponseError() {
            @Override
            public void onExceptionResponse(Exception ex) {

            }
        });

    }

    @Override
    public void saveAllPostInCache(final List<NewsPost> newsPostList) {
        // Same read-modify-write as savePostInCache, appending a batch instead of a single post.
        retrievePostFromCache(new Response.Listener<List<NewsPost>>() {
            @Override
            public void onResponse(List<NewsPost> response) {
                if(response == null){
                    response = new ArrayList<>();
                }
                // Example: 2 cached posts plus a list of 3 writes 5 entries, cached ones first; a
                // null newsPostList throws here and the exception reaches the caller.
                for (NewsPost newsPost : newsPostList) {
                    response.add(newsPost);

                }
                JSONArray jsonPostArray = new JSONArray();
                JSONObject jsonPost = new JSONObject();

                for (NewsPost np : response) {
                    JSONObject jsonObject = null;

                    try {
                        jsonObject = NewsPostConverter.newsPostToJson(np, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    jsonPostArray.put(jsonObject);
                }
                try {
                    jsonPost.put("postagens", jsonPostArray);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                CacheManager.getInstance(context).saveDataInCache("br.com.quanedor.SHARED_PREFERENCES_POSTDATA", "post_list_data", jsonPost.toString());

            }
        }, new ResponseError() {
            @Override
            public void onExceptionResponse(Exception ex) {

            }
        });

    }

    @Override
    public void deletPostInCache(final NewsPost newsPost) {
        // Removal is by send date, not identity: every cached post whose getDateSend compares
        // equal to the given post's date is dropped.
        retrievePostFromCache(new Response.Listener<List<NewsPost>>() {
            @Override
            public void onResponse(List<NewsPost> response) {
                // With nothing cached there is nothing to rewrite, so the method ends without
                // touching the store.
                if(response != null){
                    JSONArray jsonPostArray = new JSONArray();
                    JSONObject jsonPost = new JSONObject();
                    for (NewsPost np : response) {
                        // Example: cached dates A, B, B and a post dated B leave only A.
                        if (np.getDateSend().compareTo(newsPost.getDateSend())!= 0) {
                            JSONObject jsonObject = null;

                            try {
                                jsonObject = NewsPostConverter.newsPostToJson(np, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            jsonPostArray.put(jsonObject);
                        }
                    }
                    try {
                        jsonPost.put("postagens", jsonPostArray);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even when no post matched, rewriting the same list.
                    CacheManager.getInstance(context).saveDataInCache("br.com.quanedor.SHARED_PREFERENCES_POSTDATA", "post_list_data", jsonPost.toString());

                }
            }
        }, new ResponseError() {
            @Override
            public void onExceptionResponse(Exception ex) {

            }
        });
    }



    @Override
    public void updateAllPostsInCache(List<NewsPost> newsPostList) {
        // Replaces the cache outright with the given list; null or empty input leaves the previous
        // contents, so this method cannot clear the cache.
        if(newsPostList != null && !newsPostList.isEmpty()){
            JSONArray jsonPostArray = new JSONArray();
            JSONObject jsonPost = new JSONObject();
            for (NewsPost np : newsPostList) {
                JSONObject jsonObject = null;

                try {
                    jsonObject = NewsPostConverter.newsPostToJson(np, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                jsonPostArray.put(jsonObject);
            }
            try {
                jsonPost.put("postagens", jsonPostArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            CacheManager.getInstance(context).saveDataInCache("br.com.quanedor.SHARED_PREFERENCES_POSTDATA", "post_list_data", jsonPost.toString());

        }
    }


    @Override
    public void deletAllPostsSended(List<NewsPost> currentPendentPosts) {

        // Unlike updateAllPostsInCache, an empty list is still written here, storing an empty
        // postagens array.
        if(currentPendentPosts != null){
            JSONArray jsonPostArray = new JSONArray();
            JSONObject jsonPost = new JSONObject();
            for (NewsPost cacheNp : currentPendentPosts) {
                // Keeps only posts whose getPosted is false; example: three posts with one already
                // posted leave two stored.
                if (!cacheNp.getPosted()) {
                    JSONObject jsonObject = null;

                    try {
                        jsonObject = NewsPostConverter.newsPostToJson(cacheNp, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    jsonPostArray.put(jsonObject);
                }
            }
            try {
                jsonPost.put("postagens", jsonPostArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The given list, not the cached one, decides the result, so cached posts missing from
            // currentPendentPosts are dropped as well.
            CacheManager.getInstance(context).saveDataInCache("br.com.quanedor.SHARED_PREFERENCES_POSTDATA", "post_list_data", jsonPost.toString());
        }

    }
}
