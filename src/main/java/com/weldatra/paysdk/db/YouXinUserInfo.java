/*
 * Holds one saved account's credentials, last login time and status flags as a serializable value
 * object whose natural ordering puts the most recently logged-in account first, so sorting a list
 * of them yields the newest logins at the top.
 */
package com.weldatra.paysdk.db;

import java.io.Serializable;

public class YouXinUserInfo implements Comparable<YouXinUserInfo>,Serializable{
	private static final long serialVersionUID = 1L;
	
	
	
	public String username;
	
	public String password;
	
	public long logintime;
	
	public boolean isBind;
	
	public boolean isTourist;
	
	public boolean isPhone;
	
	public boolean isSMRZSuccess;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getLogintime() {
		return logintime;
	}

	public void setLogintime(long logintime) {
		this.logintime = logintime;
	}

	public boolean isBind() {
		return isBind;
	}

	public void setBind(boolean isBind) {
		this.isBind = isBind;
	}

	public boolean isTourist() {
		return isTourist;
	}

	public void setTourist(boolean isTourist) {
		this.isTourist = isTourist;
	}
	
	public boolean isPhone() {
		return isPhone;
	}

	public void setIsPhone(boolean isPhone) {
		this.isPhone = isPhone;
	}
	
	public boolean isSMRZSuccess() {
		return isSMRZSuccess;
	}

	public void setIsSMRZSuccess(boolean isSMRZSuccess) {
		this.isSMRZSuccess = isSMRZSuccess;
	}

	@Override
	public int compareTo(YouXinUserInfo another) {
		// Arguments are swapped to sort descending: with this.logintime 200 and another.logintime
		// 100, Long.compare(100, 200) returns -1, placing this first; equal times return 0.
		return Long.compare(another.getLogintime(), this.getLogintime());
	}
}
