/*
 * Binds a list of Message objects to chat-bubble rows for a ListView. getView inflates
 * message_item once per row and caches its three views in a ViewHolder stored as the row's tag,
 * then restyles the row for every position. Messages of type "0" become right-aligned bubbles
 * labeled "Você"; all others become left-aligned bubbles labeled with the sender. Each label gets
 * the send time appended when it can be formatted. The list is kept by reference, so its owner
 * changes it and calls notifyDataSetChanged to refresh the rows.
 */
package br.com.quanedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.quanedor.R;
import br.com.quanedor.model.Message;
import br.com.quanedor.utils.Utils;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private Context mContext;
    /**
     * Shared with the caller, so changes made to the caller's list show up after
     * notifyDataSetChanged, since getCount and getItem read it directly.
     */
    private List<Message> mMessages;

    public MessageAdapter(Context context, List<Message> messages) {
        this.mContext = context;
        this.mMessages = messages;
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressWarnings("deprecation")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // views looked up once; recycled rows reuse the holder saved in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.message_item, parent, false);
            
            holder.celula = (RelativeLayout)convertView.findViewById(R.id.celula);
            holder.message = (TextView) convertView.findViewById(R.id.message_text);
            holder.messageSender = (TextView) convertView.findViewById(R.id.sender_msg);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Message message = (Message) getItem(position);
        
        holder.message.setText(message.getMessage());
        // Both branches below set alignment, background and text color every time, because a
        // recycled row may still carry the other kind of message's styling.
        holder.messageSender.setVisibility(View.VISIBLE);
        
        // matches needs the whole type string to be "0", so a type such as "00" or " 0" takes the
        // left-aligned branch.
        if (message.getType().matches("0")){
        	
        	//Align celula to right
        	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        	holder.celula.setBackgroundResource(R.drawable.balao_direita);
    		holder.celula.setLayoutParams(lp);
    		
    		// If formatting the timestamp throws, the label drops the time and shows only "Você".
    		try {
    			
    			holder.messageSender.setText(" Você as " + Utils.dateToString(message.getTimeStamp()	, "dd/MM/yyyy HH:mm") );
    			
    		} catch (Exception e){
    			
    			holder.messageSender.setText ("Você");
    			
    		}
    		
    		holder.messageSender.setTextColor(mContext.getResources().getColor(R.color.message_color_sender_me));
        	
        } else {
        	
        	//Align celula to left
        	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        	
        	holder.celula.setBackgroundResource(R.drawable.balao_esquerda);
    		holder.celula.setLayoutParams(lp);
    		
    		try {
    			
    			holder.messageSender.setText(message.getSender() + " as " + Utils.dateToString(message.getTimeStamp()	, "dd/MM/yyyy HH:mm"));
    			
    		} catch (Exception e){
    			
    			holder.messageSender.setText(message.getSender());
    			
    		}
    		
    		holder.messageSender.setTextColor(mContext.getResources().getColor(R.color.message_color_sender_other));
        	
        }
        
        return convertView;
    }

    /**
     * Holds the row's views in the convertView tag, so findViewById runs only when a row is first
     * inflated.
     */
    private static class ViewHolder {
        RelativeLayout celula;
    	TextView message;
        TextView messageSender;
    }
}
