/*
 * Lets a user ask for a password-reset mail by user name. On click, the trimmed name is posted
 * from a worker thread, and each reply becomes a Message handled by MyHandler on the main looper.
 * On success, the returned mail address and the name go to EmailCheckActivity, and the reset
 * session id is saved in the application's business data. A non-zero code shows the server's msg
 * text, and a parse or network failure shows a connection error. Each of these branches first
 * dismisses the progress dialog that the click showed.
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
import android.widget.Toast;

import com.pellarel.freeip.R;
import com.pellarel.perfect.context.BaseActivity;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.net.HttpInferaceFactory;
import com.pellarel.perfect.utils.ShowDialog;
import com.pellarel.perfect.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgotPwdActivity extends BaseActivity implements View.OnClickListener{
	private ImageView back;
	public static final int USERNOTEXIST=906;//用户不存在
	public static final int NOBINDEMAIL=907;
	private EditText email;
	private Button next;
	private MyHandler handler;
	private Dialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_forgot_layout_activity);
		initElement();
		intoListener();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The transition is set after super.onBackPressed(), which finishes the activity, so it
		// applies to this exit.
		overridePendingTransition(R.anim.scale_rotate, R.anim.alpha_action);
	}
	private void intoListener() {
		back.setOnClickListener(this);
		next.setOnClickListener(this);
	}
	private void initElement(){
		back=(ImageView)findViewById(R.id.forgot_back);
		email=(EditText)findViewById(R.id.forgotaddress);
		next=(Button)findViewById(R.id.nextAction);
		// initElement runs from onCreate on the main thread, so this handler uses the main looper.
		// Replies from the worker thread are then handled where views and the dialog may be
		// touched.
		handler=new MyHandler(Looper.myLooper());
		// One dialog is built here and reused for every request. Touches outside it do not close
		// it, so it stays up until a reply branch dismisses it.
		progressDialog = ShowDialog.getDialog(this, R.style.dialog,R.layout.dialog_layout);
		progressDialog.setCanceledOnTouchOutside(false);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgot_back:
			finish();
			break;
		case R.id.nextAction:
			// A blank or whitespace-only entry only shows the inputError toast, and no request is
			// sent.
			if (!email.getText().toString().trim().equals("")) {
				progressDialog.show();
				// The network call runs off the main thread. The field is read again and trimmed
				// inside run().
				new Thread(new Runnable() {
					@Override
					public void run() {
						sendEmail(email.getText().toString().trim());
					}
				}).start();

			} else {
				ToastUtils.showToast(this,
						getResources().getString(R.string.inputError),
						Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts user_name to the forgot-password mail URL. Whatever thread the callbacks run on, their
	 * results reach the UI only through handler messages.
	 */
	private void sendEmail(String userName){
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_name", userName);
		
		HttpInferaceFactory.getPostResponse(PfContext.actionSendForgetPwdMailUrl, param, new HttpInferaceFactory.postCallBack() {
			
			@Override
			public void responseSuccess(String response) {
				JSONObject jobject;
				try {
					jobject = new JSONObject(response);
					int code = jobject.getInt("code");
					// Code 0 needs data.email_addr and data.session_id. If either is missing, a
					// JSONException jumps to the catch below, and the user sees the connection
					// error instead.
					if (code == 0) {
						JSONObject jo = jobject.getJSONObject("data");

						Message m = new Message();
						m.what = PfContext.RESPONSE_RIGHT;
						m.obj = jo.getString("email_addr");
						m.getData().putString("changeUser", userName);
						// The session id is stored before the message is sent, so it is already
						// saved when EmailCheckActivity starts.
						PfContext.application.saveBusinessDate("resetSessionId", jo.getString("session_id"));
						handler.sendMessage(m);
					} else {
						// Any non-zero code is reported under NOBINDEMAIL with the server's msg as
						// the toast text. If msg is missing, the catch reports REQUEST_FAILED
						// instead.
						Message m = new Message();
						m.what = NOBINDEMAIL;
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
	
	/**
	 * The class is an inner (non-static) class, so it reaches the activity's dialog, resources and
	 * startActivity.
	 */
	class MyHandler extends Handler {
		private MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PfContext.RESPONSE_RIGHT:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// obj holds the email_addr string put in by the success branch.
				String emailAddress=msg.obj.toString();
				Intent i=new Intent(ForgotPwdActivity.this,EmailCheckActivity.class);
				i.putExtra("mailbox",emailAddress);
				// The user name is carried in the message: the one the mail and session id were issued for.
				i.putExtra("changeUser", msg.getData().getString("changeUser"));
				startActivity(i);
				// The activity finishes, so going back from EmailCheckActivity does not return to
				// this form.
				finish();
				break;
			case NOBINDEMAIL:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String m=(String)msg.obj;
				ToastUtils.showToast(ForgotPwdActivity.this, m,
								Toast.LENGTH_SHORT);
				break;
			case PfContext.REQUEST_FAILED:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ToastUtils.showToast(ForgotPwdActivity.this, getResources()
						.getString(R.string.connfailed),
						Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}

	}
	
}
