/*
 * Plain holder for login user fields. Setters store values as given, with no validation, and no
 * field is derived from another.
 */
package com.baidu.platformsdk;

/**
 * 交给游戏的登录用户信息（BDGameSDK.getLoginUser 的返回值）。
 */
public class BDPlatformUser {

	/**
	 * 用户类型
	 */
	public enum UserType {
		/**
		 * Code that relies on ordinal() depends on this order, so new constants belong at the end.
		 */
		Unknown, Baidu, Duoku, _91
	}

	private String uid;
	/**
	 * Starts as Unknown, so getUserType returns null only after setUserType(null).
	 */
	private UserType userType = UserType.Unknown;
	private String baiduOAuthAccessToken;
	private String baiduOAuthUid;
	private String baiduBDUSS;
	private String baiduAccountName;
	private String displayName;
	/**
	 * Both flags stay false until set.
	 */
	private boolean guest;
	private boolean thirdPartyUser;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public UserType getUserType() {
		return userType;
	}

	public void setUserType(UserType userType) {
		this.userType = userType;
	}

	public String getBaiduOAuthAccessToken() {
		return baiduOAuthAccessToken;
	}

	public void setBaiduOAuthAccessToken(String baiduOAuthAccessToken) {
		this.baiduOAuthAccessToken = baiduOAuthAccessToken;
	}

	public String getBaiduOAuthUid() {
		return baiduOAuthUid;
	}

	public void setBaiduOAuthUid(String baiduOAuthUid) {
		this.baiduOAuthUid = baiduOAuthUid;
	}

	public String getBaiduBDUSS() {
		return baiduBDUSS;
	}

	public void setBaiduBDUSS(String baiduBDUSS) {
		this.baiduBDUSS = baiduBDUSS;
	}

	public String getBaiduAccountName() {
		return baiduAccountName;
	}

	public void setBaiduAccountName(String baiduAccountName) {
		this.baiduAccountName = baiduAccountName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean isGuest() {
		return guest;
	}

	public void setGuest(boolean guest) {
		this.guest = guest;
	}

	public boolean isThirdPartyUser() {
		return thirdPartyUser;
	}

	public void setThirdPartyUser(boolean thirdPartyUser) {
		this.thirdPartyUser = thirdPartyUser;
	}
}
