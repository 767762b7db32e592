/*
 * Contract for sending a news post asynchronously, reporting a message string or an exception, and
 * cancelling pending sends.
 */
package br.com.quanedor.tasks;

import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.model.post.NewsPost;

import com.android.volley.Response;

public interface PostTask {

    public void sendPost(
            final Response.Listener<String> result,
            final ResponseError responseError,
            final NewsPost newsPost);

    public void cancelAll();
}
