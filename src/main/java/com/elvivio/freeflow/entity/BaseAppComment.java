/*
 * Wraps a list of AppCommentEntity with an int flag; obj is null until setObj is called.
 */
package com.elvivio.freeflow.entity;

import java.util.List;

public class BaseAppComment {
	private int flag;
	private List<AppCommentEntity> obj;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public List<AppCommentEntity> getObj() {
		return obj;
	}

	public void setObj(List<AppCommentEntity> obj) {
		this.obj = obj;
	}
}
