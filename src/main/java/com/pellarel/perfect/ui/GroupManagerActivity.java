/*
 * Android screen for managing groups (CateItem entries). It shows the list passed in the launching
 * intent in an editable ListView and lets the user rename, create and delete groups through POST
 * requests to PfContext URLs. Each request runs on a new thread and reports back only by sending a
 * message code to the handler. The handler dismisses dialogs, shows toasts and reloads the list
 * from the server. The adapter shares the activity's list object and gathers renamed items until
 * the title-right button sends them, and a successful reload, create or rename sets the flags in
 * the "canupdate" preferences.
 */
package com.pellarel.perfect.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.CateItem;
import com.pellarel.perfect.context.BaseActivity;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.net.HttpInferaceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the title buttons and the add-group row; the row and dialog
 * listeners are anonymous classes that call back into the methods below.
 */
public class GroupManagerActivity extends BaseActivity implements View.OnClickListener{
	private final int TITLE_CENTER_TEXT = R.string.choose_group_manager_layout;
	private final int TITLE_RIGHT_TEXT = R.string.choose_group_send_s;
	private View titleView;
	private ImageView titleLeft;
	private TextView titleCenter,titleRight;
	private ListView groupListView;
	private RelativeLayout addNewGroup;
	/**
	 * Replaced by the intent extra in getData and then shared by reference with the adapter.
	 * GET_GROUP_LIST_OK therefore refills it in place with clear and addAll instead of reassigning
	 * it.
	 */
	private List<CateItem> groupList = new ArrayList<CateItem>();
	
	private GroupAdapter adapter;
	
	private Dialog createGroupDialog,deleteGroupDialog;
	private Dialog loadingDialog;
	
	private String newGroupName;
	
	/**
	 * Message codes the worker threads send to the handler; their values only need to differ,
	 * since each selects one case of the switch.
	 */
	private final int GET_GROUP_LIST_OK = 202;
    private final int GET_GROUP_LIST_ERROR = 406;
    
    private final int DELETE_GROUP_NAME_OK = 504;
    private final int DELETE_GROUP_NAME_ERROR = 505;
    
    private final int EDIT_GROUP_NAME_OK = 303;
    private final int EDIT_GROUP_NAME_ERROR = 304;
    private final int EDIT_GROUP_NAME_FAILURE = 305;
    
    private final int CREATE_GROUP_NAME_OK = 102;
    private final int CREATE_GROUP_NAME_ERROR = 101;
    private final int CREATE_GROUP_NAME_FAILURE = 104;
    private final int DELETE_GROUP_NAME_FAILURE = 103;
    
