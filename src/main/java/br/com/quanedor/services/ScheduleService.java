package br.com.quanedor.services;

import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.model.Schedule;

import com.android.volley.Response;

import java.util.List;

/**
 * Server and cache reads share listener types and are keyed by the user's token, so the cache can
 * stand in.
 */
public interface ScheduleService {

    /**
     * Retrieve the schedule from server
     */
    void retrieveSchedule(Response.Listener<List<Schedule>> successListener, ResponseError errorListener, String token);

    /**
     * Retrieve the schedule from cache
     */
    void retrieveScheduleFromCache(Response.Listener<List<Schedule>> successListener, ResponseError errorListener, String token);
}
