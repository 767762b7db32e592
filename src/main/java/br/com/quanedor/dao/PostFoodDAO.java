/*
 * Turns a validated response's "listaAlimentos" array into Food objects from each element's id and
 * name. org.json's getString throws JSONException when an element lacks "idAlimento" or "nome", so
 * one incomplete element fails the whole list.
 */
package br.com.quanedor.dao;

import br.com.quanedor.exception.CustomJSONException;
import br.com.quanedor.model.Food;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostFoodDAO extends BasicDAO {


    public static List<Food> ParseTypeFoodList(JSONObject jsonObj) throws JSONException, CustomJSONException {

        if (!isValidJSON(jsonObj)) {
            throw getMessageError(jsonObj);
        }

        List<Food> listFood = new ArrayList<Food>();

        JSONArray jsonArray = jsonObj.getJSONArray("listaAlimentos");

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);

            listFood.add(new Food(json.getString("idAlimento"),json.getString("nome")));
        }

        return listFood;
    }
}
