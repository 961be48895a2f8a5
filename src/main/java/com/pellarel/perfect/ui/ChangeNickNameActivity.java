/*
 * Lets the user edit the nickname. onCreate binds the views, builds MyHandler on the current
 * looper and fills the box with the nickname passed in the intent. Save checks the trimmed text,
 * shows progress and posts it on a new thread. The HTTP callback turns the reply into a message
 * code, and the handler maps that code to a toast. On success the cached userInfo gets the new
 * nickname, a refresh flag is saved and the screen closes.
 */
package com.pellarel.perfect.ui;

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
 * 修改昵称界面
 * @类名 ChangeNickNameActivity
 */
public class ChangeNickNameActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These are msg.what codes sent from the request callbacks to MyHandler; its switch tells the
	 * three outcomes apart only by these values.
	 */
	private static final int SETINFOERROR = 7743;// 网络或解析错误
	private static final int SETINFOSUCCESS = 7745;// 修改成功
	private static final int SETINFOFAILURE = 7746;// 修改失败

	private ImageView imgBack;// 后退按钮
	private Button subNamesave;// 保存按钮
	private EditText subNameText;// 昵称输入框
	private MyHandler handler;
	/**
	 * Kept so the check can reject an unchanged name. It stays null when the intent has no subName
	 * extra, and then no input equals it.
	 */
	private String nickName;// 旧的昵称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_nickname_layout);
		initWedget();
		initListener();
		// Runs after initWedget because it writes into subNameText, which is null until
		// findViewById sets it.
		getData();
	}

	private void getData() {
		nickName = getIntent().getStringExtra("subName");
		subNameText.setText(nickName);
	}

	
	
	/**
	 * 
	 * @functon 初始化监听器
	 */
	private void initListener() {
		imgBack.setOnClickListener(this);
		subNamesave.setOnClickListener(this);
	}

	
	/**
	 * 
	 * @functon初始化组件
	 */
	private void initWedget() {
		imgBack = (ImageView) findViewById(R.id.subchange_back);
		subNamesave = (Button) findViewById(R.id.subNameSave);
		subNameText = (EditText) findViewById(R.id.subName);
		// onCreate runs on the UI thread, so Looper.myLooper() is the main looper here and
		// handleMessage can touch views and show toasts even when a callback fires on the worker
		// thread.
		handler = new MyHandler(Looper.myLooper());
	}

	
	/**
	 * 
	 * @functon按钮点击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 后退
		case R.id.subchange_back:
			finish();
			break;
		// 保存修改的昵称
		case R.id.subNameSave:
			// Trimmed so a name of only spaces counts as empty: "  " becomes "" and is rejected.
			final String input = subNameText.getText().toString().trim();
			if (isInputAccess(input)) {
				showProgress();
				// The request runs off the UI thread, and its result comes back only as handler
				// messages.
				new Thread(new Runnable() {
					@Override
					public void run() {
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
	 * @functon发送修改昵称请求
	 * @param input用户输入的昵称
	 */
	private void postToServer(String input) {
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("nickname", input);// 用户昵称
		HttpInferaceFactory.getPostResponse(
				PfContext.actionSetNickNameUrl, mapParams,
				new HttpInferaceFactory.postCallBack() {

					@Override
					public void responseSuccess(String result) {
						try {
							JSONObject json = new JSONObject(result);
							// code 0 means saved. Any other code carries the server's "msg" text,
							// which is shown as it is. A body that is not JSON, or that lacks a
							// key, throws and falls to the error branch.
							int code = json.getInt("code");
							// 保存成功
							if (code == 0) {
								Message msg = new Message();
								msg.what = SETINFOSUCCESS;
								handler.sendMessage(msg);
							} else {
								// 失败
								Message msg = new Message();
								msg.what = SETINFOFAILURE;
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
				ToastUtils.showToast(ChangeNickNameActivity.this, getStringResouce(R.string.set_nickname_error),
						Toast.LENGTH_SHORT);
				break;

			case SETINFOSUCCESS:// 成功
				DismissPro();//取消进度条
				ToastUtils.showToast(ChangeNickNameActivity.this, getStringResouce(R.string.set_nickname_success),
						Toast.LENGTH_SHORT);
				//更新用户信息
				UserInfo uInfo = (UserInfo) PfContext.application.getBusinessDate("userInfo");
				// The field is read again here rather than taking the value that was sent. Its
				// trimmed text goes onto the cached UserInfo, which is saved back, and then
				// "refresh" is stored as true.
				uInfo.setSubName(subNameText.getText().toString().trim());
				PfContext.application.saveBusinessDate("userInfo", uInfo);
				PfContext.application.saveBusinessDate("refresh", true);//刷新
				finish();
				break;

			case SETINFOFAILURE:// 修改失败
				DismissPro();//取消进度条
				ToastUtils.showToast(ChangeNickNameActivity.this, (String)msg.obj,Toast.LENGTH_SHORT);
				break;
			}
		}
	}
	
	/**
	 * 
	 * @functon获取字符串
	 */
	private String getStringResouce(int strId) {
		return getResources().getString(strId);
	}

	
	/**
	 * 
	 * @functon 检查输入
	 */
	private boolean isInputAccess(String input) {
		boolean result = false;
		//用户输入的昵称不能为空
		if (input.equals("")) {
			ToastUtils.showToast(this, getStringResouce(R.string.not_null),Toast.LENGTH_SHORT);
			//新旧昵称不能相同
		} else if (input.equals(nickName)) {
			ToastUtils.showToast(this, getStringResouce(R.string.not_change), Toast.LENGTH_SHORT);
		} else {
			result = true;
		}
		return result;
	}


}
