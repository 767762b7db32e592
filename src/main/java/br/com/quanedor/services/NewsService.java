/*
 * Contract for fetching timeline news: a TimelineRequest goes in, and the result arrives on a
 * listener as a list of News or as a ResponseError.
 */
package br.com.quanedor.services;

import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.model.News;
import br.com.quanedor.model.TimelineRequest;

import com.android.volley.Response;

import java.util.List;

public interface NewsService {

    /**
     * Retrieve the news from server
     */
    void retrieveTimeline(Response.Listener<List<News>> successListener, ResponseError errorListener, TimelineRequest timelineRequest);

}
