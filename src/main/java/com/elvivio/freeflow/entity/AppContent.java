/*
 * Wraps a list of Appdata with an int flag; obj is null until setObj is called.
 */
package com.elvivio.freeflow.entity;

import java.util.List;

public class AppContent {
	private int flag;
	private List<Appdata> obj;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public List<Appdata> getObj() {
		return obj;
	}

	public void setObj(List<Appdata> obj) {
		this.obj = obj;
	}
}
