/*
 * Runs the login screen: it fills the name and password from saved preferences and validates the
 * input. It then sends the name and an MD5 hash of the password to the login URL on a worker
 * thread, and routes the outcome through MyHandler back onto the UI thread. A popup under the name
 * field lists earlier login names that start with what is typed; the list is kept in the "p2pUser"
 * preferences as one comma-separated string. AllLocaleHistories holds every stored name, and
 * localeHistories holds the filtered subset shown by the popup adapter.
 */
package com.pellarel.perfect.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.freeip.R;
import com.pellarel.perfect.adapter.DelLoginHistoryAdapter;
import com.pellarel.perfect.context.BaseActivity;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.net.HttpInferaceFactory;
import com.pellarel.perfect.utils.DebugUtil;
import com.pellarel.perfect.utils.DialogUtil;
import com.pellarel.perfect.utils.LogUtil;
import com.pellarel.perfect.utils.MD5Util;
import com.pellarel.perfect.utils.ShowDialog;
import com.pellarel.perfect.utils.ToastUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录界面 包括注册和找回密码入口
 */
@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		DelLoginHistoryAdapter.DelHistoryListener {
	private EditText userName;
	private EditText passWord;
	private Button loginAction;

	private CheckBox savePwd;
	private CheckBox loginSelf;
	private MyHandler handler;
	private Dialog pdialog;
	private TextView register; // 注册
	private TextView forget; // 忘记密码

	/**
	 * Message codes posted to MyHandler by the login callback; MyHandler also accepts
	 * PfContext.SERVER_ERROR through the failure branch.
	 */
	private static final int CONNECTFAILURE = 1555;
	private static final int LOGINSUCC = 1556;
	private static final int ACCOUNTERROT = 1557;

	private PopupWindow localeHistoryPopupWindow;
	/**
	 * Subset of AllLocaleHistories that the popup adapter displays; inputFilter, delHistory and
	 * clickItem mutate it in place and then notify the adapter.
	 */
	private List<String> localeHistories = new ArrayList<String>();
	private List<String> AllLocaleHistories = new ArrayList<String>();
	private DelLoginHistoryAdapter adapter;
	/**
	 * Set only while the name field has focus, so the popup is shown only for text typed into that
	 * field, not for text set while it is unfocused.
	 */
	private boolean isFilter = false;
	private int height = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		setContentView(R.layout.login_activity_layout);
		initElement();
		initToListener();

		// The string "DEFAULT" is treated as "nothing saved", as is null, so neither prefills the
		// fields.
		String user = PfContext.application.getPreference("userName");
		String pwd = PfContext.application.getPreference("passWord");
		if (null != user && !user.equals("DEFAULT")) {
			userName.setText(user);
			userName.setSelection(user.length());
		}
		if (null != pwd && !pwd.equals("DEFAULT")) {
			passWord.setText(pwd);
		}
	}

	/**
	 * Builds the history popup with the given width so it lines up under the name field, and
	 * creates the adapter over localeHistories with this activity as its click and delete
	 * listener.
	 */
	private void getLocaleHistoryMenu(int width) {
		localeHistoryPopupWindow = new PopupWindow(width, LayoutParams.WRAP_CONTENT);

		// 通过View的inflart获得下拉的视图
		View v = View.inflate(this, R.layout.locale_history_layout, null);
		localeHistoryPopupWindow.setContentView(v);
		localeHistoryPopupWindow.setOutsideTouchable(false);
		localeHistoryPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		localeHistoryPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		ListView localeListView = (ListView) v.findViewById(R.id.locale_record);
		adapter = new DelLoginHistoryAdapter(this, localeHistories, this);
		localeListView.setAdapter(adapter);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	/**
	 * Returns the versionName of this package from the PackageManager; the lookup exception is
	 * only printed.
	 */
	protected String getAppCode() {
		PackageManager man = getPackageManager();
		PackageInfo info = null;
		try {
			info = man.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info.versionName;
	}

	/**
	 * Asks ActivityManager for at most one running task and returns the class name of its top
	 * activity, or null when the task list is null.
	 */
	private String getTopActivity(Activity context) {
		String packageName = null;
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> runningTaskInfos = mActivityManager.getRunningTasks(1);
		if (runningTaskInfos != null) {
			ComponentName f = runningTaskInfos.get(0).topActivity;
			packageName = f.getClassName().toString();
		}
		return packageName;
	}

	@SuppressLint("NewApi")
	public String GetInetAddress(String host) {
		String IPAddress = "";
		try {
			InetAddress address = InetAddress.getByName(host);
			IPAddress = address.getHostAddress();
			return IPAddress;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return host;
	}

	private void initToListener() {
		loginAction.setOnClickListener(this);
		savePwd.setOnCheckedChangeListener(this);
		loginSelf.setOnCheckedChangeListener(this);
		register.setOnClickListener(this);
		forget.setOnClickListener(this);
	}

	/**
	 * Prepends the field's text to the comma-separated history unless text plus comma already
	 * appears in it. For example, "cat" with a stored "bob,amy," gives "cat,bob,amy,". The new
	 * string is written under the "history" key.
	 */
	private void saveHistory(String field, EditText autoCompleteTextView) {
		String text = autoCompleteTextView.getText().toString();
		SharedPreferences sp = getSharedPreferences("p2pUser", Context.MODE_PRIVATE);
		// If nothing is stored yet, the string "nothing" is the starting value, so the first save
		// produces "name,nothing".
		String longhistory = sp.getString(field, "nothing");
		if (!longhistory.contains(text + ",")) {
			StringBuilder sb = new StringBuilder(longhistory);
			sb.insert(0, text + ",");
			sp.edit().putString("history", sb.toString()).commit();
		}
	}

	@Override
	public void delHistory(int history) {
		if (history >= localeHistories.size()) {
			return;
		}
		SharedPreferences sp = getSharedPreferences("p2pUser", Context.MODE_PRIVATE);
		String historyItem = localeHistories.get(history);
		if (!TextUtils.isEmpty(historyItem)) {
			AllLocaleHistories.remove(historyItem);
			localeHistories.remove(history);
	
			String name= PfContext.application.getPreference("userName");
			// If the deleted name is the one whose credentials are saved, both saved values are
			// blanked so they are not prefilled again.
			if(historyItem.equals(name)){
				PfContext.application.savePreference("userName", "");
				PfContext.application.savePreference("passWord", "");
			}
			
			StringBuilder build = new StringBuilder();
			for (String s : AllLocaleHistories) {
				build.append(s+",");
				
			}
			LogUtil.debugLog("loginactivity##delusername locale = %s", build.toString());
			sp.edit().putString("history", build.toString()).commit();
			// Closing the now-empty popup also re-enables the password field, which was disabled
			// while the popup was shown.
			if (localeHistories.size() == 0 && localeHistoryPopupWindow != null) {
				localeHistoryPopupWindow.dismiss();
				passWord.setEnabled(true);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Gives an auto-complete field at most the first 50 stored history names, newest first;
	 * String.split drops the trailing empty piece after the last comma.
	 */
	private void initAutoComplete(String field, AutoCompleteTextView autoCompleteTextView) {
		SharedPreferences sp = getSharedPreferences("p2pUser", Context.MODE_PRIVATE);
		String longhistory = sp.getString("history", "nothing");
		String[] histories = longhistory.split(",");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, histories);
		if (histories.length > 50) {
			String[] newHistories = new String[50];
			System.arraycopy(histories, 0, newHistories, 0, 50);
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, newHistories);
		}
		autoCompleteTextView.setAdapter(adapter);
		autoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				AutoCompleteTextView view = (AutoCompleteTextView) v;
			}
		});
	}

	@Override
	public void clickItem(int position) {
		if (position < localeHistories.size()) {
			String historyItem = localeHistories.get(position);
			userName.setText(historyItem);
			userName.setSelection(historyItem.length());
	
			String name= PfContext.application.getPreference("userName");
			if(historyItem.equals(name)){
				String pa= PfContext.application.getPreference("passWord");
				if(!TextUtils.isEmpty(pa)){
					passWord.setText(pa);
				}	
			}
		}
		localeHistoryPopupWindow.dismiss();
		passWord.setEnabled(true);
	}

	private void initElement() {
		userName = (EditText) findViewById(R.id.userName);
		// Deferred with post so the field has been laid out; its measured width then sizes the
		// popup. Until this runs the popup is null, which is why later code checks for null.
		userName.post(new Runnable() {
			@Override
			public void run() {
				height = userName.getMeasuredHeight();
				LogUtil.debugLog("loginactivity##username height = %d", height);
				getLocaleHistoryMenu(userName.getMeasuredWidth());
			}
		});

		passWord = (EditText) findViewById(R.id.passWord);
		loginAction = (Button) findViewById(R.id.loginAction);
		// Bound to the looper of the thread running onCreate, the main thread, so messages sent
		// from the network callback are handled where views and dialogs may be touched.
		handler = new MyHandler(Looper.myLooper());

		savePwd = (CheckBox) findViewById(R.id.saveUser);
		loginSelf = (CheckBox) findViewById(R.id.loginself);

		register = (TextView) findViewById(R.id.register);
		forget = (TextView) findViewById(R.id.forgmentPwd);
		SharedPreferences sp = getSharedPreferences("p2pUser", Context.MODE_PRIVATE);
		// Loaded once at creation; the popup filters this list, and delHistory keeps it in step
		// with the stored string.
		String longhistory = sp.getString("history", "nothing");
		LogUtil.debugLog("loginactivity##delusername start locale = %s", longhistory);
		String[] histories = longhistory.split(",");
		for (String s : histories) {
			AllLocaleHistories.add(s);
		}

		userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				isFilter = hasFocus;
			}
		});
		userName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				LogUtil.debugLog("loginactivity##watch onTextChanged str = %s", s.toString());
				// Clears the password whenever the edit's start differs from the replaced length.
				// For example, appending one letter to "ab" gives start 2 and before 0, so the
				// password is cleared.
				if (start != before) {
					passWord.setText("");
				}
				// An emptied field hides the popup and re-enables the password field; otherwise
				// the filter runs only while the field is focused.
				if (TextUtils.isEmpty(s)) {
					if (localeHistoryPopupWindow != null) {
						localeHistoryPopupWindow.dismiss();
						passWord.setEnabled(true);
					}
				} else if (isFilter) {
					inputFilter(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				LogUtil.debugLog("loginactivity##watch beforeTextChanged str = %s", s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
				LogUtil.debugLog("loginactivity##watch afterTextChanged str = %s", s.toString());
			}
		});
	}

	/**
	 * Refills localeHistories with stored names starting with prefix, in stored order, and shows
	 * or hides the popup to match. Scanning stops at the first name exactly equal to prefix, so
	 * only earlier matches are listed; an exact match stored first shows nothing.
	 */
	private void inputFilter(String prefix) {
		localeHistories.clear();
		for (String s : AllLocaleHistories) {
			if (s.equals(prefix)) {
				break;
			} else if (s.startsWith(prefix)) {
				localeHistories.add(s);
			}
		}
		if (localeHistories.size() == 0) {
			if (localeHistoryPopupWindow != null) {
				localeHistoryPopupWindow.dismiss();
				passWord.setEnabled(true);
			}
		} else {
			// The popup is shown only if it exists and is hidden, which avoids re-anchoring it on
			// every keystroke. The password field stays disabled while it covers the field.
			if (localeHistoryPopupWindow != null && !localeHistoryPopupWindow.isShowing()) {
				localeHistoryPopupWindow.showAsDropDown(userName);
				passWord.setEnabled(false);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.loginAction:
			final String loginName = userName.getText().toString().trim();
			final String loginPwd = passWord.getText().toString().trim();
			// Validates on the UI thread first so the progress dialog only appears for non-empty
			// input; the request itself runs on a new thread.
			if (beforLogin(loginName, loginPwd)) {
				pdialog = ShowDialog.getDialog(this, R.style.dialog, R.layout.dialog_layout);
				pdialog.setCanceledOnTouchOutside(false);
				pdialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						loginAction(loginName, loginPwd);
					}
				}).start();
			}
			break;
		case R.id.forgmentPwd:
			Intent i = new Intent(this, ForgotPwdActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the worker thread: it records the name in history and posts name plus MD5 of the
	 * password. Each callback outcome is turned into a handler message: code 0 gives LOGINSUCC,
	 * other codes give ACCOUNTERROT with the server's msg, and parse errors or transport errors
	 * give CONNECTFAILURE.
	 */
	private void loginAction(String name, String pwd) {
		if (beforLogin(name, pwd)) {
			saveHistory("history", userName);
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_name", name);
			params.put("password", MD5Util.getMD5Encoding(pwd));
			HttpInferaceFactory.getPostResponse(PfContext.actionLoginUrl, params,
					new HttpInferaceFactory.postCallBack() {

				@Override
				public void responseSuccess(String response) {
					System.out.println("response is ::" + response);
					JSONObject object = null;
					try {
						object = new JSONObject(response);
						int code = object.getInt("code");
						if (code == 0) {
							Message m = new Message();
							m.what = LOGINSUCC;
							handler.sendMessage(m);

						} else {
							Message m = new Message();
							m.what = ACCOUNTERROT;
							m.obj = object.getString("msg");
							handler.sendMessage(m);
						}

					} catch (Exception e) {
						e.printStackTrace();
						Message m = new Message();
						m.what = CONNECTFAILURE;
						handler.sendMessage(m);
					}
				}

				@Override
				public void responseError(int errorCode) {
					Message m = new Message();
					m.what = CONNECTFAILURE;
					handler.sendMessage(m);
				}
			});
		}
	}

	/**
	 * Returns false and shows an input hint dialog when either value is empty; callers pass
	 * trimmed text, so all-blank input also fails.
	 */
	private boolean beforLogin(String user, String pwd) {
		if (user.equals("") || pwd.equals("")) {
			DialogUtil.showDialogWithPositivBnt(getStringResouce(R.string.logintip),
					getStringResouce(R.string.inputtype), getStringResouce(R.string.positive), this);
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		DebugUtil.d("--onPause()--", "--onPause()--");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		DebugUtil.d("--onStop()--", "--onStop()--");
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CONNECTFAILURE:
			case PfContext.SERVER_ERROR:
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				DialogUtil.showDialogWithPositivBnt(getStringResouce(R.string.loginFailed),
						getStringResouce(R.string.server_error), getStringResouce(R.string.positive), LoginActivity.this);
				break;
			case ACCOUNTERROT:
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				DialogUtil.showDialogWithPositivBnt(getStringResouce(R.string.loginFailed), (String) msg.obj,
						getStringResouce(R.string.positive), LoginActivity.this);
				break;
			case LOGINSUCC:
				// Credentials are re-read from the fields at this point, trimmed, and stored so
				// the next onCreate and clickItem can prefill them.
				PfContext.application.savePreference("userName", userName.getText().toString()
						.trim());
				PfContext.application.savePreference("passWord", passWord.getText()
						.toString().trim());

				if ( LoginActivity.this.pdialog != null && pdialog .isShowing()) {
				 pdialog .dismiss();
				 }
				 // Marks the user as logged in and sets the flags that MainActivity can read, then
				 // opens it with fromLoginActivity set and finishes this screen so back does not
				 // return here.
				 PfContext.application.saveBooleanPreference("islogin", true);
				 PfContext.application.saveBusinessDate("refresh", true);
				 PfContext.application.saveBusinessDate("fromLogin", true);
				 ToastUtils.showToast(LoginActivity.this, getResources()
				 .getString(R.string.loginsuccess), Toast.LENGTH_SHORT);
				 Intent i = new Intent(LoginActivity.this,
				 MainActivity.class);
				 i.putExtra("fromLoginActivity", true);
				 startActivity(i);
				
				 LoginActivity.this.finish();
				 break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private String getStringResouce(int id) {
		return getResources().getString(id);
	}
}