    /**
     * Set just before the last rename of a batch is posted. The first edit result handled
     * afterwards acts and clears it, so later edit results of the same batch are ignored.
     */
    private boolean forBreak = false;
    
    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * activity; network results reach the views only through this method.
     */
    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
			case GET_GROUP_LIST_ERROR:
				if(loadingDialog != null && loadingDialog.isShowing()){loadingDialog.dismiss();}
				break;
			// msg.obj is the list built by getGroupListAction's worker; copying it into groupList
			// keeps the adapter's reference valid.
			case GET_GROUP_LIST_OK:
				if(loadingDialog != null && loadingDialog.isShowing()){loadingDialog.dismiss();}
				groupList.clear();
				groupList.addAll((List<CateItem>) msg.obj);
				adapter.notifyDataSetChanged();
				setChangeGroup();
				break;
			// The loading dialog is not dismissed here; the reload started below ends in
			// GET_GROUP_LIST_OK or GET_GROUP_LIST_ERROR, which dismiss it. deletePosition is reset
			// so no row keeps its delete button shown.
			case DELETE_GROUP_NAME_OK:
				if(deleteGroupDialog != null && deleteGroupDialog.isShowing()){
					deleteGroupDialog.dismiss();
				}
				if(adapter != null){adapter.setDelPos(-1);}
				Toast.makeText(GroupManagerActivity.this, 
						getResources().getString(R.string.del_ok), Toast.LENGTH_SHORT).show();
				getGroupListAction();
				break;
			case DELETE_GROUP_NAME_ERROR:
				if(loadingDialog != null && loadingDialog.isShowing()){loadingDialog.dismiss();}
				if(deleteGroupDialog != null && deleteGroupDialog.isShowing()){deleteGroupDialog.dismiss();}
				Toast.makeText(GroupManagerActivity.this, 
						getResources().getString(R.string.del_no), Toast.LENGTH_SHORT).show();
				break;
			case EDIT_GROUP_NAME_OK:
				// On success the screen closes, so results of the batch's other renames that are
				// still queued are dropped.
				if(forBreak){
					if(loadingDialog != null && loadingDialog.isShowing()){loadingDialog.dismiss();}
					Toast.makeText(GroupManagerActivity.this, 
							getResources().getString(R.string.edit_group_ok),
							Toast.LENGTH_SHORT).show();
					setChangeGroup();
					finish();
					forBreak = false;
				}
				break;
			case EDIT_GROUP_NAME_ERROR:
				// A failed rename reloads the list, so local names that the server did not accept
				// are replaced by the server's names.
				if(forBreak){
					if(loadingDialog != null && loadingDialog.isShowing()){loadingDialog.dismiss();}
					Toast.makeText(GroupManagerActivity.this, 
							getResources().getString(R.string.little_or_both),
							Toast.LENGTH_SHORT).show();
					getGroupListAction();
					forBreak = false;
				}
				break;
			case EDIT_GROUP_NAME_FAILURE:
				if(forBreak){
					if(loadingDialog != null && loadingDialog.isShowing()){loadingDialog.dismiss();}
					Toast.makeText(GroupManagerActivity.this, 
							(String)msg.obj,
							Toast.LENGTH_SHORT).show();
					getGroupListAction();
					forBreak = false;
				}
				break;
			case CREATE_GROUP_NAME_ERROR:
				if(loadingDialog != null && loadingDialog.isShowing()){loadingDialog.dismiss();}
				if(createGroupDialog != null && createGroupDialog.isShowing()){
					createGroupDialog.dismiss();
				}
				Toast.makeText(GroupManagerActivity.this, 
						getResources().getString(R.string.add_group_error_s),
						Toast.LENGTH_SHORT).show();
				break;
			// The reload clears the list at once and refills it when the server answers.
			case CREATE_GROUP_NAME_OK:
				if(loadingDialog != null && loadingDialog.isShowing()){loadingDialog.dismiss();}
				if(createGroupDialog != null && createGroupDialog.isShowing()){
					createGroupDialog.dismiss();
				}
				Toast.makeText(GroupManagerActivity.this, 
						getResources().getString(R.string.add_group_ok),
						Toast.LENGTH_SHORT).show();
				getGroupListAction();
				setChangeGroup();
				break;
			case CREATE_GROUP_NAME_FAILURE:
				if(loadingDialog != null && loadingDialog.isShowing()){loadingDialog.dismiss();}
				if(createGroupDialog != null && createGroupDialog.isShowing()){
					createGroupDialog.dismiss();
				}
				Toast.makeText(GroupManagerActivity.this, 
						(String)msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case DELETE_GROUP_NAME_FAILURE:
				if(loadingDialog != null && loadingDialog.isShowing()){loadingDialog.dismiss();}
				if(deleteGroupDialog != null && deleteGroupDialog.isShowing()){
					deleteGroupDialog.dismiss();
				}
				Toast.makeText(GroupManagerActivity.this, 
						(String)msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
    	}
    };
	
	/**
	 * Sets both flags to true; commit writes them before returning, on the handler's thread.
	 */
	private void setChangeGroup(){
		SharedPreferences.Editor e = getSharedPreferences("canupdate", Context.MODE_PRIVATE).edit();
		e.putBoolean("candevicelist", true);
		e.putBoolean("can", true);
		e.commit();
	}
    
