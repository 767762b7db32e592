/*
 * Full-screen detail view for one news item: a subject, its details and a back button. The back
 * tap goes to the host activity, which onAttach requires to implement
 * OnDetailsTimeLineFragmentActionsListener. setmNews fills the text views, so it only works once
 * onCreateView has run.
 */
package br.com.quanedor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.quanedor.R;
import br.com.quanedor.model.News;

public class DetailsTimeLineFragment extends BaseFragment{
	
	private Button mBackButton;
	private TextView mTextViewSubject;
	private TextView mTextViewDetails;

	private Activity mActivity;
	private OnDetailsTimeLineFragmentActionsListener mListener;
	
	private News mNews = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
	
		View view = inflater.inflate(R.layout.details_timeline, container, false);
		
		// Returning true takes every touch, so taps do not reach the views under this overlay.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				
				return true;
			}
		});
		
		mBackButton = (Button)view.findViewById(R.id.button_back_det_timeline);
		mTextViewSubject = (TextView)view.findViewById(R.id.text_view_subject_det_timeline);
		mTextViewDetails = (TextView)view.findViewById(R.id.text_view_details_det_timeline);
		
		mBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mListener.onDetailsBackButtonClick();
				
			}
		});
		
		return view;
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		try {
			// Stops at attach time with a clearer message if the host lacks the listener, instead
			// of failing later on the back tap.
			this.mListener = (OnDetailsTimeLineFragmentActionsListener) mActivity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement interface OnDetailsTimeLineFragmentActionsListener.");
		}
	}

	public interface OnDetailsTimeLineFragmentActionsListener {
		public void onDetailsBackButtonClick();
	}

	/**
	 * @return the mNews
	 */
	public News getmNews() {
		return mNews;
	}

	/**
	 * @param mNews the mNews to set
	 */
	public void setmNews(News mNews) {
		// The text views must already exist here. A null item is stored but leaves the text that
		// was shown before.
		this.mNews = mNews;
		
		if(mNews != null){
			mTextViewSubject.setText(mNews.getSubject());
			mTextViewDetails.setText(mNews.getDetails());
		}
	}
	
	
}
