/*
 * Lists saved login history strings, one row per entry with a delete icon, and reports delete-icon
 * taps and row taps to a DelHistoryListener as the row's position. Click listeners are attached
 * once, when a row is inflated, and read the position from the delete icon's tag, which getView
 * refreshes on every bind.
 */
package com.pellarel.perfect.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellarel.freeip.R;

import java.util.List;

public class DelLoginHistoryAdapter extends BaseAdapter {
	class ViewHolder{
		TextView localeText;
		ImageView delImg;
		
	}
	private Context ctx;private DelHistoryListener listener;
	private List<String> histories;
	public DelLoginHistoryAdapter(Context ctx, List<String> histories, DelHistoryListener listener){
		this.ctx = ctx;
		this.histories = histories;
		this.listener = listener;
	}
	@Override
	public int getCount() {
		return histories == null ? 0 : histories.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the history string, so callers wanting the text must
		// index the list they passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = View.inflate(ctx, R.layout.del_history_item, null);
			viewHolder.localeText = (TextView) convertView.findViewById(R.id.str);
			viewHolder.delImg = (ImageView) convertView.findViewById(R.id.del);
			viewHolder.delImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The position is read at click time from the tag set in getView, so a
					// recycled row reports its current entry rather than the one it was inflated
					// for.
					int p = (Integer) v.getTag();
					 if(listener != null)
						 listener.delHistory(p);
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Row taps reuse the same tag by looking up the delete icon inside the clicked
					// row.
					int pp = (Integer) v.findViewById(R.id.del).getTag();
					if(listener != null)
						listener.clickItem(pp);
				}
			});
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.delImg.setTag(position);
		viewHolder.localeText.setText(histories.get(position));
		return convertView;
	}
	
	/*
	 * 定义历史登录记录中用户按钮点击删除按钮的监听
	 */
	public interface DelHistoryListener{
		public void delHistory(int position);
		public void clickItem(int position);
	}
}
