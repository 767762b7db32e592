package br.com.quanedor.services;

import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.model.Food;

import com.android.volley.Response;

import java.util.List;

public interface PostFoodService {

    /**
     * The success listener is named onRemove but receives the Food list.
     */
    void retrieveFood(Response.Listener<List<Food>> onRemove, ResponseError errorListener, String token);

}
