package com.elvivio.freeflow.entity;

/**
 * A server answer read only for its flag and message.
 */
public class BaseEntity {
	/**
	 * A String flag. Loginentity and RegistEntity inherit both fields.
	 */
	private String flag;
	private String msg;

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
