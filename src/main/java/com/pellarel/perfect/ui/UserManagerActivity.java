/*
 * Views are looked up once in onCreate, but the profile is read again from the application's
 * business data on every onResume, so values saved by the edit screens show when the user comes
 * back. The back row and the four setting rows all share one onClick, which either finishes the
 * screen or starts the matching one, passing the current nickname or real name as an extra.
 */
package com.pellarel.perfect.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.UserInfo;
import com.pellarel.perfect.context.BaseActivity;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.utils.ImageLoaderUtil;

/**
 * The user page: shows the profile kept under business data "userInfo" and opens the screens that
 * change the nickname, the real name and the password, and the version screen.
 */
public class UserManagerActivity extends BaseActivity implements View.OnClickListener {
	private UserInfo info;
	private ImageView icon;
	private TextView name, nickName, realName, email, phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usermanager_layout);
		icon = (ImageView) findViewById(R.id.manag_icon);
		name = (TextView) findViewById(R.id.manage_name);
		nickName = (TextView) findViewById(R.id.nickNameContent);
		realName = (TextView) findViewById(R.id.realNameContent);
		email = (TextView) findViewById(R.id.emailcontent);
		phone = (TextView) findViewById(R.id.phonecontent);
		// Each id must exist in usermanager_layout, since setOnClickListener on a null view would
		// throw here.
		int[] ids = { R.id.userMan_back, R.id.nickNameLin, R.id.realNameLin, R.id.changePwdLin, R.id.versionLin };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the change screens write the new value into "userInfo" before they close
		info = (UserInfo) PfContext.application.getBusinessDate("userInfo");
		// With no stored profile the fields keep what the layout gives them, and info stays null
		// for onClick.
		if (info != null) {
			String sub = info.getSubName();
			// The header falls back to the email when the sub name is null, empty or the literal
			// text "null"; for example, sub "null" shows the email here while the nickname row
			// below still shows "null".
			name.setText(sub != null && !sub.equals("") && !sub.equals("null") ? sub : info.getEmail());
			nickName.setText(sub);
			realName.setText(info.getRealName());
			email.setText(info.getEmail());
			phone.setText(info.getPhoneNumber());
			// All three placeholder arguments use the default user icon, so loading, empty and
			// failed images look the same.
			ImageLoaderUtil.getImageLoader().displayImage(info.getUserIconPath(), icon,
					ImageLoaderUtil.getDsiplayImageOptions(R.drawable.icon_user_default, R.drawable.icon_user_default,
							R.drawable.icon_user_default, true, true));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userMan_back:
			finish();
			break;
		case R.id.nickNameLin:
			// info is null when onResume found no profile, and the extra is then null as well.
			startActivity(new Intent(this, ChangeNickNameActivity.class)
					.putExtra("subName", info == null ? null : info.getSubName()));
			break;
		case R.id.realNameLin:
			startActivity(new Intent(this, ChangeRealNameActivity.class)
					.putExtra("realName", info == null ? null : info.getRealName()));
			break;
		case R.id.changePwdLin:
			startActivity(new Intent(this, ChangePwdActivity.class));
			break;
		case R.id.versionLin:
			startActivity(new Intent(this, VersionActivity.class));
			break;
		}
	}
}