	@Override
	@SuppressLint("ResourceAsColor")
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_group_manager_activity_layout);
		getData();
		initView();
	};
	
	/**
	 * If the intent has no "groupList" extra, groupList becomes null and initView creates no
	 * adapter.
	 */
	@SuppressWarnings("unchecked")
	private void getData(){
		groupList = (List<CateItem>) getIntent().getSerializableExtra("groupList");
	}
	
	/**
	 * Looks up the title views inside the included title layout, then builds the loading and
	 * create dialogs once so later clicks only show them.
	 */
	private void initView(){
		titleView = findViewById(R.id.group_manager_title);
		titleLeft = (ImageView) titleView.findViewById(R.id.title_left);
		titleRight = (TextView)titleView.findViewById(R.id.title_right);
		titleCenter = (TextView) titleView.findViewById(R.id.title_center);
		addNewGroup = (RelativeLayout)findViewById(R.id.add_new_group);
		groupListView = (ListView)findViewById(R.id.listview);
		
		titleLeft.setVisibility(View.VISIBLE);
		titleLeft.setOnClickListener(this);
		titleCenter.setVisibility(View.VISIBLE);
		titleCenter.setText(TITLE_CENTER_TEXT);
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setText(TITLE_RIGHT_TEXT);
		titleRight.setOnClickListener(this);
		
		addNewGroup.setOnClickListener(this);
		
		loadingDialog = getBaseDialog();
		createGroupDialog = getDialog();
		
		// The adapter is created only when a list was passed; the loop only logs the names.
		if(groupList != null){
			for(CateItem c:groupList){
				System.out.println("adapter====set==="+c.cateName);
			}
			adapter = new GroupAdapter(GroupManagerActivity.this, groupList);
			groupListView.setAdapter(adapter);
		}
	}
	
	/**
	 * Builds the create-group dialog; it is not cancelled by touches outside, so it closes only
	 * through cancel or a create result in the handler.
	 */
	private Dialog getDialog(){
		View v = View.inflate(GroupManagerActivity.this, R.layout.add_group_dialog_layout, null);
		final EditText newGroupNameEdt = (EditText)v.findViewById(R.id.dialog_edt);
		TextView cancelButton = (TextView)v.findViewById(R.id.cancel_button);
		TextView yesButton = (TextView)v.findViewById(R.id.yes_button);
		TextView dialogTop = (TextView)v.findViewById(R.id.dialog_top);
		dialogTop.setText(R.string.add_group_dialog);
		final Dialog dialog = new Dialog(GroupManagerActivity.this,R.style.dialog_notitle);
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(false);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		yesButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Input is trimmed: "  Work " is sent as "Work", and "   " becomes empty and only
				// shows the please-input toast.
				newGroupName = newGroupNameEdt.getText().toString().trim();
				if(!TextUtils.isEmpty(newGroupName)){
					createNamePostAction(newGroupName);
					// The field is cleared right after the request starts; the dialog stays open
					// until the handler gets a create result.
					newGroupNameEdt.setText("");
				}else{
					Toast.makeText(GroupManagerActivity.this, getResources().getString(R.string.please_input_group_name),Toast.LENGTH_SHORT).show();
				}
			}
		});
		return dialog;
	}

	/**
	 * title_right sends pending renames, title_left closes the screen, add_new_group opens the
	 * create dialog unless it is already showing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_right:
				//保存修改后的分组名称
				if(adapter != null){
					// A null result means some edited name trimmed to empty; the adapter has
					// already toasted and focused that row.
					List<CateItem> cates = adapter.geteditGroupList();
					System.out.println("groupmanager##cates = "+cates);
					if(cates == null || cates.size() <= 0){
						break;
					}
					// Every post starts inside this loop on the UI thread, so no result can be
					// handled before forBreak is true. With three edits the flag is set at i = 2.
					for(int i = 0;i<cates.size();i++){
						if(i == cates.size()-1){
							forBreak = true;
						}
						editGroupNamePost(cates.get(i));
					}
					// The edited CateItem objects stay in groupList with their new names; only the
					// pending list is emptied.
					adapter.clearEditList();
				}
				break;
			case R.id.title_left:
				finish();
				break;
			case R.id.add_new_group:
				if (createGroupDialog != null) {
					if (!createGroupDialog.isShowing()) {
						createGroupDialog.show();
					}
				}
				break;
			default:
				break;
			}
	}
	
	/**
	 * Builds a new full-window confirm dialog for each delete tap; it returns null when groupList
	 * is empty.
	 */
	private Dialog getDeleteDialog(int position){
		Dialog dialog = null;
		if(groupList != null && groupList.size() != 0){
			// Only the index is captured; the item is read from groupList when delete is tapped.
			final int position_onItem = position;
			
			View v = View.inflate(this,R.layout.delete_group_dialog, null);
			View empty = v.findViewById(R.id.top);
			TextView deleteBt = (TextView)v.findViewById(R.id.delete_bt);
			TextView cancelBt = (TextView)v.findViewById(R.id.cancel_bt);
			
			// 确认弹出框布局参数设置
			dialog = new Dialog(GroupManagerActivity.this, R.style.dialog_notitle);
			dialog.setContentView(v);
			dialog.setCanceledOnTouchOutside(true);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// Filling the window lets the "top" view cover the area around the buttons, so a tap
			// there dismisses the dialog.
			lp.width = WindowManager.LayoutParams.FILL_PARENT;
			lp.height = WindowManager.LayoutParams.FILL_PARENT;
			window.setAttributes(lp);
			// 事件
			final Dialog dialogRef = dialog;
			empty.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogRef.dismiss();
				}
			});
			deleteBt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					deleteGroupPostAction(groupList.get(position_onItem));
				}
			});
			cancelBt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogRef.dismiss();
				}
			});
		}
		return dialog;
	}
	
	/**
	 * Shows the loading dialog and posts "cat_name" on a new thread. The callback maps code 0 to
	 * CREATE_GROUP_NAME_OK, another code to CREATE_GROUP_NAME_FAILURE carrying the server's "msg",
	 * and a parse error or transport error to CREATE_GROUP_NAME_ERROR.
	 */
	private void createNamePostAction(final String name){
		if(name == null || TextUtils.isEmpty(name)){
			return;
		}
		if(loadingDialog != null && !loadingDialog.isShowing()){
			loadingDialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("cat_name",name);
				HttpInferaceFactory.getPostResponse(PfContext.actionSaveFenZuUrl, params,
						new HttpInferaceFactory.postCallBack() {
							@Override
							public void responseSuccess(String response) {
								try {
									JSONObject object = new JSONObject(response);
									int code = object.getInt("code");
									if (code == 0) {
										handler.sendEmptyMessage(CREATE_GROUP_NAME_OK);
									}else{
										Message m = new Message();
										m.what = CREATE_GROUP_NAME_FAILURE;
										m.obj = object.getString("msg");
										handler.sendMessage(m);
									}
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(CREATE_GROUP_NAME_ERROR);
								}
							}
							@Override
							public void responseError(int errorCode) {
								handler.sendEmptyMessage(CREATE_GROUP_NAME_ERROR);
							}
						});
			}
		}).start();
	}
	
	/**
	 * Posts one rename with "cate_name" and "cate_id"; each call starts its own thread, so a batch
	 * has several requests in flight at once.
	 */
	private void editGroupNamePost(final CateItem newItem){
		if(newItem == null){
			return;
		}
		// show is wrapped in try because this runs once per edited item in the title_right loop.
		if(loadingDialog != null && !loadingDialog.isShowing()){
			try {
				loadingDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("cate_name",newItem.getCateName());
				params.put("cate_id", newItem.getCateId());
				System.out.println("groupmanager##cates params = "+params.toString());
				HttpInferaceFactory.getPostResponse(PfContext.actionUpdateFenzuUrl, params,
						new HttpInferaceFactory.postCallBack() {
							@Override
							public void responseSuccess(String response) {
								try {
									JSONObject jobject = new JSONObject(response);
									int code = jobject.getInt("code");
									if (code == 0) {
										// The success message arrives at least one second after it
										// is sent, so a failure sent by another rename of the
										// batch in that second is handled first and takes the
										// forBreak slot.
										handler.sendEmptyMessageDelayed(EDIT_GROUP_NAME_OK, 1000);
									}else{
										Message m = new Message();
										m.what = EDIT_GROUP_NAME_FAILURE;
										m.obj = jobject.getString("msg");
										handler.sendMessage(m);
									}
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(EDIT_GROUP_NAME_ERROR);
								}
							}
		
							@Override
							public void responseError(int errorCode) {
								handler.sendEmptyMessage(EDIT_GROUP_NAME_ERROR);
							}
						});
			}
		}).start();
	}
	
	/**
	 * Empties the list and view at once, then posts with no parameters. Each element of the "data"
	 * array becomes a CateItem; optString gives "" for a missing cate_id or cate_name. A nonzero
	 * code, a parse failure or a transport error all send GET_GROUP_LIST_ERROR.
	 */
	public void getGroupListAction(){
		if(groupList != null && adapter != null){
			groupList.clear();
			adapter.notifyDataSetChanged();
		}
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
                HttpInferaceFactory.getPostResponse(PfContext.actionGetFenzuUrl, params,new HttpInferaceFactory.postCallBack() {
                        public void responseSuccess(String response) {
                        	try {
								JSONObject jobject = new JSONObject(response);
								int code = jobject.getInt("code");
								if(code == 0){
									JSONArray array = jobject.getJSONArray("data");
									List<CateItem> groups = new ArrayList<CateItem>();
									for (int i = 0; i < array.length(); i++) {
										JSONObject item = array.getJSONObject(i);
										CateItem cate = new CateItem();
										cate.cateId = item.optString("cate_id");
										String name = item.optString("cate_name");
										cate.cateName = name;
										groups.add(cate);
									}
									handler.sendMessage(handler.obtainMessage(GET_GROUP_LIST_OK, groups));
								}else{
									handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
							}
                        }
                        public void responseError(int errorCode) {
                            handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
                        }
                    });
			}
		}).start();
	}
	
	/**
	 * Same flow as createNamePostAction but posts only "cate_id" and uses the DELETE codes.
	 */
	private void deleteGroupPostAction(final CateItem newItem){
		if(newItem == null){
			return;
		}
		if(loadingDialog != null && !loadingDialog.isShowing()){
			loadingDialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("cate_id", newItem.getCateId());
				HttpInferaceFactory.getPostResponse(PfContext.actionDeleteFenZuRul, params,
						new HttpInferaceFactory.postCallBack() {
							@Override
							public void responseSuccess(String response) {
								try {
									JSONObject object = new JSONObject(response);
									int code = object.getInt("code");
									if (code == 0) {
										handler.sendEmptyMessage(DELETE_GROUP_NAME_OK);
									}else{
										Message m = new Message();
										m.what = DELETE_GROUP_NAME_FAILURE;
										m.obj = object.getString("msg");
										handler.sendMessage(m);
									}
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(DELETE_GROUP_NAME_ERROR);
								}
							}
							@Override
							public void responseError(int errorCode) {
								handler.sendEmptyMessage(DELETE_GROUP_NAME_ERROR);
							}
						});
			}
		}).start();
	}
	/**
	 * Binds each group to a row with an editable name, a delete icon and a hidden delete button.
	 * It shares its list with the activity and keeps the state of the pending renames, the open
	 * delete button and a one-shot focus request.
	 */
	private class GroupAdapter extends BaseAdapter{
		private Context context;
		private List<CateItem> groupList;
		private List<CateItem> editGroupList = new ArrayList<CateItem>();
		/**
		 * Given the same list as groupList in the constructor, so it holds current names, not a
		 * copy made at creation.
		 */
		private List<CateItem> editGroupList_backup = new ArrayList<CateItem>();
		private List<ViewHolder> viewHolderList = new ArrayList<ViewHolder>();
		private boolean groupNameEmpty = false;
		/**
		 * Index of the row whose delete button is shown; -1 means none.
		 */
		private int deletePosition = -1;
		
		/**
		 * One-shot request for getView to focus row emptyPosition, set by emptyTips.
		 */
		private boolean emptyText = false;
		private int emptyPosition = -1;
		
		public GroupAdapter(Context context,List<CateItem> groupList) {
			this.context = context;
			this.groupList = groupList;
			editGroupList_backup = groupList;
		}
		public void setDelPos(int i){
			deletePosition = i;
		}
		public void clearEditList(){
			editGroupList.clear();
		}
		/**
		 * Returns the pending renames, or null after toasting and focusing the first one whose
		 * trimmed name is empty.
		 */
		public List<CateItem> geteditGroupList(){
			for(CateItem c:editGroupList){
				if(TextUtils.isEmpty(c.cateName)){
					emptyTips(c.cateId);
					Toast.makeText(context, getResources().getString(R.string.group_name_is_empty), Toast.LENGTH_SHORT).show();
					return null;
				}
			}
			return editGroupList;
		}
		/**
		 * Finds the row index by cateId and schedules focus for it through emptyText and
		 * emptyPosition; an empty id or no match leaves state unchanged.
		 */
		private void emptyTips(String groupId){
			if(TextUtils.isEmpty(groupId)){
				return;
			}
			for(int i = 0;i< groupList.size();i++){
				CateItem c = groupList.get(i);
				if(c.cateId.equals(groupId)){
					emptyText = true;
					emptyPosition = i;
					notifyDataSetChanged();
					return;
				}
			}
		}
		public boolean groupNameIsEmpty(){
			return groupNameEmpty;
		}
		@Override
		public int getCount() {
			return groupList == null ? 0:groupList.size();
		}

		@Override
		public Object getItem(int position) {
			return groupList == null ? null :groupList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled, so listeners are attached only when a view is inflated and read the
		 * row index from the view's tag when they fire.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(groupList == null || groupList.size() == 0){
				return null;
			}
			ViewHolder viewHolder = null;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.group_manager_list_item_layout, null);
				viewHolder.deleteImg = (ImageView)convertView.findViewById(R.id.delete);
				viewHolder.deleteText = (TextView)convertView.findViewById(R.id.delete_text);
				viewHolder.groupName = (EditText)convertView.findViewById(R.id.group_name);
				MyTextWatcher mTextWatch = new MyTextWatcher(viewHolder.groupName);
				viewHolder.groupName.addTextChangedListener(mTextWatch);
				// The item with cateId "0" cannot be edited: focus is cleared, the field is
				// disabled and the soft keyboard is toggled.
				viewHolder.groupName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus){
							try {
								int viewPosition = (Integer)v.getTag();
								if(groupList.get(viewPosition).cateId.equals("0")){
									v.clearFocus();
									v.setEnabled(false);
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
								}else{
									v.setEnabled(true);
									v.requestFocus();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				// Toggles the delete button: tapping row 2 sets deletePosition to 2, tapping it
				// again resets it to -1, and tapping row 3 moves it there. The cateId "0" item
				// only gets the default_group_delete toast.
				viewHolder.deleteImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int viewPosition = (Integer)v.getTag();
						if(groupList.get(viewPosition).cateId.equals("0")){
							Toast.makeText(context, context.getResources().getString(R.string.default_group_delete),Toast.LENGTH_SHORT).show();
						}else{
							if(deletePosition == viewPosition){
								deletePosition = -1;
							}else{
								deletePosition =viewPosition;
							}
							notifyDataSetChanged();
						}
					}
				});
				viewHolder.deleteText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int viewPosition = (Integer)v.getTag();
						// A new delete dialog is built only when none is showing, so repeated taps
						// do not stack dialogs.
						if(deleteGroupDialog == null || (!deleteGroupDialog.isShowing())){
							deleteGroupDialog = getDeleteDialog(viewPosition);
							deleteGroupDialog.show();
						}
					}
				});
				convertView.setTag(viewHolder);
				viewHolderList.add(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// Rebinding calls setText, which fires the watcher; afterTextChanged ignores it unless
			// the field has focus.
			viewHolder.groupName.setText(groupList.get(position).cateName);
			viewHolder.groupName.setTag(Integer.valueOf(position));
			viewHolder.deleteImg.setTag(Integer.valueOf(position));
			viewHolder.deleteText.setTag(Integer.valueOf(position));
			
			// The focus request is cleared after one use so later rebinding of this row does not
			// steal focus again.
			if(emptyText == true && emptyPosition == position){
				viewHolder.groupName.requestFocus();
				emptyText = false;
				emptyPosition = -1;
			}
			if(position == deletePosition){
				viewHolder.deleteText.setVisibility(View.VISIBLE);
			}else{
				viewHolder.deleteText.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		/**
		 * Records user edits of one name field into editGroupList, keyed by the row index in the
		 * field's tag.
		 */
		private class MyTextWatcher implements TextWatcher{
			private boolean isChanged = false;
			private Integer tagPos;
			private View v;
			public MyTextWatcher(View v) {
				this.v = v;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				// count > 0 here means characters are being removed or replaced; in onTextChanged
				// it means characters were inserted, so either kind of edit sets isChanged.
				if(count > 0){
					isChanged = true;
				}
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if(count > 0){
					isChanged = true;
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
				System.out.println("groupmanager##cates afterTextChanged s = "+s.toString());
				// Skips empty text and changes made while the field lacks focus; on this path
				// isChanged is not reset.
				if(!isChanged || TextUtils.isEmpty(s) || (!v.isFocused())){
					System.out.println("groupmanager##cates afterTextChanged return s = "+s.toString()+" isChanged = " + isChanged+" ##visFocuses = "+v.isFocused());
					return;
				}
				tagPos = (Integer) v.getTag();
				if(tagPos == null){
					return;
				}
				final CateItem c = groupList.get(tagPos);
				if(c.cateId.equals("0")){
					return;
				}
				System.out.println("groupmanager##cates afterTextChanged before into add s = "+s.toString());
				
				// Since the backup list is the same list, this compares against the item's name
				// before this edit is written. Typing back the original name adds nothing.
				if(editGroupList_backup.get(tagPos).cateName.trim().equals(s.toString().trim())){
					groupNameEmpty = false;
				}else{
					c.cateName = s.toString().trim();
					groupNameEmpty = false;
					System.out.println("groupmanager##cates afterTextChanged into add cname = "+s.toString()+" tagpos = "+ tagPos);
					// Drops any earlier entry with the same cateId so each group appears once; the
					// break ends iteration right after remove, which a for-each loop needs to
					// avoid ConcurrentModificationException.
					for(CateItem ca : editGroupList){
						if(ca.cateId.equals(c.cateId)){
							editGroupList.remove(ca);
							break;
						}
					}
					editGroupList.add(c);
				}
				isChanged = false;
			}
		}
	}
	
	private class ViewHolder{
		ImageView deleteImg;
		TextView deleteText;
		EditText groupName;
	}
}
