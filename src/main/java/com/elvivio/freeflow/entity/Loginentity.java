/*
 * Adds a UserEntity obj to the flag and msg inherited from BaseEntity.
 */
package com.elvivio.freeflow.entity;

public class Loginentity extends BaseEntity {
	private UserEntity obj;

	public UserEntity getObj() {
		return obj;
	}

	public void setObj(UserEntity obj) {
		this.obj = obj;
	}
}
