/*
 * Collects a display name for a newly found device and registers it with the server. On create, it
 * reads the device id and the device's local credentials from the launching intent. It then loads
 * the group list on a worker thread and keeps the group whose id is "0" as the default. Tapping
 * the right title item binds the device; a bind success message then assigns it to that default
 * group under the typed name. Tapping the group row instead hands the list, name and credentials
 * to ChooseGroupActivity and closes this screen. Every network result reaches the UI only through
 * the handler, which runs on the main thread.
 */
package com.pellarel.perfect.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.CateItem;
import com.pellarel.perfect.context.BaseActivity;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.net.HttpInferaceFactory;
import com.pellarel.perfect.utils.DialogUtil;
import com.pellarel.perfect.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddDeviceEditActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Handler message codes for the bind step. CheckDeviceStatus posts DEVICENOTBIND after a
	 * one-second delay, and the handler answers it by calling bindDevice again.
	 */
	private static final int DEVICEBINDERROR = 2649;
	private static final int DEVICEBIND_MSG_ERROR = 2651;
	private static final int DEVICENOTBIND = 1748;
	private static final int DEVICENOTEXIST = 1746;

	private ImageView titleLeft;
	private TextView titleCenter;
	private TextView titleRight;
	private final int TITLE_CENTER_TEXT = R.string.add_device_title;
	private final int TITLE_RIGHT_TEXT = R.string.choose_group_send_s;

	private EditText deviceRemarke;
	private RelativeLayout deviceGroupManagerButton;
	private TextView deviceDefaultGroup;
	// 获取到的分组信息
	private final int GET_GROUP_LIST_OK = 200;
	private final int GET_GROUP_LIST_ERROR = 404;
	/**
	 * Filled on a worker thread by getGroupList with one CateItem per server group, then passed as
	 * a Serializable extra to ChooseGroupActivity.
	 */
	private List<CateItem> deviceList = new ArrayList<CateItem>();

	private String deviceId;
	private String deviceNameString;
	/**
	 * Default group, the one whose trimmed id is "0". It stays null until the list loads, or for
	 * good if no group has that id, and while it is null the send item does nothing.
	 */
	private CateItem cateItem;
	private final int ADD_DEVICE_TO_GROUP_OK = 201;
	private final int ADD_DEVICE_TO_GROUP_ERROR = 405;
	/**
	 * These empty defaults are replaced in getData by getStringExtra, which yields null when the
	 * extra is absent.
	 */
	private String device_verify="";
	private String device_password="";

	@Override
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_edit_layout);
		getData();
		initView();
	}

	private void getData() {
		Intent i = getIntent();
		if (i != null) {
			deviceId = i.getStringExtra("deviceid");
			device_verify = i.getStringExtra("device_username");
			device_password = i.getStringExtra("device_password");
		}
	}

	private void initView() {
		titleLeft = (ImageView) findViewById(R.id.add_back);
		titleCenter = (TextView) findViewById(R.id.addTitle);
		titleRight = (TextView) findViewById(R.id.title_right);
		deviceRemarke = (EditText) findViewById(R.id.device_remark);
		deviceGroupManagerButton = (RelativeLayout) findViewById(R.id.device_group_manager);
		deviceDefaultGroup = (TextView) findViewById(R.id.group_default);
		titleLeft.setVisibility(View.VISIBLE);
		titleLeft.setOnClickListener(this);
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setOnClickListener(this);
		titleCenter.setText(TITLE_CENTER_TEXT);
		titleRight.setText(TITLE_RIGHT_TEXT);
		deviceGroupManagerButton.setOnClickListener(this);
		// Started only after every view is found, because the handler writes the default group
		// name into deviceDefaultGroup when the list arrives.
		getGroupList();

	}

	// 获取分组列表
	public void getGroupList() {
		// This progress indicator is dismissed by either GET_GROUP_LIST_OK or
		// GET_GROUP_LIST_ERROR.
		showProgress();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				HttpInferaceFactory.getPostResponse(PfContext.actionGetFenzuUrl,
						param, new HttpInferaceFactory.postCallBack() {

							@Override
							public void responseSuccess(String response) {
								try {
									JSONObject jobject = new JSONObject(
											response);
									int code = jobject.getInt("code");
									if (code == 0) {
										JSONArray jarray = jobject
												.optJSONArray("data");
										// optJSONArray returns null when "data" is missing or not
										// an array; length() then throws, and the catch below
										// turns that into GET_GROUP_LIST_ERROR.
										for (int i = 0; i < jarray.length(); i++) {
											JSONObject item = jarray
													.getJSONObject(i);
											CateItem cate = new CateItem();
											cate.cateId = item
													.optString("cate_id");
											cate.cateName = item
													.optString("cate_name");
											deviceList.add(cate);
											// optString gives "" for a missing cate_id, so such a
											// group never matches. If several groups have id "0",
											// the last one parsed wins.
											if (cate.cateId.trim().equals("0")) {
												cateItem = cate;
											}
										}
										handler.sendEmptyMessage(GET_GROUP_LIST_OK);
									} else {
										handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
									}
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
								}
							}

							@Override
							public void responseError(int errorCode) {
								handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
							}
						});
			}
		}).start();
	}

	/**
	 * Marks the device list for refresh under "candevicelist". onClick calls this before the name
	 * is checked, so the flag is written even when an empty name is rejected.
	 */
	private void setChangeGroup() {
		SharedPreferences setting = getSharedPreferences("canupdate",
				Context.MODE_PRIVATE);
		Editor edit = setting.edit();
		edit.putBoolean("candevicelist", true);
		edit.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_back:

			finish();
			break;
		case R.id.device_group_manager:// 选择分组
			// 保存名字
			deviceNameString = deviceRemarke.getText().toString();
			// getText().toString() never returns null, so only the empty check matters; a name
			// made only of spaces passes.
			if (deviceNameString != null && !TextUtils.isEmpty(deviceNameString)) {
			Intent i = new Intent(AddDeviceEditActivity.this,
					ChooseGroupActivity.class);
			Bundle data = new Bundle();
			data.putSerializable("cateitemList", (Serializable) deviceList);
			i.putExtras(data);
			// data传递到选择到分组，以及获得到设备id如"12354445",名字如"设备1"
			i.putExtra("deviceid", deviceId);
			i.putExtra("devicename", deviceNameString);
			i.putExtra("device_verfy", device_verify);
			i.putExtra("device_password", device_password);
			startActivity(i);
			// Closing here means the back key in ChooseGroupActivity does not return to this
			// screen.
			finish();
			}else {
				Toast.makeText(AddDeviceEditActivity.this, getResources().getString(R.string.input_device_name_toast), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.title_right: // 发送
			// Until the group list has loaded and produced a default group, this tap is ignored
			// without feedback.
			if (cateItem != null) {
				setChangeGroup();
				// 保存名字
				deviceNameString = deviceRemarke.getText().toString();
				//判断是否有名字
				if (deviceNameString != null && !TextUtils.isEmpty(deviceNameString)) {
						// The progress shown here stays up through binding and group assignment,
						// until the handler receives a terminal message.
						showProgress();
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// bindDevice starts its own thread, so this outer thread only
								// launches it.
								bindDevice();
							}
						}).start();
				}else {
					Toast.makeText(AddDeviceEditActivity.this, getResources().getString(R.string.input_device_name_toast), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Built during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread. Success chain: EQUP_SUCCED calls sendDevice2Group, which ends in
	 * ADD_DEVICE_TO_GROUP_OK or ADD_DEVICE_TO_GROUP_ERROR.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PfContext.EQUP_SUCCED: // 绑定成功
				// Progress is not dismissed here, because the group assignment still has to report
				// back.
				sendDevice2Group();
				break;
			case ADD_DEVICE_TO_GROUP_OK: // 添加成功
				DismissPro();
				ToastUtils.showToast(AddDeviceEditActivity.this, getResources()
						.getString(R.string.addsucc), Toast.LENGTH_SHORT);
				//保存需要更新的状态
				SharedPreferences setting = getSharedPreferences("canupdate",Context.MODE_PRIVATE);
				Editor edit = setting.edit();
				edit.putBoolean("can", true);
				edit.putBoolean("candevicelist", true);
				edit.commit();
				finish();
				
				break;
			case ADD_DEVICE_TO_GROUP_ERROR: // 添加失败
				DismissPro();
				ToastUtils
						.showToast(AddDeviceEditActivity.this, getResources()
								.getString(R.string.set_group_error), Toast.LENGTH_SHORT);
				break;
			case DEVICENOTBIND: // 设备未绑定
				// This retry does not show progress again; any earlier progress is still visible.
				bindDevice();
				break;
			case DEVICENOTEXIST: // 设备不存在
				DismissPro();
				DialogUtil.showDialogWithPositivBnt(
						getString(R.string.bindFaile),
						getString(R.string.notexist),
						getString(R.string.positive), AddDeviceEditActivity.this);
				break;
			case DEVICEBINDERROR:// 添加错误
				DismissPro();
				ToastUtils.showToast(AddDeviceEditActivity.this,
						getString(R.string.bind_error), Toast.LENGTH_SHORT);
				break;
			case DEVICEBIND_MSG_ERROR: // 返回错误msg
				DismissPro();
				ToastUtils.showToast(AddDeviceEditActivity.this,
						(String) msg.obj, Toast.LENGTH_SHORT);
				break;
			case GET_GROUP_LIST_OK: // 获取分组成功
				DismissPro();
				if (cateItem != null) {
					deviceDefaultGroup.setText(cateItem.cateName);
				}
				break;
			case GET_GROUP_LIST_ERROR: // 获取分组失败
				DismissPro();
				ToastUtils.showToast(AddDeviceEditActivity.this, getResources()
						.getString(R.string.get_group_error), Toast.LENGTH_SHORT);
				break;

            case PfContext.SERVER_ERROR:  //服务器错误
				DismissPro();
				ToastUtils.showToast(AddDeviceEditActivity.this,
						getResources().getString(
								R.string.serverWrong), Toast.LENGTH_SHORT);
				break;
            case PfContext.CONNECTION_OUT_TIME:  //连接错误
				DismissPro();
				ToastUtils.showToast(AddDeviceEditActivity.this,
						getResources().getString(
								R.string.connError), Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Posts the device id and local credentials to the bind URL on its own thread. Code 0 sends
	 * EQUP_SUCCED. Any other code sends DEVICEBIND_MSG_ERROR with the server text. Unparsable JSON
	 * or a transport error sends DEVICEBINDERROR.
	 */
	private void bindDevice() {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("device_id", deviceId);
				param.put("local_user", device_verify);
				param.put("local_pwd", device_password);
				HttpInferaceFactory.getPostResponse(PfContext.actionBindDeviceUrl, param, new HttpInferaceFactory.postCallBack() {
					
					@Override
					public void responseSuccess(String response) {
						try {
							//开启发送设备到分组的线程
							JSONObject jobject = new JSONObject(response);
							int code = jobject.getInt("code");
							if (code == 0) {
								
								Message m = new Message();
								m.what = PfContext.EQUP_SUCCED;
								handler.sendMessage(m);
							} else {
								
								Message m = new Message();
								m.what = DEVICEBIND_MSG_ERROR;
								// getString throws when "msg" is missing, so a non-zero reply
								// without text falls into the catch and becomes DEVICEBINDERROR.
								m.obj = jobject.getString("msg");
								handler.sendMessage(m);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Message m = new Message();
							m.what = DEVICEBINDERROR;
							handler.sendMessage(m);
						}
						
					}
					
					@Override
					public void responseError(int errorCode) {
						
						Message m = new Message();
						m.what = DEVICEBINDERROR;
						handler.sendMessage(m);
					}
				});
				
			}
		}).start();
		
	}

	/**
	 * Sends a request only when the id and name are non-empty and a default group exists;
	 * otherwise it posts no message at all.
	 */
	private void sendDevice2Group() {
		
		if (!TextUtils.isEmpty(deviceId)
				&& !TextUtils.isEmpty(deviceNameString)
				&& cateItem != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// cateItem is read on the worker thread, after the guard has already checked
					// it on the main thread.
					String cateid =cateItem.getCateId();
					Map<String, String> param = new HashMap<String, String>();
					param.put("device_id", deviceId);
					param.put("cate_id", cateid);
					param.put("device_name", deviceNameString);
					HttpInferaceFactory.getPostResponse(PfContext.actionSetDeviceNameAndTypeUrl,
							param, new HttpInferaceFactory.postCallBack() {
								@Override
								public void responseSuccess(String response) {
									try {
										JSONObject j = new JSONObject(response);
										int code = j.getInt("code");
										if (code == 0) {
											handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_OK);
										} else {
											handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_ERROR);
										}
									} catch (Exception e) {
										e.printStackTrace();
										handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_ERROR);

									}
								}

								@Override
								public void responseError(int errorCode) {
									handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_ERROR);
								}
							});

				}
			}).start();
		}
	}

	/**
	 * Waits one second, then posts DEVICENOTBIND so the handler rebinds. An interrupted sleep is
	 * only logged, and the message is still sent.
	 */
	private void CheckDeviceStatus(final String deviceId) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				Message m = new Message();
				m.what = DEVICENOTBIND;
				handler.sendMessage(m);
			}
		}).start();
		
	}
	
}
