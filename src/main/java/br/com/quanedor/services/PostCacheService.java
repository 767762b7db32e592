package br.com.quanedor.services;

import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.model.post.NewsPost;

import com.android.volley.Response;

import java.util.List;

/**
 * Local NewsPost store. Only the read uses callbacks; saves, updates and deletes return nothing to
 * the caller.
 */
public interface PostCacheService {

    /**
     * Post cache services.
     * Save a post in the cache.
     */
    void savePostInCache(NewsPost newsPost);

    /**
     * Post cache services.
     * Save all posts in the cache
     */
    void saveAllPostInCache(List<NewsPost> newsPostList);

    void updateAllPostsInCache(List<NewsPost> newsPostList);

    void deletPostInCache(NewsPost newsPost);

    void deletAllPostsSended(List<NewsPost> newsPostList);

    void retrievePostFromCache(Response.Listener<List<NewsPost>> successListener, ResponseError errorListener);

}
