/*
 * Shows demo devices as tappable cards. For each row it looks for a cached thumbnail at
 * p2p/demoimg/<device name>.jpeg on external storage. VR devices show the thumbnail in a circular
 * image inside vrLin, and others show it as a rounded-corner background; both fall back to a
 * default drawable when the file is absent. Tapping a card opens LeshiVideoPlayerActivity with the
 * device name as deviceString and the VR flag as isVR.
 */
package com.pellarel.perfect.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.DemoInfo;
import com.pellarel.perfect.ui.LeshiVideoPlayerActivity;
import com.pellarel.perfect.utils.ImageUtil;
import com.pellarel.perfect.view.CircleImageView;

import java.io.File;
import java.util.List;

public class DemoAdapter extends BaseAdapter {
	
	private Context ctx;private List<DemoInfo> datas;
	public DemoAdapter(Context context, List<DemoInfo> datas){
		this.ctx = context;
		this.datas = datas;
	}
	class ViewHolder{
		ImageView bgImage;
		TextView deviceName;
		RelativeLayout itemParent;
		TextView playNum;
		TextView deviceType;
		LinearLayout vrLin;
		CircleImageView cirImg;
	}
	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = View.inflate(ctx, R.layout.demo_adapter_item_layout, null);
			viewHolder.bgImage = (ImageView) convertView.findViewById(R.id.background_img);
			viewHolder.deviceName = (TextView) convertView.findViewById(R.id.demodevice_name);
			viewHolder.itemParent = (RelativeLayout) convertView.findViewById(R.id.item_parent);
			viewHolder.playNum = (TextView) convertView.findViewById(R.id.play_num);
			viewHolder.deviceType = (TextView) convertView.findViewById(R.id.device_type);
			viewHolder.vrLin = (LinearLayout) convertView.findViewById(R.id.vrLin);
			viewHolder.cirImg = (CircleImageView) convertView.findViewById(R.id.vrdeviceBg);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Bitmap bitmap = null;
		// The file is checked and fully decoded on every bind, on the calling thread, with no
		// caching; a device named "cam1" reads <external storage>/p2p/demoimg/cam1.jpeg.
		String path = Environment.getExternalStorageDirectory() + "/p2p/demoimg/"+datas.get(position).getDevice_name()+".jpeg";
		File mFile = new File(path);
		if(mFile.exists()){
			bitmap = BitmapFactory.decodeFile(path);
		}
		// Exactly one of bgImage and vrLin is made visible on every bind, because a recycled view
		// may still be showing the other mode.
		if(datas.get(position).isVr()){
			viewHolder.bgImage.setVisibility(View.GONE);
			viewHolder.vrLin.setVisibility(View.VISIBLE);
			if(bitmap != null)
				viewHolder.cirImg.setImageBitmap(bitmap);
			else
				viewHolder.cirImg.setImageResource(R.drawable.demo_bg_default);
		}else{
			viewHolder.vrLin.setVisibility(View.GONE);
			viewHolder.bgImage.setVisibility(View.VISIBLE);
			// Both image and background are cleared first. A recycled row may still hold the
			// previous card's bitmap as its background or the default as its image, and an image
			// would draw over the background.
			viewHolder.bgImage.setImageDrawable(null);
			viewHolder.bgImage.setBackgroundDrawable(null);
			if(bitmap != null)
				viewHolder.bgImage.setBackgroundDrawable(ImageUtil.getRounddedCornerBitmap(bitmap, 30));
			else
				viewHolder.bgImage.setImageResource(R.drawable.demo_bg_default);
		}
		viewHolder.deviceName.setText(datas.get(position).getDevice_name());
		viewHolder.playNum.setText(datas.get(position).getNum());
		viewHolder.deviceType.setText(datas.get(position).getDeviceType());
		// The listener is replaced on every bind so it captures this row's position; datas is read
		// at click time, so a list changed since binding may give a different device.
		viewHolder.itemParent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ctx, LeshiVideoPlayerActivity.class);
				i.putExtra("deviceString", datas.get(position).getDevice_name());
				i.putExtra("isVR", datas.get(position).isVr());
				ctx.startActivity(i);
			}
		});
		return convertView;
	}

}
