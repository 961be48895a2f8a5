/*
 * Edits the user's real name, following the same flow as the nickname screen. The intent's
 * realName extra fills the box, and Save checks the trimmed text and posts it as real_name on a
 * worker thread. The outcome reaches MyHandler as a message code on the looper taken in onCreate.
 * Besides success, failure and network or parse errors, a server code equal to
 * PfContext.SESSIONOUT is passed on as its own message, which sets islogin to false and opens
 * LoginActivity. On success the cached userInfo gets the new real name and the screen closes.
 */
package com.pellarel.perfect.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.UserInfo;
import com.pellarel.perfect.context.BaseActivity;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.net.HttpInferaceFactory;
import com.pellarel.perfect.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改真实姓名界面
 * @类名 ChangeRealNameActivity
 */
public class ChangeRealNameActivity extends BaseActivity implements View.OnClickListener {

	private ImageView realBack;// 后退
	private Button realNameSave;// 保存
	private EditText realEdtext;// 输入框
	private MyHandler handler;// 消息处理器
	/**
	 * getData replaces the "" default with the intent extra, which is null when the extra is
	 * missing. Either way the value is only compared against the input.
	 */
	private String realName="";// 真实姓名

	// 消息
	private static final int SETINFOERROR = 7743;// 网络或解析错误
	private static final int SETINFOSUCCESS = 7745;// 修改成功
	private static final int SETINFOFAILURE = 7746;// 修改失败
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changerel_layout);
		initWedget();
		initToListener();
		// Runs after initWedget because it writes into realEdtext, which is null until
		// findViewById sets it.
		getData();
	}

	
	/**
	 * 
	 * @functon获取从上一级获得的数据
	 */
	private void getData() {
		realName = getIntent().getStringExtra("realName");
		realEdtext.setText(realName);
	}
	
	
	/**
	 * 
	 * @functon初始化监听
	 */
	private void initToListener() {
		realBack.setOnClickListener(this);
		realNameSave.setOnClickListener(this);
	}

	
	/**
	 * 
	 * @functon初始化组件
	 */
	private void initWedget() {
		realBack = (ImageView) findViewById(R.id.realchange_back);
		realNameSave = (Button) findViewById(R.id.realNameSave);
		realEdtext = (EditText) findViewById(R.id.realName);
		// onCreate runs on the UI thread, so this binds the handler to the main looper, where
		// views and toasts can be used.
		handler = new MyHandler(Looper.myLooper());
	}
	
	
	/**
	 * 
	 * @functon加入点击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 后退
		case R.id.realchange_back:
			finish();
			break;
		// 保存数据
		case R.id.realNameSave:
			// Trimmed so that text made only of spaces counts as empty and is rejected.
			final String input = realEdtext.getText().toString().trim();//用户输入的真实姓名
            if(isInputAccess(input)){//检查输入
            	showProgress();
            	new Thread(new Runnable() {
					
					@Override
					public void run() {
						// The request runs off the UI thread, and its outcome returns only through
						// handler messages.
						postToServer(input);
					}
				}).start();
            	
            }
			break;
		default:
			break;
		}
	}

    
/**
 * 
 * @functon将修改的数据提交至服务器
 * @param input用户输入的真实姓名
 */
	@SuppressWarnings("deprecation")
	private void postToServer(final String input) {
		Map<String, String> mapParams = new HashMap<String,String>();
		mapParams.put("real_name", input);// 将用户真实姓名提交服务器
		HttpInferaceFactory.getPostResponse(
				PfContext.actionSetRealNameUrl,mapParams,
				new HttpInferaceFactory.postCallBack() {
					@Override
					public void responseSuccess(String result) {
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							// 保存成功
							if (code == 0) {
								Message msg = new Message();
								msg.what = SETINFOSUCCESS;
								handler.sendMessage(msg);
							} else {
								// 失败
								Message msg = new Message();
								// The server code itself becomes msg.what when it equals
								// PfContext.SESSIONOUT, so an expired session skips the usual
								// failure toast; any other nonzero code maps to SETINFOFAILURE.
								// Example: a reply with code equal to SESSIONOUT reaches the
								// session_error case, which sends the user to login.
								msg.what = code == PfContext.SESSIONOUT ? PfContext.SESSIONOUT : SETINFOFAILURE;
								msg.obj = json.getString("msg");
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// 解析出错
							Message msg = new Message();
							msg.what = SETINFOERROR;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void responseError(int code) {

						Message msg = new Message();
						msg.what = SETINFOERROR;
						handler.sendMessage(msg);
					}
				});
	
	}

	class MyHandler extends Handler {

		private MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case SETINFOERROR:// 失败
				DismissPro();
			    ToastUtils.showToast(ChangeRealNameActivity.this, getStringResouce(R.string.set_realname_error), Toast.LENGTH_SHORT);
				break;

			case SETINFOSUCCESS:// 成功
			    DismissPro();
				ToastUtils.showToast(ChangeRealNameActivity.this, getStringResouce(R.string.set_realname_success), Toast.LENGTH_SHORT);
				//更新保存信息
				UserInfo uInfo = (UserInfo) PfContext.application.getBusinessDate("userInfo");
				// Reads the field again for the trimmed name, sets it on the cached UserInfo and
				// saves that back before closing the screen.
				uInfo.setRealName(realEdtext.getText().toString().trim());
				PfContext.application.saveBusinessDate("userInfo", uInfo);
				finish();
				break;

			case SETINFOFAILURE:// 失败
				DismissPro();
			    ToastUtils.showToast(ChangeRealNameActivity.this, (String)msg.obj, Toast.LENGTH_SHORT);
				break;
		
			case PfContext.SESSIONOUT:// 会话失效
				DismissPro();
			    ToastUtils.showToast(ChangeRealNameActivity.this, getStringResouce(R.string.session_error), Toast.LENGTH_SHORT);
				// Marks the user as logged out before opening LoginActivity.
				PfContext.application.saveBooleanPreference("islogin", false);//退出登录
				Intent intent =  new Intent(ChangeRealNameActivity.this,LoginActivity.class);
				startActivity(intent);
			    break;
			}
		}
	}
	
	
	/**
	 * 
	 * @functon获取字符串
	 */
	private String getStringResouce(int strId){
		return getResources().getString(strId);
	}
	

	/**
	 * 
	 * @functon检查输入是否合法
	 * @param input用户输入的真实姓名
	 */
	private boolean isInputAccess(String input) {
		boolean result = false;
		//用户输入的真实姓名不能为空
		if (input.equals("")) {
			ToastUtils.showToast(this, getStringResouce(R.string.not_null), Toast.LENGTH_SHORT);
		    //新旧真实姓名不能相同
		} else if (input.equals(realName)) {
			ToastUtils.showToast(this, getStringResouce(R.string.not_change), Toast.LENGTH_SHORT);
		} else {
			result = true;
		}
		return result;
	}

}
