/*
 * Wraps one ObjEntity and carries no flag of its own.
 */
package com.elvivio.freeflow.entity;

public class UpgradeInfo {
	private ObjEntity obj;

	public ObjEntity getObj() {
		return obj;
	}

	public void setObj(ObjEntity obj) {
		this.obj = obj;
	}
}
