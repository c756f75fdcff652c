/*
 * Wraps a single BeanerEntity with an int flag; obj is null until set.
 */
package com.elvivio.freeflow.entity;

public class HomeEntity {
	private int flag;
	private BeanerEntity obj;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public BeanerEntity getObj() {
		return obj;
	}

	public void setObj(BeanerEntity obj) {
		this.obj = obj;
	}
}
