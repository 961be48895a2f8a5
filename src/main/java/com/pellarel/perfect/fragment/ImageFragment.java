/*
 * Shows captured images and videos from an ImageScanner as a grid grouped into sticky year-month
 * sections, opens an item on tap, and supports selecting several items and deleting them.
 * Selection state is kept in two places that must stay in step: the selected path list and a
 * per-path Boolean stored in PfContext.application's business data, after which the adapter is
 * notified. A long press enters selection mode and shows a bottom popup whose buttons select all
 * or delete. Deletion runs on a worker thread and ends by posting message 2019 to MyHandler, which
 * resets the selection and rescans on the handler's thread. Rescans also happen on view creation,
 * on onResume when the refreshImg flag is set, and in switchShow.
 */
package com.pellarel.perfect.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.ImageInfo;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.dao.DAO;
import com.pellarel.perfect.stickyheadergridview.GridItem;
import com.pellarel.perfect.stickyheadergridview.ImageLatestSortComprator;
import com.pellarel.perfect.stickyheadergridview.ImageScanner;
import com.pellarel.perfect.stickyheadergridview.ImageScanner.ScanCompleteCallBack;
import com.pellarel.perfect.stickyheadergridview.StickyGridAdapter;
import com.pellarel.perfect.stickyheadergridview.YMComparator;
import com.pellarel.perfect.ui.ImagePreviewActivity;
import com.pellarel.perfect.ui.MainActivity;
import com.pellarel.perfect.utils.DebugUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class ImageFragment extends BaseFragment implements OnItemClickListener, OnItemLongClickListener{

    private MyHandler    handler;
	private MainActivity mContext;
	private GridView mGridView;
	private StickyGridAdapter adapter;
	private List<GridItem> mGirdList = new ArrayList<GridItem>();
	private ImageScanner mScanner;
	/**
	 * Static, so section numbers keep counting across scans and fragment instances. Grouping still
	 * holds because sectionMap gives each year-month key a single number until MyHandler clears
	 * it.
	 */
	private static int section=1;
	private Map<String, Integer> sectionMap = new HashMap<String, Integer>();
	private PopupWindow deletePop;
	private LinearLayout deafult;
	private Button deleteAction;
	private TextView  selectFiles;
	private Button    selectAll;
	private DAO dao;
	/**
	 * Full paths of the selected items, in the order they were selected; each one has a true
	 * business-data flag.
	 */
	private List<String> selected = new ArrayList<String>();
	/**
	 * Times in milliseconds of the last long press (second1) and the current click (second2),
	 * compared in onItemClick.
	 */
	private long second1=0;
	private long second2=0;
	private List<GridItem> dList = null;
	private boolean selectedTag = false;
	private boolean isSlectAll = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The host must be a MainActivity; any other activity fails this cast.
		mContext = (MainActivity) activity;
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_imageman, null);
		initWedget(view);
		initListener();
		scanImageCallBack();
		return view;
	}

	private void initListener() {
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
	}

	private void initWedget(View view) {
		mGridView = (GridView) view.findViewById(R.id.imageGride);
		
		mScanner = new ImageScanner(mContext, "all", "default");
		deafult = (LinearLayout) view.findViewById(R.id.deaufult);
		dao =  new DAO(mContext);
		// Bound to the calling thread's looper. onCreateView runs on the main thread, so
		// handleMessage can touch views.
		handler = new MyHandler(Looper.myLooper());
		// Also binds selectFiles, selectAll and deleteAction, so it must run before any handler
		// uses them.
		deletePop = getDeletePop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private String getStringResouce(int id) {
		Resources res = mContext.getResources();
		return res.getString(id);
	}

	@Override
	public void onResume() {
		super.onResume();
		//如果设置了 "refreshImg" 标记，则重新扫描图片并清除标记
		if(PfContext.application.getBusinessDate("refreshImg")!=null && ((Boolean)PfContext.application.getBusinessDate("refreshImg"))){
			scanImageCallBack();
			PfContext.application.saveBusinessDate("refreshImg", false);
		}
	}

	/**
	 * 扫描图片，扫描完成后通过回调刷新列表
	 */
	private void scanImageCallBack() {
		mScanner.scanImages(new ScanCompleteCallBack() {
			// Each scan keeps its own dialog, so a second scan started before this one answers
			// does not leave this one on screen.
			private ProgressDialog mProgressDialog;
			{
				mProgressDialog = ProgressDialog.show(mContext, null,
						getStringResouce(R.string.loading));
			}

			@Override
			public void scanComplete(List<ImageInfo> cursor) {
				mProgressDialog.dismiss();				
				mGirdList.clear();
				System.out.println("111111111111111111111111111::"+cursor.size());
				Collections.sort(cursor,  new ImageLatestSortComprator());//最新时间的图片放在顶端
				if (cursor.size() > 0) {
					for (int i = 0; i < cursor.size(); i++) {
						// Example: a time of a_b!c,d yields the path .../p2p/image/a_b!c,d.jpeg,
						// the group key b and the detail time c:d. Each time must contain ! with
						// an _ before it. Storing false here seeds the per-path flag that later
						// unboxing casts depend on, and it clears the selection marks on every
						// rescan.
						String path = Environment.getExternalStorageDirectory().getPath()+"/p2p/image/"+cursor.get(i).getTime()+".jpeg";
						PfContext.application.saveBusinessDate(path, false);
						String detailTime = cursor.get(i).getTime().split("!")[1].replace(",", ":");
						GridItem mGridItem = new GridItem(path, cursor.get(i).getTime().split("!")[0].split("_")[1],cursor.get(i).getTag(), cursor.get(i).getdName(),detailTime);
						mGirdList.add(mGridItem);
					}
					// Collections.sort is stable, so items that YMComparator ranks as equal keep
					// the newest-first order from the first sort.
					Collections.sort(mGirdList,new YMComparator());//把大于的年月放在上面
					
					ListIterator<GridItem> it = mGirdList.listIterator();
					while (it.hasNext()) {
						GridItem mGridItem = it.next();
						String ym = mGridItem.getTime();

						// The first item with a new key takes the next section number, and later
						// items with the same key reuse it. Example: keys b, b, e with section at
						// 1 get 1, 1, 2.
						if (!sectionMap.containsKey(ym)) {
							mGridItem.setSection(section);
							sectionMap.put(ym, section);
							section++;
						} else {
							int dd = sectionMap.get(ym);
							mGridItem.setSection(dd);
						}
					}
					
					// A new adapter is made on each scan over mGirdList, which is cleared and
					// refilled in place.
					adapter = new StickyGridAdapter(mContext, mGirdList, mGridView);
					System.out.println("33333333333");
					deafult.setVisibility(View.GONE);
					mGridView.setVisibility(View.VISIBLE);
					mGridView.setAdapter(adapter);
				}else{
					System.out.println("222222222222222222222");
					deafult.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@SuppressLint("InlinedApi")
	private PopupWindow getDeletePop() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.record_delete_pop, null);
		PopupWindow pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		selectFiles = (TextView) view.findViewById(R.id.fileNum);
		selectAll = (Button) view.findViewById(R.id.selectAll);
		
		selectAll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isSlectAll toggles the button between select-all and select-none, and the label
				// always names the other action.
				if(isSlectAll){//全不选
					unSelectAlldevice();
					adapter.notifyDataSetChanged();
					isSlectAll = false;
					selectFiles.setText(selected.size()+"");
					selectAll.setText(getStringResource(R.string.record_select_All));
			    }else{//全选
					// selectAllDevice notifies the adapter itself.
					selectAllDevice();
					selectFiles.setText(selected.size()+"");
					isSlectAll = true;
					selectAll.setText(getStringResource(R.string.record_select_no));
				}
			}
		});
		
		deleteAction = (Button) view.findViewById(R.id.deleteAc);
		deleteAction.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// showProgress runs on the UI thread before deleteImage starts on a worker thread;
				// DismissPro is called from MyHandler when message 2019 arrives.
				showProgress();
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						deleteImage();
					}
				}).start();
			}
		});
		
		return pop;
	}
	
	private String getStringResource(int id){
		Resources res = mContext.getResources();
		return res.getString(id);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Runs on the looper given at construction. Only message code 2019 is handled; any other code
	 * is ignored.
	 */
	class MyHandler extends Handler {

		private MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 2019:
				DismissPro();
				selected.clear();
				// sectionMap is cleared so that the rescan numbers the year-month groups afresh,
				// starting from the current static section counter.
				sectionMap.clear();
				mContext.hidTitleRight(false);
				selectedTag = false;
				if(deletePop.isShowing()){ //取消选择时遮罩消失
					deletePop.dismiss();
				}
				// Rescans only if the image folder exists and holds entries; otherwise the grid is
				// hidden and the placeholder is shown.
				String path = Environment.getExternalStorageDirectory().getPath()+"/p2p/image/";
				File file = new File(path);
				if(file.exists()){
					File[] files = file.listFiles();
					if(files.length>0){
						scanImageCallBack();
					}else{
						System.out.println("222222222222222222222");
						deafult.setVisibility(View.VISIBLE);
						mGridView.setVisibility(View.GONE);
					}
				}else{
					System.out.println("3333333333333333");
					deafult.setVisibility(View.VISIBLE);
					mGridView.setVisibility(View.GONE);
				}

				break;
			}

		}
	}
	
	/**
	 * Posts message 2019 from a short-lived thread after 50 ms, so MyHandler clears the selection
	 * and rescans. It can be called from any thread.
	 */
	public void cancleSelectImage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Message m = new Message();
				m.what = 2019;
				handler.sendMessage(m);
			}
		}).start();
	}
	
	 /**
	  * Runs on a worker thread and reads selected there. For each path it deletes the jpeg plus
	  * any video and h264 file with the same base name, then removes the DAO record by that base
	  * name. Example: .../image/x.jpeg also removes /p2p/video/x.mp4 and /p2p/h264/x.h264, and
	  * calls dao.deleteImage("x").
	  */
	 public void deleteImage() {
			for (int i = 0; i < selected.size(); i++) {
				String filaName = selected.get(i).substring(selected.get(i).lastIndexOf("/")+1, selected.get(i).length());
				File file = new File(selected.get(i));
				File file2 = new File(Environment.getExternalStorageDirectory().getPath() + "/p2p/video/" + filaName.split(".jpeg")[0]+".mp4");
				File file3 = new File(Environment.getExternalStorageDirectory().getPath() + "/p2p/h264/" + filaName.split(".jpeg")[0]+".h264");
				if (file.exists()) {
					file.delete();
				}
				if(file2.exists()){
					file2.delete();
				}
				if(file3.exists()){
					file3.delete();
				}
				String fileName = selected.get(i).substring(selected.get(i).lastIndexOf("/")+1, selected.get(i).length()).split(".jpeg")[0];
				dao.deleteImage(fileName);
			}
			// Message 2019 is posted only after the loop has finished deleting.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					Message m = new Message();
					m.what = 2019;
					handler.sendMessage(m);
				}
			}).start();
	    }
	
	private void selectAllDevice(){
		// Rebuilds selected from scratch so that a repeated select-all adds no duplicates.
		selected.removeAll(selected);
		if(dList==null){
			for(int i=0; i<mGirdList.size(); i++){
				String path = mGirdList.get(i).getPath();
				PfContext.application.saveBusinessDate(path, true);
				selected.add(path);
			}
		}else{
			for(int i=0; i<dList.size(); i++){
				String path = dList.get(i).getPath();
				PfContext.application.saveBusinessDate(path, true);
				selected.add(path);
			}
		}
		
		adapter.notifyDataSetChanged();
	}
	
   /**
    * Clears each selected path's flag before emptying the list; the caller must refresh the
    * adapter.
    */
   public void unSelectAlldevice(){
	   for(int i=0; i<selected.size(); i++){
		   PfContext.application.saveBusinessDate(selected.get(i), false);
		}
	  selected.removeAll(selected);
	 }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		second2 = System.currentTimeMillis();
		// Clicks within 1000 ms of a long press are ignored, because the same press can also
		// arrive here. Example: a long press at t and a click at t+300 give 300 < 1000, so the
		// click is dropped.
		if(second2-second1>=1000){
			String path;
			String imageTag;
			if(dList==null){
				path = mGirdList.get(position).getPath();
				imageTag = mGirdList.get(position).getTag();
				mGirdList.get(position).getdName();
			}else{
				path = dList.get(position).getPath();
				imageTag = dList.get(position).getTag();
				dList.get(position).getdName();
			}
			
			if(selectedTag){
				// Unboxing assumes a scan stored a Boolean for this path.
				boolean tag = (Boolean) PfContext.application.getBusinessDate(path);
				if(tag){
					PfContext.application.saveBusinessDate(path, false);
					selected.remove(path);
					// Deselecting any item clears the select-all state and restores that button's
					// label.
					isSlectAll = false;
					selectAll.setText(getStringResource(R.string.record_select_All));
				}else{
					PfContext.application.saveBusinessDate(path, true);
					selected.add(path);
				}
				selectFiles.setText(selected.size()+"");
				adapter.notifyDataSetChanged();
				System.out.println("666666666666666");
			}else{
				// Items tagged img open the preview at this position. Any other tag plays the mp4
				// in /p2p/video that shares the item's base name.
				if(imageTag.equals("img")){
					ImagePreviewActivity.startSelf(mContext, mGirdList,position);
					mContext.overridePendingTransition(R.anim.scale_rotate, R.anim.alpha_action);			
				}else{
					String videoName = path.substring(path.lastIndexOf("/")+1, path.length()).split(".jpeg")[0];
					String videoPath = Environment.getExternalStorageDirectory().getPath()+"/p2p/video/"+videoName+".mp4";
					Intent intent = new Intent(Intent.ACTION_VIEW);  
					intent.setDataAndType(Uri.fromFile(new File(videoPath)), "video/*");
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		DebugUtil.d("--longclick--", selectedTag+"");
		String path ;
		if(dList==null){
			 path = mGirdList.get(position).getPath();
		}else{
			path = dList.get(position).getPath();
		}
		// Only a long press on an unselected item outside selection mode enters selection mode.
		// Once in it, long presses just reshow the popup and reset the click gate.
		if(!selectedTag){
			boolean tag = (Boolean) PfContext.application.getBusinessDate(path);
			 if(!tag){
				selectedTag = true;
				PfContext.application.saveBusinessDate(path, true);
				selected.add(path);
				adapter.notifyDataSetChanged();
				System.out.println("7777777777777");
				mContext.hidTitleRight(false);
				selectFiles.setText(selected.size()+"");
				mContext.setRightTextShow();
			}	 
		}
		
		second1 = System.currentTimeMillis();
		 if(deletePop!=null && !deletePop.isShowing()){
			deletePop.showAtLocation(mGridView, Gravity.BOTTOM, 0, 0);
		 }
		// Returning false lets the click listener fire as well, which is why onItemClick has the
		// time gate.
		return false;
	}

	/**
	 * Returns true when back is consumed by leaving selection mode, which clears every flag and
	 * the list; false lets the host handle back.
	 */
	public boolean onBackPress() {
		System.out.println("11111111111111111333333333333333333");
		if(selectedTag){

			mContext.hidTitleRight(false);
			selectedTag = false;
			for(int i=0; i<selected.size(); i++){
				PfContext.application.saveBusinessDate(selected.get(i), false);
			}
			selected.clear();
			adapter.notifyDataSetChanged();
			System.out.println("11111111111118888888888888888");
			if(deletePop.isShowing()){//取消选择时遮罩消失
				deletePop.dismiss();
			}
			return true;
		}
		return false;
	}
	@Override
	public void switchShow() {
		super.switchShow();
		// The image list is rescanned each time the fragment is shown.
		scanImageCallBack();
	}
	
	@Override
	public void switchHide() {
		super.switchHide();
	}
}
