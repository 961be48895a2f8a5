/*
 * Second step of a password reset. It shows the mailbox, allows a resend of the reset mail after a
 * 60-second countdown, and submits a new password together with a captcha. A Timer thread lowers
 * mCount once a second and posts messages to MyHandler, which updates the resend label on the main
 * looper. Network calls run on new threads, and their callbacks also post message codes to the
 * handler, which closes the progress dialog and shows a toast. A successful resend restarts the
 * countdown; a successful reset closes the activity.
 */
package com.pellarel.perfect.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.freeip.R;
import com.pellarel.perfect.context.BaseActivity;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.net.HttpInferaceFactory;
import com.pellarel.perfect.utils.MD5Util;
import com.pellarel.perfect.utils.ShowDialog;
import com.pellarel.perfect.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class EmailCheckActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView back;
	private TextView email;
	private TextView sentAgin;
	private MyHandler handler;
	private EditText pwd;
	private EditText pwdAgin;
	private EditText captchaEdt;
	private Dialog dialog;
	private Button change;
	private String mailBox;
	private String changeUser;
	/**
	 * Seconds left before resending is allowed; RESENT sets it back to 60.
	 */
	private int mCount = 60;
	/**
	 * Gate for the timer task. When false, the task stops counting but the Timer keeps running, so
	 * setting it to true resumes the countdown.
	 */
	private boolean timer = true;
	private Timer mTimer;
	/**
	 * Message what codes that MyHandler switches on, alongside 0 and 1 for the countdown and the
	 * PfContext request codes.
	 */
	private static final int SESSIONOUT = 0xb5;//会话超时 
	private static final int RESENT = 0x2ea;//重新发送
	private static final int CAPACHERROR = 0xb8;//验证码错误
	private static final int SENTEMAILERROR = 0x46b ;//发送邮件失败
	private static final int RESENTSUCCESS  = 0x46c ;//重发邮件成功
		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_emai_check_layout);
		initWedget();
		initToListener();
		Intent i=getIntent();
		mailBox=i.getStringExtra("mailbox");
		changeUser=i.getStringExtra("changeUser");
		email.setText(mailBox);//邮箱
		sentAgin.setEnabled(false);//Time
		mTimer=new Timer();
		sentAgin.setText(mCount+" "+getResources().getString(R.string.sentagin));
		// The first tick comes after one second. From 60, ticks post code 0 to show 59 down to 1;
		// the sixtieth tick reaches 0, clears timer and posts code 1.
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if(timer){
					mCount--;
					if(mCount != 0){
						Message m = handler.obtainMessage();
						m.what = 0;
						handler.sendMessage(m);
					}else{
						timer =  false;
						Message m = new Message();
						m.what = 1;
						handler.sendMessage(m);
					}
				}
			}
		}, 1000, 1000);
	}
	/**
	 * 第一步：初始化控件
	 */
	private void initWedget()
	{
		back=(ImageView) findViewById(R.id.email_back);
		email=(TextView) findViewById(R.id.emailText);
		sentAgin=(TextView) findViewById(R.id.sentAgin);
		// Bound to the looper of the thread running onCreate, the main thread, so messages from
		// the timer and network threads update views safely. It is created before the Timer is
		// scheduled.
		handler=new MyHandler(Looper.myLooper());
		pwd=(EditText) findViewById(R.id.changePwd);
		pwdAgin=(EditText)findViewById(R.id.changePwdEnsure);
		captchaEdt=(EditText) findViewById(R.id.changeVerifyCode);
		dialog=ShowDialog.getDialog(this, R.style.dialog, R.layout.dialog_layout);
		dialog.setCanceledOnTouchOutside(false);//设置触屏不能取消
		change = (Button) findViewById(R.id.change);
	}
	/**
	 * 第二步，初始化点击事件监听
	 */
	private void initToListener()
	{
		back.setOnClickListener(this);
		sentAgin.setOnClickListener(this);
		change.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.email_back:
			//返回
			finish();
			super.onBackPressed();
			break;
		case R.id.sentAgin:
			// The dialog stays up until the handler receives a result code from sendEmail.
			dialog.show();
			//获取用户信息，重新发送
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					sendEmail(changeUser);
				}
			}).start();
			break;
		case R.id.change:
			String password=pwd.getText().toString().trim();
			String passwordAgin=pwdAgin.getText().toString().trim();
			String captcha=captchaEdt.getText().toString().trim();
			// checkInput shows its own toast when it returns false.
			if(checkInput(password,passwordAgin,captcha))
			{
				//符合规则，可以重置密码
				dialog.show();
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// After checkInput, passwordAgin equals password, so sending either gives
						// the same value.
						changePwdAction(changeUser, passwordAgin, captcha);
					}
				}).start();
			}
			
			break;
		default:
			break;
		}
	}
	//发送邮件
	private void sendEmail(String userName)
	{
		// Posts user_name. Code 0 sends RESENTSUCCESS with email_addr in obj; any other code sends
		// SENTEMAILERROR with the server's msg, which is shown as a toast. Parse exceptions and
		// transport errors send REQUEST_FAILED.
		Map<String, String> param =new HashMap<String, String>();
		param.put("user_name", userName);
		HttpInferaceFactory.getPostResponse(PfContext.actionSendForgetPwdMailUrl, param, new HttpInferaceFactory.postCallBack() {
			
			@Override
			public void responseSuccess(String response) {
				try {
					//返回 {"code":0,"data":{"email_addr":...}}
					JSONObject jobject = new JSONObject(response);
					int code = jobject.getInt("code");
					if(code == 0){
						JSONObject jo = jobject.getJSONObject("data");
						Message m = new Message();
						m.what = RESENTSUCCESS;
						m.obj = jo.getString("email_addr");
						handler.sendMessage(m);
					}
					else{
						//返回错误码错误
						Message m = new Message();
						m.what = SENTEMAILERROR;
						m.obj = jobject.getString("msg");
						handler.sendMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message m = new Message();
					m.what = PfContext.REQUEST_FAILED;
					handler.sendMessage(m);
				}
			}
			
			@Override
			public void responseError(int errorCode) {
				Message m = new Message();
				m.what = PfContext.REQUEST_FAILED;
				handler.sendMessage(m);
			}
		});
	}
	//重置密码的网络请求
	private void changePwdAction(String userName,String password,String captcha)
	{
		// Reads the reset session id from application business data under "resetSessionId"; the
		// password is sent as its MD5 encoding.
		String resetSession = (String) PfContext.application.getBusinessDate("resetSessionId");
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_name", userName);
		params.put("password", MD5Util.getMD5Encoding(password));
		params.put("code", captcha);
		params.put("session_id", resetSession);
		HttpInferaceFactory.getPostResponse(PfContext.actionresetPwdUrl, params, new HttpInferaceFactory.postCallBack() {
			
			@Override
			public void responseSuccess(String response) {
				try {
					//返回 {"code":0}
					JSONObject jobject = new JSONObject(response);
					int code = jobject.getInt("code");
					if(code==0)
					{
						//正确
						Message m=new Message();
						m.what=PfContext.RESPONSE_RIGHT;
						handler.sendMessage(m);
					}
					else
					{
						//错误码
						Message m=new Message();
						// Any nonzero code is reported as CAPACHERROR and shows the generic
						// captcha toast.
						m.what=CAPACHERROR;
						// 184:验证码错误
						m.obj = jobject.getString("msg");
						handler.sendMessage(m);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					Message m = new Message();
					m.what = PfContext.REQUEST_FAILED;
					handler.sendMessage(m);
				}
			}
			
			@Override
			public void responseError(int errorCode) {
				Message m = new Message();
				m.what = PfContext.REQUEST_FAILED;
				handler.sendMessage(m);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling the Timer stops its thread, so no messages are posted after destroy.
		mTimer.cancel();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	/**
	 * Runs every UI update on the looper it was given. Each result case first closes the dialog if
	 * it is showing.
	 */
	class MyHandler extends Handler {
		/**
		 * 构造器
		 * @param looper
		 */
		private MyHandler( Looper looper )
		{
			super(looper);
		}
		@Override
		public void handleMessage( Message msg )
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0:
				sentAgin.setText(mCount + " " + getResources().getString(R.string.sentagin));
				break;
			case 1:
				sentAgin.setEnabled(true);
				sentAgin.setBackgroundResource(R.drawable.btn_bg_sec);
				sentAgin.setText(getResources().getString(R.string.resent));
				break;
			case PfContext.REQUEST_FAILED:
				if (dialog != null && dialog.isShowing()) 
				{
					dialog.dismiss();
				}
				ToastUtils.showToast(EmailCheckActivity.this,
						getResources().getString(R.string.connfailed), 
						Toast.LENGTH_SHORT);
				break;
			case SESSIONOUT:
				if (dialog != null && dialog.isShowing()) 
				{
					dialog.dismiss();
				}
				ToastUtils.showToast(EmailCheckActivity.this,
						getResources().getString(R.string.outtime), 
						Toast.LENGTH_SHORT);
				break;
			case PfContext.RESPONSE_RIGHT:
				if (dialog != null && dialog.isShowing()) 
				{
					dialog.dismiss();
				}
				ToastUtils.showToast(EmailCheckActivity.this,
						getResources().getString(R.string.changesucc), 
						Toast.LENGTH_SHORT);
				EmailCheckActivity.this.finish();
				break;
			case CAPACHERROR:
				if (dialog != null && dialog.isShowing()) 
				{
					dialog.dismiss();
				}
				ToastUtils.showToast(EmailCheckActivity.this,
						getResources().getString(R.string.checkStringFailed), 
						Toast.LENGTH_SHORT);
				break;
			case RESENT:
				//需要重新发送邮件
				if (dialog != null && dialog.isShowing()) 
				{
					dialog.dismiss();
				}
				sentAgin.setEnabled(false);
				sentAgin.setBackgroundResource(R.drawable.btn_bg);
				// Reopens the countdown gate; the next tick lowers mCount from 60 to 59 and
				// replaces the resend text.
				timer=true;
				mCount = 60;
				break;
			case RESENTSUCCESS:
				if (dialog != null && dialog.isShowing()) 
				{
					dialog.dismiss();
				}
				ToastUtils.showToast(EmailCheckActivity.this,
						getResources().getString(R.string.hassend), 
						Toast.LENGTH_SHORT);
				// Resend success chains to RESENT through the message queue to restart the
				// countdown.
				handler.sendEmptyMessage(RESENT);
				break;
			case SENTEMAILERROR:
				if (dialog != null && dialog.isShowing()) 
				{
					dialog.dismiss();
				}
				//错误，重新发送
				String message1=(String) msg.obj;
				ToastUtils.showToast(EmailCheckActivity.this,
						message1, 
						Toast.LENGTH_SHORT);
				break;
			}
		}
	}
	/**
	 * Inputs arrive trimmed, and the checks run in order. Both empty gives pwdNotBeNull; a
	 * mismatch, including only one field empty, gives ensurePwdFailed; an empty captcha gives
	 * checkStringNot. Only when all checks pass does it return true.
	 */
	public boolean checkInput(String password,String passwordAgin,String captcha)
	{
		boolean flag=false;
		if(password.equals("")&&passwordAgin.equals(""))
		{
			ToastUtils.showToast(EmailCheckActivity.this,
					getResources().getString(R.string.pwdNotBeNull), 
					Toast.LENGTH_SHORT);	
		}else if(!password.equals(passwordAgin))
		{
			ToastUtils.showToast(EmailCheckActivity.this,
					getResources().getString(R.string.ensurePwdFailed), 
					Toast.LENGTH_SHORT);	
		}else if(captcha.equals(""))
		{
			ToastUtils.showToast(EmailCheckActivity.this,
					getResources().getString(R.string.checkStringNot), 
					Toast.LENGTH_SHORT);	
		}else
		{
			flag=true;
		}
		return flag;
	}
}
