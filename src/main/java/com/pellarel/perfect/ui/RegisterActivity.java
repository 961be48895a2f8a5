/*
 * Registration screen that signs up an email-style user name with a password typed twice and a
 * captcha. A captcha image is fetched on a worker thread as soon as the screen opens, and again
 * each time the image is tapped. When the name field loses focus, the name is checked with the
 * server; submitting posts the name, an MD5 of the password and the captcha. Worker threads and
 * network callbacks never touch views directly: they send message codes to RegisterHandler, which
 * runs on the UI looper, updates the tip row and dialogs, and closes the screen on success.
 */
package com.pellarel.perfect.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.freeip.R;
import com.pellarel.perfect.context.BaseActivity;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.net.HttpInferaceFactory;
import com.pellarel.perfect.utils.DialogUtil;
import com.pellarel.perfect.utils.HttpUtils;
import com.pellarel.perfect.utils.MD5Util;
import com.pellarel.perfect.utils.ShowDialog;
import com.pellarel.perfect.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements
		View.OnClickListener, android.view.View.OnFocusChangeListener {
	private EditText userName;
	private EditText pwdInput;
	private EditText pwdEnsure;
	private EditText checkString;
	private View checkImage;
	private Dialog pdialog;
	private TextView registerTip;
	private RegisterHandler handler;
	private Button registerAction;
	private ImageView registerBack;
	private LinearLayout registerTipRow;
	private Bitmap bitmap;
	/**
	 * Set to true only when the server's name check returns a nonzero code; while it is true the
	 * register button does nothing. It is cleared when the name field loses focus holding a valid
	 * address.
	 */
	private boolean userHasAdd = false;
	/**
	 * Message codes handled by RegisterHandler; a server rejection of the sign-up uses the literal
	 * 200 instead of a named constant.
	 */
	private static final int LOADIMAGESUCCESS = 0x615;
	public static final int DISCONNECT = 0x600;
	private final static int REGISTERSUCC = 2019;
	private final static int CHECKSUCCESS = 2020;
	private final static int CHECKFAILURE = 2021;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_register_layout);
		// Must run before getCaptcha, because the captcha thread posts to the handler created
		// here.
		initWedget();
		initToListener();
		getCaptcha();

	}

	/**
	 * 从网络上拉验证码信息
	 */
	private void getCaptcha() {
		final String getcapchaUrl = PfContext.actionGetCapthaUrl;
		final Map<String, String> params = new HashMap<String, String>();
		// The download blocks, so it runs off the UI thread and stores the image in the shared
		// bitmap field. If it returns null, no message is sent and the previous image stays on
		// screen.
		new Thread(new Runnable() {

			@Override
			public void run() {
				System.out.println("RegisterActivity:::::: getcapchaUrl =="+ getcapchaUrl);
				bitmap = HttpUtils.getNetWorkBitmap(getcapchaUrl, params);
				if (bitmap != null) {
					System.out.println("~~~image~~");
					Message m = new Message();
					m.what = LOADIMAGESUCCESS;
					handler.sendMessage(m);

				}

			}
		}).start();

	}

	private void initToListener() {
		registerBack.setOnClickListener(this);
		registerAction.setOnClickListener(this);
		userName.setOnFocusChangeListener(this);
		checkImage.setOnClickListener(this);
	}

	private void initWedget() {
		registerBack = (ImageView) findViewById(R.id.register_back);
		userName = (EditText) findViewById(R.id.registerName);
		pwdInput = (EditText) findViewById(R.id.registerPwd);
		pwdEnsure = (EditText) findViewById(R.id.registerPwdEnsure);
		checkString = (EditText) findViewById(R.id.checkString);
		checkImage = findViewById(R.id.checkImage);
		// Bound to the looper of the calling thread, which is the UI thread in onCreate, so
		// handleMessage may touch views.
		handler = new RegisterHandler(Looper.myLooper());
		registerAction = (Button) findViewById(R.id.registerAction);
		registerTip = (TextView) findViewById(R.id.registertip);
		registerTipRow = (LinearLayout) findViewById(R.id.registertip_row);
		pdialog = ShowDialog.getDialog(this, R.style.dialog,
				R.layout.dialog_layout);
		pdialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_back:

			this.finish();
			break;

		case R.id.checkImage:

			getCaptcha();
			break;
		case R.id.registerAction:

			final String user = userName.getText().toString().trim();
			if (!userHasAdd) {
				if (!user
						.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")) {
					registerTipRow.setVisibility(View.VISIBLE);
					registerTip.setText(getStringResouce(R.string.emailTypeError));
					return;
				}

				if (checkInput()) {
					// The captcha is checked only after the passwords pass; break leaves the
					// switch without showing the progress dialog.
					if (checkString.getText().toString().trim().equals("")) {
						ToastUtils.showToast(this,
								getStringResouce(R.string.checkStringNot),
								Toast.LENGTH_SHORT);
						break;
					} else {
						// Shown before the worker starts; every reply path of submitResgisterInfo
						// leads to a handler case that dismisses it.
						pdialog.show();
					}
					new Thread(new Runnable() {
						public void run() {
							// The captcha is sent untrimmed, while the name and password are
							// trimmed.
							submitResgisterInfo(checkString.getText()
									.toString(), userName.getText().toString()
									.trim(), pwdInput.getText().toString()
									.trim());
						};
					}).start();
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Called on a worker thread; it reduces each outcome to one message code. A code of 0 gives
	 * REGISTERSUCC; any other code gives 200 with the server's "msg"; bad JSON or a missing key
	 * gives SERVER_ERROR; a transport error gives CONNECTION_OUT_TIME, whatever errorCode is.
	 */
	private void submitResgisterInfo(final String captcha,
			final String username, final String password) {
		String registerUrl = PfContext.actionSignupAddUrl;

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_name", username);
		// Only the hash of the trimmed password leaves the device.
		params.put("password", MD5Util.getMD5Encoding(password));
		params.put("captcha", captcha);
		HttpInferaceFactory.getPostResponse(registerUrl, params,
				new HttpInferaceFactory.postCallBack() {
					@Override
					public void responseSuccess(String response) {
						try {
							JSONObject jobject = new JSONObject(response);
							int code = jobject.getInt("code");

							if (code == 0) {
								Message m = new Message();
								m.what = REGISTERSUCC;
								handler.sendMessage(m);

							} else {
								Message m = new Message();
								m.what = 200;
								m.obj = jobject.getString("msg");
								handler.sendMessage(m);
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
							Message m = new Message();
							m.what = PfContext.SERVER_ERROR;
							handler.sendMessage(m);
							return;
						}
					}

					@Override
					public void responseError(int errorCode) {

						Message m = new Message();
						m.what = PfContext.CONNECTION_OUT_TIME;
						handler.sendMessage(m);

					}
				});
	}

	/**
	 * Only a nonzero code produces a message, CHECKFAILURE. A code of 0, a parse error or a
	 * transport error sends nothing, so userHasAdd stays false and registration stays allowed.
	 */
	public void checkUsername(final String username) {
		String checkUrl = PfContext.actionCheckUsernameUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_name", username);
		HttpInferaceFactory.getPostResponse(checkUrl, params,
				new HttpInferaceFactory.postCallBack() {

					@Override
					public void responseSuccess(String response) {

						try {
							JSONObject jobject = new JSONObject(response);
							int code = jobject.getInt("code");
							if (code != 0) {
								Message m = new Message();
								m.what = CHECKFAILURE;
								m.obj = jobject.getString("msg");
								handler.sendMessage(m);
								return;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void responseError(int errorCode) {

					}
				});

	}

	/**
	 * Runs on the looper given at construction. Cases 200, REGISTERSUCC, CONNECTION_OUT_TIME and
	 * SERVER_ERROR end a submit, so they dismiss the progress dialog; the check and captcha cases
	 * leave it alone.
	 */
	class RegisterHandler extends Handler {
		@SuppressLint("HandlerLeak")
		private RegisterHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String tag = null;
			switch (msg.what) {

			case 200:
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				String result = (String) msg.obj;
				DialogUtil.showDialogWithPositivBnt(
						getStringResouce(R.string.registerFailed), result,
						getResources().getString(R.string.positive),
						RegisterActivity.this);

				break;
			case REGISTERSUCC:
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				ToastUtils.showToast(RegisterActivity.this,
						getStringResouce(R.string.registerSucces),
						Toast.LENGTH_SHORT);
				RegisterActivity.this.finish();
				break;
			case CHECKFAILURE:
				// The server's reason becomes the tip text, and registration stays blocked until
				// the name is edited and focus leaves the field.
				tag = (String) msg.obj;
				userHasAdd = true;
				registerTipRow.setVisibility(View.VISIBLE);
				registerTip.setText(tag);
				break;
			case DISCONNECT:
				ToastUtils.showToast(RegisterActivity.this,
						getStringResouce(R.string.arpha), Toast.LENGTH_SHORT);
				break;
			case LOADIMAGESUCCESS:

				// Reads the bitmap field written by the captcha worker before it sent this
				// message.
				Drawable drawable = new BitmapDrawable(bitmap);
				checkImage.setBackgroundDrawable(drawable);

				break;

			case PfContext.CONNECTION_OUT_TIME:
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
				}

				DialogUtil.showDialogWithPositivBnt(
						getResources().getString(R.string.tips),
						getResources().getString(R.string.connfailed),
						getResources().getString(R.string.positive),
						RegisterActivity.this);
				break;

			case PfContext.SERVER_ERROR:
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
				}

				DialogUtil.showDialogWithPositivBnt(
						getResources().getString(R.string.tips),
						getResources().getString(R.string.serverWrong),
						getResources().getString(R.string.positive),
						RegisterActivity.this);
				break;
			}

		}
	}

	/**
	 * Reports at most one failure, as a toast. A mismatch between the two trimmed entries is
	 * tested first; only matching entries are then checked for empty or over-long. For example,
	 * two identical 65-character passwords show lenthfailed, and two empty ones show pwdNotBeNull.
	 */
	private boolean checkInput() {
		boolean valid = true;
		String pwd = pwdInput.getText().toString().trim();
		String ensure = pwdEnsure.getText().toString().trim();
		if (!pwd.equals(ensure)) {

			valid = false;
			ToastUtils.showToast(RegisterActivity.this,
					getStringResouce(R.string.ensurePwdFailed),
					Toast.LENGTH_SHORT);
		} else {
			if (pwd.equals("") || pwd.length() > 64) {

				valid = false;

				if (pwd.length() > 64) {
					ToastUtils.showToast(RegisterActivity.this,
							getStringResouce(R.string.lenthfailed),
							Toast.LENGTH_SHORT);
				} else {
					ToastUtils.showToast(RegisterActivity.this,
							getStringResouce(R.string.pwdNotBeNull),
							Toast.LENGTH_SHORT);
				}

			}
		}
		return valid;
	}

	@Override
	public void onFocusChange(View view, boolean hasfous) {
		switch (view.getId()) {
		case R.id.registerName:
			if (!hasfous) {
				final String name = userName.getText().toString().trim();
				if (name.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")) {
					// Cleared before the new check, so an earlier failed name no longer blocks
					// registration.
					userHasAdd = false;
					new Thread(new Runnable() {
						public void run() {
							checkUsername(name);
						};
					}).start();

				} else {

					registerTipRow.setVisibility(View.VISIBLE);
					registerTip.setText(getStringResouce(R.string.emailTypeError));
				}
			} else {
				if (registerTipRow.isShown()) {
					registerTipRow.setVisibility(View.GONE);
				}

			}
			break;

		default:
			break;
		}

	}

	private String getStringResouce(int id) {

		return getResources().getString(id);
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

}
