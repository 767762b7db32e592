package br.com.quanedor.services;

import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.model.ClassStudent;

import com.android.volley.Response;

import java.util.List;

/**
 * Server and cache reads share listener types and are both keyed by the user's token, so one can
 * stand in for the other.
 */
public interface ClassStudentService {

    /**
     * Retrieve the class students from server
     */
    void retrieveClassStudent(Response.Listener<List<ClassStudent>> successListener, ResponseError errorListener, String token);

    /**
     * Retrieve the class students from the cache
     */
    void retrieveClassStudentFromCache(Response.Listener<List<ClassStudent>> successListener, ResponseError errorListener, String token);

}
