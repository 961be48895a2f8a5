/*
 * Runs the app's menu fragment: it inflates the menu rows, highlights the chosen row and swaps the
 * host MainActivity's main content fragment. It records the choice in the activity's currSel
 * field, so a second tap on the current row only toggles the menu. It also shows the user's name
 * and avatar, taken from a UserInfo cached under PfContext business data key userInfo, or, when
 * none is cached, fetched on background threads, re-authenticating first with stored credentials
 * unless the user has just logged in. Network results are not applied to views where they arrive;
 * they are posted as codes to MyHandler, which dismisses the progress dialog, shows toasts,
 * displays the profile or redirects to LoginActivity. findViews must run before any profile load,
 * because it creates that handler and dialog.
 */
package com.pellarel.perfect.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.UserInfo;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.net.HttpInferaceFactory;
import com.pellarel.perfect.ui.LoginActivity;
import com.pellarel.perfect.ui.MainActivity;
import com.pellarel.perfect.ui.UserManagerActivity;
import com.pellarel.perfect.utils.ImageLoaderUtil;
import com.pellarel.perfect.utils.MD5Util;
import com.pellarel.perfect.utils.ShowDialog;
import com.pellarel.perfect.utils.ToastUtils;
import com.pellarel.perfect.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Requires a MainActivity host: onAttach casts to it, and the click paths read and write that
 * activity's currSel, isVrDemo and isRegister fields directly.
 */
