/*
 * Renames an existing device. It takes the current name and device id from the intent and opens
 * the soft keyboard after one second. On save it checks the trimmed text, then posts the new name
 * on a worker thread. Results come back to ResetHandler on the main looper. On success it writes
 * the "canupdate" flags, reloads every device, caches the list as "equps", sets the "fromAdd" and
 * "close" preferences and closes. The pdialog shown before the request is dismissed on each error,
 * or after the reload.
 */
package com.pellarel.perfect.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.EqupInfo;
import com.pellarel.perfect.context.BaseActivity;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.net.HttpInferaceFactory;
import com.pellarel.perfect.utils.ShowDialog;
import com.pellarel.perfect.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 重命名设备名称
 * 
 */
public class ChangeDeviceNameActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView back;
	private EditText deviceNameEdt;
	private Button submit;
	
	/**
	 * Created in initWedget with the looper of the thread running onCreate, so worker-thread
	 * callbacks are handled on the UI thread.
	 */
	private ResetHandler handler;
	/**
	 * Holds the name passed in; save compares the new text with it to skip a rename that changes
	 * nothing.
	 */
	private String dName = "";
	private String equipId;
	private Dialog pdialog;
	
	/**
	 * Must differ from every PfContext code handled in the same switch.
	 */
	private static final int RESETNAMEFAILURE = 1001;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle bundle) {
		setSystemBarColor(R.color.title_color);
		super.onCreate(bundle);
		setContentView(R.layout.change_devicename_layout);
		initWedget();
		initListener();

		Intent i = getIntent();
		dName = i.getStringExtra("dName");
		equipId = i.getStringExtra("eId");
		deviceNameEdt.setText(dName);
		
		// One-shot timer: after 1000 ms it toggles the soft keyboard from the timer thread, then
		// cancels the timer so that thread ends. Because this is a toggle, a keyboard already
		// showing would be hidden instead.
		final Timer timer = new Timer();  
		timer.schedule(new TimerTask() {  
			@Override  
			public void run() {  
				InputMethodManager inputManager = (InputMethodManager)ChangeDeviceNameActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);  
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}  
		}, 1000);  
	}

	private void initListener() {
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	private void initWedget() {
		back = (ImageView) findViewById(R.id.devicechange_back);
		submit = (Button) findViewById(R.id.deviceNameSave);
		deviceNameEdt = (EditText) findViewById(R.id.deviceNameChange);
		pdialog = ShowDialog.getDialog(this, R.style.dialog,R.layout.dialog_layout);
		pdialog.setCanceledOnTouchOutside(false);
		handler = new ResetHandler(Looper.myLooper());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.devicechange_back:
			finish();
			break;
		case R.id.deviceNameSave:
			// Trimmed first, so "   " counts as empty and only the trimmed characters are counted.
			// A 65-character name is rejected; 64 is accepted.
			final String reset = deviceNameEdt.getText().toString().trim();
			if (!reset.equals("")) {
				if (reset.length() > 64) {
					ToastUtils.showToast(ChangeDeviceNameActivity.this,getResources().getString(R.string.lenthfailed),Toast.LENGTH_SHORT);
				} else {
					// dName itself is not trimmed, so an old name "abc " changed to "abc" still
					// counts as a change.
					if (!reset.equals(dName)) {
						pdialog.show();
						new Thread(new Runnable() {	
							@Override
							public void run() {
								reSetDeviceName(equipId, reset);
							}
						}).start();
					} else {
						ToastUtils.showToast(ChangeDeviceNameActivity.this,getResources().getString(R.string.nochange),Toast.LENGTH_SHORT);
					}
				}
			} else {
				ToastUtils.showToast(ChangeDeviceNameActivity.this,getResources().getString(R.string.notToNull),Toast.LENGTH_SHORT);
			}
			break;
		}

	}
	
	// 修改设备名称
	private void reSetDeviceName(final String deviceId,final String deviceName){
		Map<String, String> params = new HashMap<String, String>();
		params.put("device_id", deviceId);
		params.put("device_name", deviceName);
		HttpInferaceFactory.getPostResponse(
				PfContext.actionSetDeviceNameUrl, params,
				new HttpInferaceFactory.postCallBack() {

					@Override
					public void responseSuccess(String response) {
						try {
							JSONObject jobject = new JSONObject(response);
							int code = jobject.getInt("code");
							if (code == 0) {
								Message m = new Message();
								m.what = PfContext.RESETNAME_SUCCED;
								handler.sendMessage(m);
							} else {
								Message m = new Message();
								m.what = RESETNAMEFAILURE;
								m.obj = jobject.getString("msg");
								handler.sendMessage(m);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Message m = new Message();
							m.what = PfContext.SERVER_ERROR;
							handler.sendMessage(m);
						}
					}

					@Override
					public void responseError(int errorCode) {
						Message m = new Message();
						m.what = PfContext.SERVER_ERROR;
						handler.sendMessage(m);
					}
				});
	}

	/**
	 * Called only after a successful rename. It parses each element of "data" through
	 * EqupInfo.parse, skipping null results, and sends the list with RESPONSE_RIGHT. A non-zero
	 * code or bad JSON gives SERVER_ERROR, while a transport failure gives CONNECT_ERROR.
	 */
	private void reRfeshListView(){
		Map<String, String> params = new HashMap<String, String>();
		HttpInferaceFactory.getPostResponse(
				PfContext.actionGetAllDevicesUrl, params,
				new HttpInferaceFactory.postCallBack() {

					@Override
					public void responseSuccess(String response) {
						try {
							JSONObject object = new JSONObject(response);
							int code = object.getInt("code");
							if (code == 0) {
								JSONArray array = object.getJSONArray("data");
								List<EqupInfo> list = new ArrayList<EqupInfo>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject arr = array.getJSONObject(i);
									if (arr != null) {
										EqupInfo e = EqupInfo.parse(arr);
										if (e != null) {
											list.add(e);
										}
									}
								}
								// Cached here from the worker thread, and saved again by the
								// handler when it receives RESPONSE_RIGHT.
								PfContext.application.saveBusinessDate("equps", list);
								Message msg = Message.obtain();
								msg.what = PfContext.RESPONSE_RIGHT;
								msg.obj = list;
								handler.sendMessage(msg);
							} else {
								Message m = new Message();
								m.what = PfContext.SERVER_ERROR;
								handler.sendMessage(m);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Message m = new Message();
							m.what = PfContext.SERVER_ERROR;
							handler.sendMessage(m);
						}
					}

					@Override
					public void responseError(int errorCode) {
						Message m = new Message();
						m.what = PfContext.CONNECT_ERROR;
						handler.sendMessage(m);
					}
				});
	}
	
	/**
	 * The only consumer of the messages sent by reSetDeviceName and reRfeshListView; it dismisses
	 * pdialog for every outcome except RESETNAME_SUCCED.
	 */
	class ResetHandler extends Handler {
		
		private ResetHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The only path that closes the screen after a successful rename.
			case PfContext.RESPONSE_RIGHT:
				if (pdialog!=null) {
					if (pdialog.isShowing()) {
						pdialog.dismiss();
					}
				}
				// msg.obj is the List<EqupInfo> built in reRfeshListView, so this unchecked cast
				// matches what was sent.
				PfContext.application.saveBusinessDate("equps",(List<EqupInfo>)msg.obj);
				PfContext.application.saveBooleanPreference("fromAdd", true);
				PfContext.application.saveBooleanPreference("close", true);
				finish();
				break;
			case RESETNAMEFAILURE://修改名称失败
				if (pdialog!=null) {
					if (pdialog.isShowing()) {
						pdialog.dismiss();
					}
				}
				ToastUtils.showToast(ChangeDeviceNameActivity.this, (String)msg.obj,  Toast.LENGTH_SHORT);
				break;
			case PfContext.CONNECT_ERROR: // 连接服务器错误
				if (pdialog!=null) {
					if (pdialog.isShowing()) {
						pdialog.dismiss();
					}
				}
				ToastUtils.showToast(ChangeDeviceNameActivity.this,
						getStringResouce(R.string.connfailed),
						Toast.LENGTH_SHORT);
				break;
			case PfContext.SERVER_ERROR:
				if (pdialog!=null) {
					if (pdialog.isShowing()) {
						pdialog.dismiss();
					}
				}
				ToastUtils.showToast(ChangeDeviceNameActivity.this,
						getStringResouce(R.string.serverWrong),
						Toast.LENGTH_SHORT);
				break;
			// The dialog stays visible while the list reloads. If the reload fails, it is
			// dismissed through SERVER_ERROR or CONNECT_ERROR, even though the server has already
			// accepted the new name.
			case PfContext.RESETNAME_SUCCED:  //name修改成功
				//保存需要更新的状态
				SharedPreferences setting = getSharedPreferences("canupdate",Context.MODE_PRIVATE);
				Editor edit = setting.edit();
				edit.putBoolean("can", true);
				edit.putBoolean("candevicelist", true);
				edit.commit();
				new Thread(new Runnable() {	
					@Override
					public void run() {
						reRfeshListView();
					}
				}).start();
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Shorthand for resolving a string resource id through getResources().
	 */
	private String getStringResouce(int id) {
		return getResources().getString(id);
	}
}
