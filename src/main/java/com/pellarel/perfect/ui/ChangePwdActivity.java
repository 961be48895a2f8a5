/*
 * Changes the account password. Three fields (current, new, confirm) are checked, then both
 * passwords are passed through MD5Util.getMD5Encoding and posted to the set-password URL on a new
 * thread. The callback reduces the reply to a message code. MyHandler, on the looper taken in
 * onCreate, dismisses the progress dialog and shows a toast. On success it calls
 * application.exist(), sets the islogin preference to false and opens LoginActivity.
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
import com.pellarel.perfect.context.BaseActivity;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.net.HttpInferaceFactory;
import com.pellarel.perfect.utils.MD5Util;
import com.pellarel.perfect.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改密码界面
 * @类名 ChangePwdActivity
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * These are msg.what codes sent to MyHandler; its switch matches on CHNAGEPWDERROR,
	 * CHANGEPWDSUCCESS and ORIGNERROR.
	 */
	private static final int CHNAGEPWDERROR = 7802;// 网络或解析错误
	private static final int CHANGEPWDSUCCESS = 7803;// 修改成功
	private static final int CHANGEPWDFAILURE = 7804;
	private static final int ORIGNERROR = 7804;// 修改失败
	private ImageView changePwdBack;
	private EditText orignEdt;// 原密码
	private EditText newPwdEdt;// 新密码
	private EditText newAgainEdt;// 确认密码
	private Button cahngePwdSave;// 保存
	private MyHandler handler;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepwd_layout);
		initToWedget();
		initToListener();
	}

	
	/**
	 * 
	 * @functon 为组件设置监听
	 */
	private void initToListener() {
		changePwdBack.setOnClickListener(this);
		cahngePwdSave.setOnClickListener(this);
	}

	
	/**
	 * 
	 * @functon初始化组件
	 */
	private void initToWedget() {
		changePwdBack = (ImageView) findViewById(R.id.changePwd_back);
		cahngePwdSave = (Button) findViewById(R.id.changePwdSave);
		orignEdt = (EditText) findViewById(R.id.orginPwd);
		newPwdEdt = (EditText) findViewById(R.id.newPwd);
		newAgainEdt = (EditText) findViewById(R.id.newPwdAgain);
		// onCreate runs on the UI thread, so this handler handles messages on the main looper,
		// where toasts and DismissPro can run.
		handler = new MyHandler(Looper.myLooper());
	}

	
	/**
	 * 
	 * @functon实现组件的点击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 后退
		case R.id.changePwd_back:
			finish();
			break;
		// 修改密码
		case R.id.changePwdSave:
			// Passwords are not trimmed, unlike the names on the other screens, so spaces count as
			// characters and a single space passes the empty checks.
			final String oldPwd = orignEdt.getText().toString();
			final String newPwd = newPwdEdt.getText().toString();
			String newAgain = newAgainEdt.getText().toString();
			// oldPwd and newPwd are final so the anonymous Runnable can capture them; the confirm
			// text is used only in this local check.
			if (checkInput(oldPwd, newPwd, newAgain)) {// true--格式正确
				showProgress();
				new Thread(new Runnable() {
                    
					@Override
					public void run() {
						postChangePwd(oldPwd, newPwd);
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
	 * @functon传递旧密码和新密码到服务器
	 * @param oldPwd旧密码
	 * @param newPwd新密码
	 */
	@SuppressWarnings("deprecation")
	private void postChangePwd(String oldPwd, String newPwd) {
		Map<String, String> mapParams = new HashMap<String,String>();
		// Each password is sent as the result of MD5Util.getMD5Encoding, not as typed.
		mapParams.put("old_pwd", MD5Util.getMD5Encoding(oldPwd));// 旧密码
		mapParams.put("new_pwd", MD5Util.getMD5Encoding(newPwd));// 新密码
		HttpInferaceFactory.getPostResponse(
				PfContext.actionSetPasswordUrl,mapParams,
				new HttpInferaceFactory.postCallBack() {

					@Override
					public void responseSuccess(String result) {
						try {
							JSONObject json = new JSONObject(result);
							// code 0 is success. Any other code sends the server's "msg" text to
							// be shown. A parse error, or a missing "code" or "msg" key, lands in
							// the catch and gets the generic failure toast.
							int code = json.getInt("code");
							// 成功
							if (code == 0) {
								
								Message msg = new Message();
								msg.what = CHANGEPWDSUCCESS;
								handler.sendMessage(msg);
							} else {
								// 失败，显示服务器返回的信息
								Message msg = new Message();
								msg.what = ORIGNERROR;
								msg.obj = json.getString("msg");
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = CHNAGEPWDERROR;// 解析错误
							handler.sendMessage(msg);
						}
					}

					@Override
					public void responseError(int code) {

						Message msg = new Message();
						msg.what = CHNAGEPWDERROR;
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

			case CHNAGEPWDERROR:// 失败
				DismissPro();
			    ToastUtils.showToast(ChangePwdActivity.this, getStringResouce(R.string.changepwdFaile), Toast.LENGTH_SHORT);
				break;

			case CHANGEPWDSUCCESS:// 成功
				DismissPro();
				ToastUtils.showToast(ChangePwdActivity.this, getStringResouce(R.string.changepwd_success), Toast.LENGTH_SHORT);
				// Login state is reset before the login screen opens: application.exist() runs
				// first, then the islogin preference is set to false.
				PfContext.application.exist();
				PfContext.application.saveBooleanPreference("islogin", false);//退出登录
				Intent intent= new Intent(ChangePwdActivity.this,LoginActivity.class);
				startActivity(intent);
				break;

			case ORIGNERROR://修改失败
				DismissPro();
			    ToastUtils.showToast(ChangePwdActivity.this, (String)msg.obj, Toast.LENGTH_SHORT);
			    break;
			}
		}
	}

	
	/**
	 * 
	 * @functon 检查各项输入
	 */
	private boolean checkInput(String oraginPwd, String newPwd,
			String newPwdAgain) {
		// Checks run in order: empty current password, new and confirm differing, then empty new
		// password. Example: current "a", new "", confirm "" passes the match check and is stopped
		// by the empty check, while new "b", confirm "c" stops at the match check.
		boolean result = false;
		//原密码输入不能为空
		if (oraginPwd.equals("")) {
			ToastUtils.showToast(this, getStringResouce(R.string.orginlength), Toast.LENGTH_SHORT);
		} else if (!newPwd.equals(newPwdAgain)) {
			//新密码两次输入不一致
			ToastUtils.showToast(this, getStringResouce(R.string.ensurenewlength), Toast.LENGTH_SHORT);
		} else if (newPwd.equals("")) {
			//新密码不能为空
			ToastUtils.showToast(this, getStringResouce(R.string.newpwdlength), Toast.LENGTH_SHORT);
		} else {
			result = true;
		}
		return result;
	}

	
	/**
	 * 
	 * @functon获取字符串
	 */
	private String getStringResouce(int strId) {
		return getResources().getString(strId);
	}

}
