/*
 * Wraps a list of CategerEntity with an int flag; obj is null until setObj is called.
 */
package com.elvivio.freeflow.entity;

import java.util.List;

public class CategerBaseEn {
	private int flag;
	private List<CategerEntity> obj;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public List<CategerEntity> getObj() {
		return obj;
	}

	public void setObj(List<CategerEntity> obj) {
		this.obj = obj;
	}
}
