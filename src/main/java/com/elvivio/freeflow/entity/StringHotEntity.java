/*
 * Holds a list of strings, and HotAdapter shows one row for each.
 */
package com.elvivio.freeflow.entity;

import java.util.List;

public class StringHotEntity {
	private List<String> obj;

	public List<String> getObj() {
		return obj;
	}

	public void setObj(List<String> obj) {
		this.obj = obj;
	}
}
