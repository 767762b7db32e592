package br.com.quanedor.services;

import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.model.Student;

import com.android.volley.Response;

import java.util.List;

/**
 * The server read needs the user's token and idClass; the cache read is keyed by idClass alone.
 */
public interface StudentService {

    /**
     * Retrieve the students from server
     */
    void retrieveStudent(Response.Listener<List<Student>> successListener, ResponseError errorListener, String token, String idClass);

    /**
     * Retrieve the students from the cache
     */
    void retrieveStudentFromCache(Response.Listener<List<Student>> successListener, ResponseError errorListener, String idClass);

}
