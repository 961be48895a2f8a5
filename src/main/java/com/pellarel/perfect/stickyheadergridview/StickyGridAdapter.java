/*
 * Binds a list of GridItem to the sticky-header grid: getView fills a recycled cell from the item
 * at its position, and getHeaderId and getHeaderView give the section and the date header for that
 * position. The list is kept as passed, not copied, so changes to it show after
 * notifyDataSetChanged.
 */
package com.pellarel.perfect.stickyheadergridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pellarel.freeip.R;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.utils.ImageLoaderUtil;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;

/**
 * Adapter of the screenshots grid: a thumbnail per item with its device name and time, a video mark
 * for record thumbnails, the selected mark that ImageFragment keeps in the business data under the
 * item's path, and one date header per section.
 */
public class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
	private List<GridItem> list;
	private LayoutInflater inflater;
	/**
	 * One set of display options shared by every cell.
	 */
	private DisplayImageOptions options = ImageLoaderUtil.getDsiplayImageOptions(0, 0, 0, true, false);

	public StickyGridAdapter(Context context, List<GridItem> list, GridView gridView) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Cells are recycled with their holder in the tag, so every view below is set on each
		// call; a visibility left unset would keep the state of the item the cell showed before.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.new_grid_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.grid_item);
			holder.video = (ImageView) convertView.findViewById(R.id.playerTop);
			holder.check = (ImageView) convertView.findViewById(R.id.checkImage);
			holder.name = (TextView) convertView.findViewById(R.id.imageName);
			holder.time = (TextView) convertView.findViewById(R.id.recordTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GridItem item = list.get(position);
		ImageLoaderUtil.getImageLoader().displayImage("file://" + item.getPath(), holder.image, options);
		holder.video.setVisibility("img".equals(item.getTag()) ? View.GONE : View.VISIBLE);
		// The flag may be absent: null, like false, hides the check mark.
		Boolean selected = (Boolean) PfContext.application.getBusinessDate(item.getPath());
		holder.check.setVisibility(selected != null && selected ? View.VISIBLE : View.GONE);
		holder.name.setText(item.getdName());
		holder.time.setText(item.getDetailTime());
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Positions with the same section share one header, whose text is the date of the item at
		// that position.
		return list.get(position).getSection();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// The header view is reused too, so its text is set on every call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.header, parent, false);
		}
		((TextView) convertView.findViewById(R.id.header)).setText(list.get(position).getTime());
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		ImageView video;
		ImageView check;
		TextView name;
		TextView time;
	}
}
