/*
 * Lets the user post a meal by picking a food type, an acceptance level and a time. Food types are
 * shown at once from a cached JSON list when one exists, and retrieveTypeFood then fetches a fresh
 * list with the post token and rebinds the spinner when it arrives. Both spinners store their
 * current selection in fields (names for the confirmation text, ids for the request), and the
 * confirm button copies the ids and time into a FoodPost on mNewsPost. Parse and request errors go
 * to mListener, and pending tagged requests are cancelled in onPause.
 */
package br.com.quanedor.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TimePicker;

import br.com.quanedor.R;
import br.com.quanedor.adapter.FoodAdapter;
import br.com.quanedor.dao.PostFoodDAO;
import br.com.quanedor.exception.CustomJSONException;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.managers.VolleyManager;
import br.com.quanedor.model.ActionType;
import br.com.quanedor.model.Food;
import br.com.quanedor.model.post.FoodPost;
import br.com.quanedor.services.PostFoodService;
import br.com.quanedor.services.impl.PostFoodServiceImpl;
import br.com.quanedor.utils.Utils;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog for posting a meal: the food type, how well it was accepted, and a time. It is sent as
 * the food action type.
 */
public class PostFoodFragment extends BasePostDialog {

    private TimePicker mTimePicker;
    private Spinner mSpinnerTypeFood;
    private Spinner mSpinnerTypeAccept;
    private Button mButtonAccept;
    private Button mButtonDismiss;
    private ImageView mIconFood;
    /**
     * Display names of the current selections, used only to build the confirmation text.
     */
    private String mTypeFood;
    private String mTypeAccept;
    /**
     * Ids of the current selections, copied into the FoodPost on confirm.
     */
    private String mTypeIdFood;
    private String mTypeIdAccept;
    /**
     * Food types shown in the spinner; null until the cache or the network supplies a list.
     */
    private List<Food> mListFood;
    private FoodAdapter mFoodAdapter;

