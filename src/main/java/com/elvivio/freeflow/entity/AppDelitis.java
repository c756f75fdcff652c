/*
 * Pairs a String flag with one AppdeltisObj, the details of a single app.
 */
package com.elvivio.freeflow.entity;

public class AppDelitis {
	private String flag;
	private AppdeltisObj obj;

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public AppdeltisObj getObj() {
		return obj;
	}

	public void setObj(AppdeltisObj obj) {
		this.obj = obj;
	}
}
