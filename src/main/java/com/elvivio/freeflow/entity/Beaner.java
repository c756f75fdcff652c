/*
 * One banner as get/set pairs: its own bannerId, an appId, a pic string, a title and an int
 * orderNum. BeanerEntity holds a list of them.
 */
package com.elvivio.freeflow.entity;

public class Beaner {
	private int bannerId;
	private int appId;
	private String pic;
	private String title;
	private int orderNum;

	public int getBannerId() {
		return bannerId;
	}

	public void setBannerId(int bannerId) {
		this.bannerId = bannerId;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}
}
