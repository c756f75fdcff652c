/*
 * Holds one comment as plain get/set pairs, and BaseAppComment keeps a list of them. The fields
 * are the writer's nickName, the createTime and content texts, an int grade and two device
 * strings.
 */
package com.elvivio.freeflow.entity;

public class AppCommentEntity {
	private String nickName;
	/**
	 * createTime is kept as the string it was given; nothing here parses it as a date.
	 */
	private String createTime;
	private String content;
	/**
	 * grade keeps whatever int it is given; this class sets no range on it.
	 */
	private int grade;
	private String deviceModel;
	private String deviceFactory;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getDeviceFactory() {
		return deviceFactory;
	}

	public void setDeviceFactory(String deviceFactory) {
		this.deviceFactory = deviceFactory;
	}
}
