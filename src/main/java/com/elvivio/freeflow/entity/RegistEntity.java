package com.elvivio.freeflow.entity;

/**
 * The verification code answer; obj is the code.
 */
public class RegistEntity extends BaseEntity {
	/**
	 * Kept as a String, so leading zeros in the code survive.
	 */
	private String obj;

	public String getObj() {
		return obj;
	}

	public void setObj(String obj) {
		this.obj = obj;
	}
}