public class LeftFragment extends BaseFragment implements
		android.view.View.OnClickListener {

	private LinearLayout playBackLin;
	private LinearLayout managerLin;
	private LinearLayout directLin;
	private LinearLayout snLin;
	private LinearLayout imageLin;
	private ImageView imageIcon;
	private LinearLayout leftDemo;
	private LinearLayout leftVRLin;

	/**
	 * Set in onAttach; a host that is not a MainActivity throws ClassCastException there.
	 */
	private MainActivity mContext;
	/**
	 * Holds the UserInfo that LoadUserInfo last read from business data; the GETINFOSUCCESS path
	 * displays the copy carried in the message instead.
	 */
	private UserInfo info;
	private LinearLayout preViewLin;

	/**
	 * Progress dialog shown while a profile load runs; every MyHandler case except REFRESSHSUCC
	 * and CLEARPLAYER dismisses it, so on the re-authentication path it stays open until the
	 * profile request also finishes.
	 */
	private Dialog prodialog;
	/**
	 * Created in findViews on the looper of the thread calling it, so messages posted from network
	 * threads are handled there.
	 */
	private MyHandler handler;
	private TextView userAccount;

	/**
	 * Private message codes for MyHandler; since its switch also has case labels for
	 * PfContext.SERVER_ERROR and CONNECTION_OUT_TIME, none of these may equal those values or the
	 * switch will not compile.
	 */
	private static final int REFRESSHSUCC = 2035;
	private static final int REFRESHFAILURE = 2036;
	private static final int GETINFOERROR = 2037;
	private static final int CLEARPLAYER = 2038;
	private static final String PLAYER_LIST_KEY = "playerlistsavekey";
	private static final int GETINFOFALIURE = 7754;
	private static final int GETINFOSUCCESS = 7755;
	private TextView localVersion;

	/**
	 * Set by onCreateView and cleared by the next onResume, so the resume right after view
	 * creation does not load the profile a second time.
	 */
	private boolean iscreateView = false;

	private LinearLayout logoutLin;
	private LinearLayout leftUserLin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		System.out.println("left create..............................");
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		// Cast before super.onAttach so mContext is ready for any later lifecycle call.
		mContext = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_menu, null);
		System.out.println("left oncreate view ....................");
		// Must precede setLeftSelect and LoadUserInfo, which use the rows, handler and dialog it
		// creates.
		findViews(view);

		// The menu opens with the preview row (index 0) highlighted.
		setLeftSelect(0);
		iscreateView = true;
		// The islogin preference picks between loading the profile and showing the signed-out
		// placeholder text and default icon.
		if (PfContext.application.getBooleanPreference("islogin")) {
			LoadUserInfo();
		} else {
			userAccount.setText(getStringResouce(R.string.no_login));
			imageIcon.setImageResource(R.drawable.icon_user_default);
		}

		return view;
	}

	/**
	 * 获取应用程序版本名称信息
	 * 
	 * @return 当前应用的版本名称
	 */
	public String getVersion() {

		// Stays empty if the package lookup throws, so the version label ends up blank instead of
		// the menu failing.
		String versionName = "";
		try {
			PackageManager packageManager = mContext.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					mContext.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	public void onResume() {

		// Example: the first resume after onCreateView sees iscreateView true and only clears it;
		// a later resume reloads the profile only when business data refresh is Boolean true and
		// islogin is set. It then resets refresh to false, logged in or not, so one request causes
		// at most one reload.
		if (!iscreateView) {
			// The null check comes first because casting a missing value to Boolean and unboxing
			// it would throw NullPointerException.
			if ((PfContext.application.getBusinessDate("refresh") != null)
					&& ((Boolean) PfContext.application
							.getBusinessDate("refresh"))) {
				System.out
						.println("1111111111111111111111111111left onResume........................");
				if (PfContext.application.getBooleanPreference("islogin"))
					LoadUserInfo();

				PfContext.application.saveBusinessDate("refresh", false);

			}
		} else
			iscreateView = false;

		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		System.out.println("onViewCreate.............");
		super.onViewCreated(view, savedInstanceState);
	}

	// 获取显示图片的参数
	public DisplayImageOptions getDefDsiImgOpt() {
		// Loading, empty-URI and failed loads all fall back to the default user icon. RGB_565 uses
		// two bytes per pixel instead of four, and IN_SAMPLE_INT downsamples by a whole-number
		// factor, which keeps the cached avatar small in memory and on disc.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_user_default)
				.showImageForEmptyUri(R.drawable.icon_user_default)
				.showImageOnFail(R.drawable.icon_user_default)
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisc(true).build(); // 构建完成

		return options;
	}

	private String getStringResouce(int id) {
		return mContext.getResources().getString(id);
	}

	/**
	 * Prefers the nickname and falls back to the email when the nickname is null, empty or the
	 * literal text null, which is what org.json's getString returns for a JSON null value.
	 */
	public void setUserIncon(UserInfo info) {
		if (info.getSubName() != null && !info.getSubName().equals("")
				&& !info.getSubName().equals("null"))
			userAccount.setText(info.getSubName());
		else
			userAccount.setText(info.getEmail());

		System.out.println("userIcon:::::::" + info.getUserIconPath());
		// The image loader fetches the avatar asynchronously; until it arrives, or if the path is
		// empty or fails, the options show the default icon.
		ImageLoaderUtil.getImageLoader().displayImage(info.getUserIconPath(),
				imageIcon, getDefDsiImgOpt());
	}

	/**
	 * With a cached profile, it only redraws. Otherwise it shows the dialog and picks a background
	 * path. When fromLogin is true, it fetches the profile directly. When fromLogin is false or
	 * absent, it first re-authenticates via getRefresSession, whose success then triggers the
	 * profile fetch.
	 */
	private void LoadUserInfo() {
		info = (UserInfo) PfContext.application.getBusinessDate("userInfo");

		if (info == null) {
			prodialog.show();
			// An absent fromLogin flag is treated like false: the session is renewed before the
			// profile is fetched.
			if (PfContext.application.getBusinessDate("fromLogin") == null) {
				System.out
						.println("11111111111122222222222222222222222222login--------------");
				new Thread(new Runnable() {
					@Override
					public void run() {
						getRefresSession();
					}
				}).start();
			} else {
				boolean isLogin = (Boolean) PfContext.application
						.getBusinessDate("fromLogin");
				if (isLogin) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							loadInfoFromServer();
						}
					}).start();
					// Cleared right after starting the fetch, so any later load without a fresh
					// login goes through re-authentication.
					PfContext.application.saveBusinessDate("fromLogin", false);
				} else {
					System.out
							.println("11111111111111111111111111111111111111111111111login--------------");
					new Thread(new Runnable() {
						@Override
						public void run() {
							getRefresSession();
						}
					}).start();
				}
			}
		} else {
			setUserIncon(info);
		}

	}

	/**
	 * Runs on a background thread. It sends the stored userName with the MD5 digest of the stored
	 * passWord to the reauth URL. Code 0 saves the returned data string as the cookie preference
	 * and posts REFRESSHSUCC. Any other code posts REFRESHFAILURE with the server's msg. Parse
	 * errors and transport errors post SERVER_ERROR.
	 */
	private void getRefresSession() {

		String password = PfContext.application.getPreference("passWord");
		String userName = PfContext.application.getPreference("userName");

		final Map<String, String> params = new HashMap<String, String>();
		params.put("password", MD5Util.getMD5Encoding(password));
		params.put("user_name", userName);
		HttpInferaceFactory.getPostResponse(PfContext.actionReauthUrl, params,
				new HttpInferaceFactory.postCallBack() {
					@Override
					public void responseSuccess(String response) {
						try {
							JSONObject object = new JSONObject(response);
							int code = object.getInt("code");

							// Only code 0 counts as success; any other value leads MyHandler to
							// clear islogin and open the login screen.
							if (code == 0) {
								Message m = new Message();
								m.what = REFRESSHSUCC;
								handler.sendMessage(m);
								PfContext.application.savePreference("cookie",
										object.getString("data"));
							} else {
								Message m = new Message();
								m.what = REFRESHFAILURE;
								m.obj = object.getString("msg");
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
	 * Sends an empty parameter map to the user-info URL. Code 0 builds a UserInfo from the data
	 * object, caches it and posts GETINFOSUCCESS. Another code posts GETINFOERROR with the
	 * server's msg. A transport error or any exception, such as a missing key, posts
	 * GETINFOFALIURE.
	 */
	private void loadInfoFromServer() {

		final Map<String, String> params = new HashMap<String, String>();

		HttpInferaceFactory.getPostResponse(PfContext.actionGetUserInfoUrl, params,
				new HttpInferaceFactory.postCallBack() {

					@Override
					public void responseSuccess(String response) {
						try {
							JSONObject object = new JSONObject(response);
							int code = object.getInt("code");

							if (code == 0) {
								// getString throws if any of these six keys is absent, which drops
								// the whole profile into the GETINFOFALIURE branch.
								JSONObject job = object.getJSONObject("data");

								UserInfo info = new UserInfo();
								info.setEmail(job.getString("email_addr"));
								info.setIfBind(job.getString("email_check"));
								info.setPhoneNumber(job
										.getString("phone_number"));
								info.setRealName(job.getString("real_name"));
								info.setSubName(job.getString("nickname"));
								info.setUserIconPath(job.getString("user_img"));

								// Cached before the message is posted, so later LoadUserInfo calls
								// take the cached branch and skip the network.
								PfContext.application.saveBusinessDate(
										"userInfo", info);
								Message m = new Message();
								m.what = GETINFOSUCCESS;
								m.obj = info;
								handler.sendMessage(m);

							} else {
								Message m = new Message();
								m.what = GETINFOERROR;
								m.obj = object.getString("msg");
								handler.sendMessage(m);
							}
						} catch (Exception e) {
							Message m = new Message();
							m.what = GETINFOFALIURE;
							handler.sendMessage(m);
						}

					}

					@Override
					public void responseError(int errorCode) {
						Message m = new Message();
						m.what = GETINFOFALIURE;
						handler.sendMessage(m);
					}
				});
	}

	public void findViews(View view) {
		preViewLin = (LinearLayout) view.findViewById(R.id.leftPreViewLin);
		playBackLin = (LinearLayout) view.findViewById(R.id.leftPlayBackLin);
		managerLin = (LinearLayout) view.findViewById(R.id.leftManLin);
		directLin = (LinearLayout) view.findViewById(R.id.leftDirectLin);
		snLin = (LinearLayout) view.findViewById(R.id.leftSnLin);
		imageLin = (LinearLayout) view.findViewById(R.id.leftImageLin);
		leftUserLin = (LinearLayout) view.findViewById(R.id.leftTopUser);
		leftVRLin = (LinearLayout) view.findViewById(R.id.leftVrLin);
		imageIcon = (CircleImageView) view.findViewById(R.id.profile_image);

		logoutLin = (LinearLayout) view.findViewById(R.id.logoutLin);
		userAccount = (TextView) view.findViewById(R.id.userText);

		// Called from onCreateView on the main thread, so Looper.myLooper() gives the main looper
		// and handleMessage can safely touch views.
		handler = new MyHandler(Looper.myLooper());
		prodialog = ShowDialog.getDialog(mContext, R.style.dialog,
				R.layout.dialog_layout);
		// Taps outside the dialog cannot close it, so it stays up until a MyHandler result
		// dismisses it.
		prodialog.setCanceledOnTouchOutside(false);

		leftDemo = (LinearLayout) view.findViewById(R.id.leftDemo);
		localVersion = (TextView) view.findViewById(R.id.localversion);
		localVersion.setText(getVersion());

		preViewLin.setOnClickListener(this);
		playBackLin.setOnClickListener(this);
		managerLin.setOnClickListener(this);
		directLin.setOnClickListener(this);
		snLin.setOnClickListener(this);
		imageLin.setOnClickListener(this);
		leftUserLin.setOnClickListener(this);
		logoutLin.setOnClickListener(this);
		leftDemo.setOnClickListener(this);
		leftVRLin.setOnClickListener(this);
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Paints the row for index with the highlight color and the other seven white. Indices 0, 1, 2
	 * and 3 map to preview, playback, manager and direct. Indices 4 and 9 both map to the sn row.
	 * Index 6 maps to image, 7 to demo and 8 to VR. Index 5 leaves every row white, and any other
	 * value changes nothing.
	 */
	private void setLeftSelect(int index) {

		if (index == 0) {
			preViewLin.setBackgroundColor(Color.parseColor("#f4faff"));
			playBackLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			managerLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			directLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			snLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			imageLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			leftDemo.setBackgroundColor(Color.parseColor("#FFFFFF"));
			leftVRLin.setBackgroundColor(Color.parseColor("#FFFFFF"));

		} else if (index == 1) {
			preViewLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			playBackLin.setBackgroundColor(Color.parseColor("#f4faff"));
			managerLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			directLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			snLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			imageLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			leftDemo.setBackgroundColor(Color.parseColor("#FFFFFF"));
			leftVRLin.setBackgroundColor(Color.parseColor("#FFFFFF"));

		} else if (index == 2) {
			preViewLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			playBackLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			managerLin.setBackgroundColor(Color.parseColor("#f4faff"));
			directLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			snLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			imageLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			leftDemo.setBackgroundColor(Color.parseColor("#FFFFFF"));
			leftVRLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
		} else if (index == 3) {
			preViewLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			playBackLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			managerLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			directLin.setBackgroundColor(Color.parseColor("#f4faff"));
			snLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			imageLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			leftDemo.setBackgroundColor(Color.parseColor("#FFFFFF"));
			leftVRLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
		} else if (index == 4) {

			preViewLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			playBackLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			managerLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			directLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			snLin.setBackgroundColor(Color.parseColor("#f4faff"));
			imageLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			leftDemo.setBackgroundColor(Color.parseColor("#FFFFFF"));
			leftVRLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
		} else if (index == 5) {
			preViewLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			playBackLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			managerLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			directLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			snLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			imageLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			leftDemo.setBackgroundColor(Color.parseColor("#FFFFFF"));
			leftVRLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
		} else if (index == 6) {
			preViewLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			playBackLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			managerLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			directLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			snLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			imageLin.setBackgroundColor(Color.parseColor("#f4faff"));
			leftDemo.setBackgroundColor(Color.parseColor("#FFFFFF"));
			leftVRLin.setBackgroundColor(Color.parseColor("#FFFFFF"));

		} else if (index == 7) {
			preViewLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			playBackLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			managerLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			directLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			snLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			imageLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			leftDemo.setBackgroundColor(Color.parseColor("#f4faff"));
			leftVRLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
		} else if (index == 8) {
			preViewLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			playBackLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			managerLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			directLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			snLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			imageLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			leftDemo.setBackgroundColor(Color.parseColor("#FFFFFF"));
			leftVRLin.setBackgroundColor(Color.parseColor("#f4faff"));
		} else if (index == 9) {
			preViewLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			playBackLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			managerLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			directLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			snLin.setBackgroundColor(Color.parseColor("#f4faff"));
			imageLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			leftDemo.setBackgroundColor(Color.parseColor("#FFFFFF"));
			leftVRLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}

	}

	/**
	 * Performs the preview-row switch from outside the menu, with fewer steps than the click path.
	 * It passes the outgoing selection to getCurrent only for 2 or 4, and it changes neither the
	 * screen orientation nor isVrDemo.
	 */
	public void setToFirstPage() {
		if (mContext.currSel == 1) {
			mContext.toggle();
		} else {
			BaseFragment newContent = new MuiltPlayerFragment();
			String title = getString(R.string.left_preview);
			setLeftSelect(0);

			if ((mContext.currSel == 2) || (mContext.currSel == 4)) {
				mContext.getCurrent(mContext.currSel);
			}

			mContext.currSel = 1;
			mContext.hidTitleRight(false);

			if (newContent != null)
				switchFragment(newContent, title, "MuiltPlayerFragment");
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Each content row maps to a currSel value: preview 1, playback 2, manager 3, direct 4, image
	 * 7, demo 8, VR 9 and sn 10. Tapping the row already selected only toggles the menu. Otherwise
	 * the row sets orientation, highlights itself, passes the outgoing selection to getCurrent,
	 * stores its value and switches content after the switch.
	 */
	@Override
	public void onClick(View v) {
		BaseFragment newContent = null;
		String title = null;
		String tag = "";

		switch (v.getId()) {
		// The user row opens the account screen or the login screen without changing currSel or
		// the content fragment.
		case R.id.leftTopUser:
			if ((mContext.currSel == 1) || (mContext.currSel == 4)
					|| (mContext.currSel == 2) || (mContext.currSel == 8)
					|| (mContext.currSel == 7) || (mContext.currSel == 9)) {
				mContext.getCurrent(mContext.currSel);
			}

			if (PfContext.application.getBooleanPreference("islogin")) {
				Intent i = new Intent(mContext, UserManagerActivity.class);
				startActivity(i);
			} else {
				Intent i = new Intent(mContext, LoginActivity.class);
				startActivity(i);
			}
			break;

		case R.id.leftPreViewLin:
			if (mContext.currSel == 1) {
				mContext.toggle();
				return;
			}
			// Preview, playback, direct and VR let the sensor choose the orientation; manager,
			// image, sn and demo lock to portrait.
			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			newContent = new MuiltPlayerFragment();
			title = getString(R.string.left_preview);

			setLeftSelect(0);
			tag = ("MuiltPlayerFragment");
			// Example: leaving playback (currSel 2) for preview calls getCurrent(2) before currSel
			// becomes 1. Leaving manager (3) or sn (10) skips getCurrent, because neither value is
			// in any row's list.
			if ((mContext.currSel == 2) || (mContext.currSel == 4)
					|| (mContext.currSel == 8) || (mContext.currSel == 9)
					|| (mContext.currSel == 7)) {
				mContext.getCurrent(mContext.currSel);
			}

			mContext.isVrDemo = false;
			mContext.currSel = 1;
			mContext.hidTitleRight(false);
			break;
		case R.id.leftPlayBackLin:

			if (mContext.currSel == 2) {
				mContext.toggle();
				return;
			}

			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			newContent = new PlayBackFragment();
			title = getString(R.string.left_playback);
			tag = "PlayBackFragment";
			setLeftSelect(1);

			if ((mContext.currSel == 1) || (mContext.currSel == 4)
					|| (mContext.currSel == 8) || (mContext.currSel == 9)
					|| (mContext.currSel == 7)) {
				mContext.getCurrent(mContext.currSel);
			}

			mContext.isVrDemo = false;
			mContext.currSel = 2;
			mContext.hidTitleRight(false);
			break;
		case R.id.leftManLin:

			// The manager row is the only content row gated on login; when logged out, it opens
			// LoginActivity and leaves the current selection untouched.
			if (!PfContext.application.getBooleanPreference("islogin")) {

				Intent i = new Intent(mContext, LoginActivity.class);
				startActivity(i);
				return;
			}
			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			newContent = new DiscussFragment();
			title = getString(R.string.left_manager);
			setLeftSelect(2);
			tag = "DiscussFragment";
			if ((mContext.currSel == 1) || (mContext.currSel == 4)
					|| (mContext.currSel == 2) || (mContext.currSel == 8)
					|| (mContext.currSel == 9) || (mContext.currSel == 7)) {
				mContext.getCurrent(mContext.currSel);
			}
			mContext.isVrDemo = false;
			mContext.currSel = 3;
			// Manager is the only row that passes true to hidTitleRight.
			mContext.hidTitleRight(true);
			break;
		case R.id.leftDirectLin:
			if (mContext.currSel == 4) {
				mContext.toggle();
				return;
			}
			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			newContent = new DirectFragment();
			title = getString(R.string.left_direct);
			setLeftSelect(3);
			tag = "DirectFragment";
			if ((mContext.currSel == 1) || (mContext.currSel == 2)
					|| (mContext.currSel == 8) || (mContext.currSel == 9)
					|| (mContext.currSel == 7)) {
				mContext.getCurrent(mContext.currSel);
			}
			mContext.isVrDemo = false;
			mContext.hidTitleRight(false);
			mContext.currSel = 4;
			break;

		case R.id.leftImageLin:

			if (mContext.currSel == 7) {
				mContext.toggle();
				return;
			}
			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			newContent = new ImageFragment();
			title = getString(R.string.left_image);
			setLeftSelect(6);
			tag = "ImageFragment";
			if ((mContext.currSel == 1) || (mContext.currSel == 4)
					|| (mContext.currSel == 2) || (mContext.currSel == 8)
					|| (mContext.currSel == 9)) {
				mContext.getCurrent(mContext.currSel);
			}
			mContext.isVrDemo = false;
			mContext.currSel = 7;
			mContext.hidTitleRight(false);
			break;
		case R.id.leftVrLin:
			if (mContext.currSel == 9) {
				mContext.toggle();
				return;
			}
			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			newContent = new VRFragment();
			title = getString(R.string.left_vr);
			setLeftSelect(8);
			tag = "VRFragment";
			if ((mContext.currSel == 1) || (mContext.currSel == 4)
					|| (mContext.currSel == 2) || (mContext.currSel == 8)
					|| (mContext.currSel == 7)) {
				mContext.getCurrent(mContext.currSel);
			}
			mContext.isVrDemo = false;
			mContext.currSel = 9;
			mContext.hidTitleRight(false);
			break;
		case R.id.leftSnLin:
			// The sn row is checked against currSel 10 but highlighted with setLeftSelect(9).
			if (mContext.currSel == 10) {
				mContext.toggle();
				return;
			}
			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			newContent = new SnLoginFragment();
			title = getString(R.string.sn_login_lin1);
			setLeftSelect(9);
			tag = "SnLoginFragment";
			if ((mContext.currSel == 1) || (mContext.currSel == 4)
					|| (mContext.currSel == 2) || (mContext.currSel == 8)
					|| (mContext.currSel == 7) || (mContext.currSel == 9)) {
				mContext.getCurrent(mContext.currSel);

			}
			mContext.isVrDemo = false;
			mContext.currSel = 10;
			mContext.hidTitleRight(false);
			break;

		// The demo row neither clears isVrDemo nor calls hidTitleRight; it calls showRightDemo
		// instead.
		case R.id.leftDemo:
			if (mContext.currSel == 8) {
				mContext.toggle();
				return;
			}
			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			newContent = new DemoFragment();
			title = getString(R.string.left_demo);
			setLeftSelect(7);
			tag = "DemoFragment";
			if ((mContext.currSel == 1) || (mContext.currSel == 4)
					|| (mContext.currSel == 2) || (mContext.currSel == 9)
					|| (mContext.currSel == 7)) {
				mContext.getCurrent(mContext.currSel);
			}
			mContext.currSel = 8;
			mContext.showRightDemo();
			break;

		case R.id.logoutLin:
			if ((mContext.currSel == 1) || (mContext.currSel == 4)
					|| (mContext.currSel == 2) || (mContext.currSel == 8)
					|| (mContext.currSel == 7) || (mContext.currSel == 9)) {
				mContext.getCurrent(mContext.currSel);
			}

			// Logging out first clears the visible profile and the cached userInfo, then defers
			// the login-screen redirect by 500 ms through CLEARPLAYER.
			if (PfContext.application.getBooleanPreference("islogin")) {
				mContext.isVrDemo = false;
				userAccount.setText(getStringResouce(R.string.no_login));
				imageIcon.setImageResource(R.drawable.icon_user_default);
				PfContext.application.removeBusinessDate("userInfo");
				mContext.isRegister = false;
				Message m = new Message();
				m.what = CLEARPLAYER;
				handler.sendMessageDelayed(m, 500);

			} else {
				ToastUtils.showToast(mContext,
						getStringResouce(R.string.no_login), Toast.LENGTH_SHORT);

			}
			break;
		}

		// Null for the user, logout and logged-out manager taps, so those cases never switch
		// content.
		if (newContent != null)
			switchFragment(newContent, title, tag);
		// Runs after any click that leaves currSel at 3, including user-row and logout taps made
		// while the manager page is showing.
		if (mContext.currSel == 3) {
			mContext.isManRefresh();
		}

	}

	public int getCurlCel() {

		return mContext.currSel;
	}

	/**
	 * Drops the request when the fragment has no activity, or when the activity is not a
	 * MainActivity, so a tap during detachment does nothing.
	 */
	private void switchFragment(BaseFragment fragment, String title, String tag) {
		if (getActivity() == null) {
			System.out.println("111111111111111111111111");
			return;
		}

		if (getActivity() instanceof MainActivity) {
			MainActivity fca = (MainActivity) getActivity();
			fca.switchConent(fragment, title, tag);
		}
	}

	/**
	 * Applies network results on the handler's looper. It dismisses the dialog, shows toasts or
	 * the profile, and performs the logout and session-failure redirects.
	 */
	class MyHandler extends Handler {
		private MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			// Session renewed: it starts the profile fetch on a new thread and leaves the dialog
			// showing until that fetch reports back.
			case REFRESSHSUCC:
				new Thread(new Runnable() {

					@Override
					public void run() {
						loadInfoFromServer();
					}
				}).start();

				break;
			// A rejected re-authentication clears islogin, so the next load shows the signed-out
			// state, and opens the login screen.
			case REFRESHFAILURE:
				prodialog.dismiss();
				ToastUtils.showToast(mContext,
						getStringResouce(R.string.session_error), Toast.LENGTH_SHORT);
				PfContext.application.saveBooleanPreference("islogin", false);
				Intent i = new Intent(mContext, LoginActivity.class);
				startActivity(i);
				break;
			case GETINFOERROR:
				prodialog.dismiss();
				ToastUtils.showToast(mContext, (String) msg.obj, Toast.LENGTH_SHORT);
				break;
			case GETINFOFALIURE:
				prodialog.dismiss();
				ToastUtils.showToast(mContext,
						getStringResouce(R.string.user_failure), Toast.LENGTH_SHORT);
				break;
			case GETINFOSUCCESS:
				prodialog.dismiss();
				UserInfo info = (UserInfo) msg.obj;
				setUserIncon(info);
				break;
			// islogin is cleared even when the fragment has already been detached during the 500
			// ms delay.
			case CLEARPLAYER:

				PfContext.application.saveBooleanPreference("islogin", false);
				// startActivity and getActivity need an attached fragment, so the redirect and the
				// activity finish are skipped once the fragment is no longer added.
				if (!isAdded()) break;
				Intent ie = new Intent(mContext, LoginActivity.class);
				startActivity(ie);
				getActivity().finish();

				break;
			// request failures
			case PfContext.CONNECTION_OUT_TIME:
				prodialog.dismiss();
				ToastUtils.showToast(mContext,
						getStringResouce(R.string.server_error), Toast.LENGTH_SHORT);
				break;

			case PfContext.SERVER_ERROR:
				prodialog.dismiss();
				ToastUtils.showToast(mContext,
						getStringResouce(R.string.server_error), Toast.LENGTH_SHORT);
				break;

			default:
				break;
			}

		}
	}

}
