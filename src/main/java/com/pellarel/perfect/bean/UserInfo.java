/*
 * Holds the account profile as plain strings, each set one by one through its setter by the code
 * that reads the reply; nothing here parses or checks them. ifBind can be set but has no getter in
 * this class.
 */
package com.pellarel.perfect.bean;

/**
 * The account profile read by LeftFragment from user/getUserInfo.
 */
public class UserInfo {

	private String email;
	private String ifBind;
	private String phoneNumber;
	private String realName;
	private String subName;
	private String userIconPath;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setIfBind(String ifBind) {
		this.ifBind = ifBind;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getSubName() {
		return subName;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}

	public String getUserIconPath() {
		return userIconPath;
	}

	public void setUserIconPath(String userIconPath) {
		this.userIconPath = userIconPath;
	}
}