    /**
     * Reads the saved food-type JSON from preferences; a null or empty value skips parsing and
     * leaves mListFood as it was. A parse failure is reported to the listener and the spinner is
     * left unbound.
     */
    private void getDataFromCache() {
        String dataFromCache = CacheManager.getInstance(getActivity())
                .getDataFromCache("br.com.quanedor.SHARED_PREFERENCES_TYPEFOOD",
                        "type_food_list");
        if (!TextUtils.isEmpty(dataFromCache)) {
            try {
                mListFood = PostFoodDAO.ParseTypeFoodList(new JSONObject(dataFromCache));
                setSpinnerTypeFoodAdapter();
            } catch (JSONException e) {
                mListener.onErrorRequest(e);
            } catch (CustomJSONException e) {
                mListener.onErrorRequest(e);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView;
        if (Utils.isTablet(getActivity())) {
            rootView = inflater.inflate(R.layout.post_fragment_food, container, false);
        } else {
            rootView = inflater.inflate(R.layout.post_fragment_food_portrait, container, false);
        }
        mTimePicker = (TimePicker) rootView.findViewById(R.id.time_picker_post_food);
        mSpinnerTypeFood = (Spinner) rootView.findViewById(R.id.spinner_type_post_food);
        mSpinnerTypeAccept = (Spinner) rootView.findViewById(R.id.spinner_acept_post_food);
        mButtonAccept = (Button) rootView.findViewById(R.id.button_confirm);
        mButtonDismiss = (Button) rootView.findViewById(R.id.button_cancel);
        mIconFood = (ImageView) rootView.findViewById(R.id.icon_post_food);
        // The icon is tinted only when the inflated layout contains an icon view.
        if (mIconFood != null) {
            mIconFood.setImageDrawable(Utils.setColorIcon(ContextCompat
                    .getDrawable(getActivity(), R.drawable.icone_form_alimentacao),
                    ContextCompat.getColor(getActivity(), R.color.base_color)));
        }
        Calendar cal = Calendar.getInstance();
        mTimePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
        mTimePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

        // Acceptance options come from a fixed string array resource rather than from the server.
        ArrayAdapter<CharSequence> adapterAnswer = ArrayAdapter.createFromResource(getActivity(),
                R.array.options_accept_array,
                android.R.layout.simple_spinner_item);

        adapterAnswer.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerTypeAccept.setAdapter(adapterAnswer);
        mSpinnerTypeAccept.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String answerType = (String) adapterView.getItemAtPosition(i);
                setmTypeAccept(answerType);
                // The acceptance id is the 1-based position in that array, so the first option
                // sends "1" and the third sends "3"; reordering the array changes the ids sent.
                setmTypeIdAccept(String.valueOf(i + 1));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mSpinnerTypeFood.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Items come from FoodAdapter, so each one is a Food whose name and id are kept
                // separately.
                Food answerFood = (Food) adapterView.getItemAtPosition(i);
                setmTypeFood(answerFood.getName());
                setmTypeIdFood(answerFood.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The adapter must exist before getDataFromCache, because setSpinnerTypeFoodAdapter fills
        // it with the loaded list.
        mFoodAdapter = new FoodAdapter(getActivity(), new ArrayList<Food>());

        // Cached data fills the spinner right away; the network result then replaces it, and if
        // the request fails the cached list stays in place.
        getDataFromCache();
        retrieveTypeFood();

        mButtonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNewsPostData();
                // The text is the acceptance name, a space, the food name, the separator string
                // resource and the formatted picker time.
                showConfirmDialog(mTypeAccept + " " + mTypeFood + getResources().getString(R.string.time_separator) + getFormatTime(mTimePicker));
            }
        });

        mButtonDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDismissDialog();
            }
        });
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Volley skips delivery for cancelled requests, so no response tagged with this name
        // reaches its listener after the dialog pauses.
        VolleyManager.getInstance().getRequestQueue().cancelAll("REQUEST_POST_FOOD");
    }

    /**
     * Only ids and the time go into the FoodPost; a new one replaces the previous post data on
     * every confirm.
     */
    private void setNewsPostData() {
        FoodPost foodPost = new FoodPost();
        foodPost.setIdAccept(mTypeIdAccept);
        foodPost.setIdFood(mTypeIdFood);
        foodPost.setDateTime(getHourAndTime(mTimePicker));
        mNewsPost.setIdActionType(ActionType.ACT_ID_ALIMENTACAO);
        mNewsPost.setFoodPost(foodPost);
    }

    /**
     * A new service is built for each call; success replaces mListFood and rebinds the spinner,
     * and any exception is passed to mListener.
     */
    public void retrieveTypeFood() {
        PostFoodService postFoodService = new PostFoodServiceImpl(getActivity());
        postFoodService.retrieveFood(

                new Response.Listener<List<Food>>() {
                    @Override
                    public void onResponse(List<Food> response) {
                        mListFood = response;
                        setSpinnerTypeFoodAdapter();
                    }
                },

                new ResponseError() {
                    @Override
                    public void onExceptionResponse(Exception ex) {
                        mListener.onErrorRequest(ex);
                    }
                }, mNewsPost.getToken());
    }

    /**
     * A null list becomes empty so that sorting and binding still work. The list is sorted in
     * place by Food's natural order, and setting the adapter again moves the spinner back to the
     * first item.
     */
    protected void setSpinnerTypeFoodAdapter() {
        if (mListFood == null) {
            mListFood = new ArrayList<>();
        }
        Collections.sort(mListFood);
        mFoodAdapter.setListTypeFood(mListFood);
        mSpinnerTypeFood.setAdapter(mFoodAdapter);
    }

    /**
     * These accessors read and write the selection fields that the spinner listeners keep current.
     */
    public String getmTypeFood() {
        return mTypeFood;
    }

    public void setmTypeFood(String mTypeFood) {
        this.mTypeFood = mTypeFood;
    }

    public String getmTypeAccept() {
        return mTypeAccept;
    }

    public void setmTypeAccept(String mTypeAccept) {
        this.mTypeAccept = mTypeAccept;
    }

    public String getmTypeIdFood() {
        return mTypeIdFood;
    }

    public void setmTypeIdFood(String mTypeIdFood) {
        this.mTypeIdFood = mTypeIdFood;
    }

    public String getmTypeIdAccept() {
        return mTypeIdAccept;
    }

    public void setmTypeIdAccept(String mTypeIdAccept) {
        this.mTypeIdAccept = mTypeIdAccept;
    }
}
