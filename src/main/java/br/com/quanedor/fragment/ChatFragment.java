/*
 * Shows the chat with one student and keeps it current by polling. While the fragment is visible
 * and a student is set, onChangeStudent loads messages at once and then repeatedly on a Timer.
 * Hiding or pausing the fragment stops the timer, cancels pending "REQUEST_CHAT" requests and
 * empties the list. Each response is merged into mMessageList, which is sorted and given to a new
 * MessageAdapter whenever it changes. Sending posts the typed text with the token and student,
 * then refreshes. mToken and mStudent must be set through their setters before messages load.
 */
package br.com.quanedor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import br.com.quanedor.R;
import br.com.quanedor.adapter.MessageAdapter;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.managers.VolleyManager;
import br.com.quanedor.model.Message;
import br.com.quanedor.model.MessageSend;
import br.com.quanedor.model.Student;
import br.com.quanedor.services.ChatService;
import br.com.quanedor.services.impl.MessageServiceImpl;

import com.android.volley.Response;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatFragment extends BaseFragment {

	private ListView mListView;
	private EditText mText;
	private ImageButton mSend;
	private List<Message> mMessageList;
	private MessageAdapter mMessageAdapter;
	private ChatService mMessageService;
	private String mToken;
	private Student mStudent;
	
	private Timer mTimerUpdate;
	
	
	private View mViewLoading;
	private View mTextViewNoData;
	
	private Activity mActivity;
	
	boolean mLoadingMore = true;

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		if (hidden){
			onHiddenOnChangeStudent();
		} else {
			onChangeStudent();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		onHiddenOnChangeStudent();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Polling stopped in onPause starts again while the chat is shown.
		if (!isHidden()) {
			onChangeStudent();
		}
	}
	
	/**
	 * The no-data text shows only when loading is not visible and the list is null or empty;
	 * INVISIBLE and GONE both count as not visible.
	 */
	private void setLoadingVisible(int visibility){
		
		mViewLoading.setVisibility(visibility);
		
		if (visibility == View.VISIBLE){
			
			mTextViewNoData.setVisibility(View.GONE);
			
		} else{
			
			mTextViewNoData.setVisibility(View.GONE);
			if (mMessageList == null || mMessageList.isEmpty())
				mTextViewNoData.setVisibility(View.VISIBLE);
			
		}
		
	}
	
	private void onHiddenOnChangeStudent(){
		
		cancelTimer();
		
		VolleyManager.getInstance().cancelAll("REQUEST_CHAT");
		
		if (mMessageList != null){
			
			mMessageList.clear();
			mMessageAdapter.notifyDataSetChanged();
			
		}
		
		
	}
	
	/**
	 * Does nothing without a student, because getChatData reads the student's id.
	 */
	private void onChangeStudent(){
		
		if (mStudent != null){
			
			setLoadingVisible(View.VISIBLE);
			getChatData();
			
			
			cancelTimer();
			
			VolleyManager.getInstance().cancelAll("REQUEST_CHAT");
			
			// A cancelled Timer cannot take new tasks, so a fresh one is made; its first run comes
			// 3000 ms after scheduling and then every 3000 ms, on the Timer's own background
			// thread.
			mTimerUpdate = new Timer();
			mTimerUpdate.schedule(new TimerTask() {
				
				@Override
				public void run() {
					getChatData();
				}
			}, 3000, 3000);
						
		}
		
	}
	
	private void cancelTimer(){
		
		//cancelar o TIMER
		if (mTimerUpdate != null){
			
			mTimerUpdate.cancel();
			mTimerUpdate.purge();
		
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.message_layout, container, false);
		
		// mActivity is already set here because onAttach runs before onCreateView.
		mMessageService = new MessageServiceImpl(mActivity);
		mListView = (ListView)view.findViewById(android.R.id.list);
		mText = (EditText)view.findViewById(R.id.text);
		mSend = (ImageButton)view.findViewById(R.id.button_send);
		mViewLoading = view.findViewById(R.id.chat_loading_data);
		mTextViewNoData = view.findViewById(R.id.chat_no_data);
				
		mSend.setOnClickListener(new View.OnClickListener(){  

			@Override  
			public void onClick(View v) {
				
				try {
					
					if(!TextUtils.isEmpty(mText.getText().toString())){
						
						sendMessage(v);
						
					} else {
						
						showToast(getResources().getString(R.string.no_text_chat));
						
					}
					
				} catch (Exception e) {
					
					e.printStackTrace();
					
				}
				 
			}  

		}); 

		mText.setOnEditorActionListener(new TextView.OnEditorActionListener(){  

			@Override  
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				if(TextUtils.isEmpty(v.getText().toString())){
					
					mSend.setEnabled(false);
					
				} else {
					
					mSend.setEnabled(true);
					
				}
				
				// Returning false leaves the editor action unconsumed, so its default handling
				// still runs.
				return false;   
				
			}       

		});
		
		return view;

	}
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		mActivity = activity;
	}
	/**
	 * Sorts by Message's natural ordering and builds a new adapter rather than notifying the old
	 * one.
	 */
	private void setAdapter(){

		if(mMessageList!=null){

			Collections.sort(mMessageList);
			mMessageAdapter = new MessageAdapter(getActivity(), mMessageList);
			mListView.setAdapter(mMessageAdapter);

		}

	}
	
	private void getChatData() {

		mMessageService.retrieveMessage(new Response.Listener<List<Message>>() {

			@Override
			public void onResponse(List<Message> response) {
				
				Boolean canSetAdapter = false;
				
				// A missing, empty or shorter local list is replaced by the response wholesale;
				// for example, 5 local messages and 6 returned means the 6 are taken as they are.
				if(mMessageList == null || mMessageList.isEmpty() || mMessageList.size() < response.size()){
					
					mMessageList = response; canSetAdapter = true;
					
				} else {
					
					// Otherwise only messages newer than the latest local one are appended. With 5
					// local and 5 returned, where one returned message is later than the local
					// last, only that one is added and the adapter is rebuilt.
					Collections.sort(mMessageList);
				    Message messagetmp = mMessageList.get(mMessageList.size()-1);
											
					for(Message message : response){
						
						if(message.getTimeStamp().after(messagetmp.getTimeStamp())){
						
							mMessageList.add(message);
							canSetAdapter = true;
					
						}
						
					}
				
				}
				
				
				
				setLoadingVisible(View.GONE);
				
				if (canSetAdapter)
					setAdapter();
				
			}
		}, new ResponseError() {

			@Override
			public void onExceptionResponse(Exception ex) {
				
				// A failed load stops polling altogether; polling resumes only when
				// onChangeStudent runs again, as on resume, on being shown or on a new student.
				setLoadingVisible(View.INVISIBLE);
				
				cancelTimer();
				
				VolleyManager.getInstance().cancelAll("REQUEST_CHAT");
				
				mActionListener.onErrorRequest(ex);
				
			}
		}, mToken, mStudent.getId());

	}

	public void sendMessage(View v) {

		postNewMessage();

	}

	private void postNewMessage() {
			
		// The button stays disabled until the post succeeds or fails, so the same text cannot be
		// sent twice while waiting.
		mSend.setEnabled(false);
		
		MessageSend messageSend = new MessageSend();
		messageSend.setToken(mToken);
		messageSend.setStudentTo(mStudent);
		messageSend.setMessage(mText.getText().toString());
		messageSend.setDateSent(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		
		mMessageService.postMessage(new Response.Listener<String>() {

			@Override
			public void onResponse(String message) {
				
				showToast(getResources().getString(R.string.message_sucess_chat));
				// Fetches right away so the sent message appears without waiting for the next
				// poll.
				getChatData();
				mText.setText("");				
				mSend.setEnabled(true);
				
			}
		}, new ResponseError() {

			@Override
			public void onExceptionResponse(Exception ex) {
				
				mSend.setEnabled(true);
				mActionListener.onErrorRequest(ex);
				
			}
		}, messageSend);

	}

	public String getmToken() {
		return mToken;
	}

	public void setmToken(String mToken) {
		this.mToken = mToken;
	}

	public Student getmStudent() {
		return mStudent;
	}

	/**
	 * Stores the student. When the fragment is visible, it also clears the old chat and restarts
	 * loading and polling for the new one.
	 */
	public void setmStudent(Student mStudent) {
		
		if (this.mStudent != mStudent){
		
			this.mStudent = mStudent;
		
		}
		
		if (isVisible()){
			onHiddenOnChangeStudent();
			onChangeStudent();
		}
	}

}
