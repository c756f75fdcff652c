/*
 * A user's record as plain get/set pairs, with no checks; Loginentity carries it as obj.
 */
package com.elvivio.freeflow.entity;

public class UserEntity {
	private String mobile;
	private String nickName;
	/**
	 * mobileOperator is a bare int, and this class defines no values for it.
	 */
	private int mobileOperator;
	private String mobileProvince;
	/**
	 * downloadNum is an int count. registerDate is kept as a string and is not parsed.
	 */
	private int downloadNum;
	private String registerDate;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getMobileOperator() {
		return mobileOperator;
	}

	public void setMobileOperator(int mobileOperator) {
		this.mobileOperator = mobileOperator;
	}

	public String getMobileProvince() {
		return mobileProvince;
	}

	public void setMobileProvince(String mobileProvince) {
		this.mobileProvince = mobileProvince;
	}

	public int getDownloadNum() {
		return downloadNum;
	}

	public void setDownloadNum(int downloadNum) {
		this.downloadNum = downloadNum;
	}

	public String getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}
}
