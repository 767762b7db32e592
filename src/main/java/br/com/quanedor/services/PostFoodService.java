/*
 * Contract for fetching a list of Food for a token, answering through a Volley listener or a
 * ResponseError.
 */
package br.com.quanedor.services;

import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.model.Food;

import com.android.volley.Response;

import java.util.List;

public interface PostFoodService {

    void retrieveFood(Response.Listener<List<Food>> successListener, ResponseError errorListener, String token);

}
