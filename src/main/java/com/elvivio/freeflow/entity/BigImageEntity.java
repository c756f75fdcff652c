package com.elvivio.freeflow.entity;

import java.io.Serializable;

/**
 * One picture for the full-size viewer and the position that was tapped.
 */
public class BigImageEntity implements Serializable {
	private String imagepath;
	/**
	 * The same tapped index is set on every entry, and Activity_BigImage reads it from the first
	 * one.
	 */
	private int position;

	public String getImagepath() {
		return imagepath;
	}

	public void setImagepath(String imagepath) {
		this.imagepath = imagepath;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
