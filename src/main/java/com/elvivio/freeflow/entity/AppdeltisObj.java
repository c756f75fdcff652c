/*
 * Extends Appdata, so code that reads id, logo or versionId works on a detail object unchanged. It
 * adds free-text fields kept as given, a commentTotal count and two lists of picture strings.
 */
package com.elvivio.freeflow.entity;

import java.util.List;

/**
 * One app's details: the list fields plus the detail page's own.
 */
public class AppdeltisObj extends Appdata {
	private String content;
	private String feature;
	private String tag;
	private String permission;
	private String osVersion;
	/**
	 * updateTime is kept as a string and is not parsed here.
	 */
	private String updateTime;
	private String developer;
	/**
	 * commentTotal is stored on its own and is not derived from any comment list in this class.
	 */
	private int commentTotal;
	/**
	 * pics and fitPics are null until set, not empty lists, so code that iterates them needs a
	 * null check.
	 */
	private List<String> pics;
	private List<String> fitPics;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getDeveloper() {
		return developer;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
	}

	public int getCommentTotal() {
		return commentTotal;
	}

	public void setCommentTotal(int commentTotal) {
		this.commentTotal = commentTotal;
	}

	public List<String> getPics() {
		return pics;
	}

	public void setPics(List<String> pics) {
		this.pics = pics;
	}

	public List<String> getFitPics() {
		return fitPics;
	}

	public void setFitPics(List<String> fitPics) {
		this.fitPics = fitPics;
	}
}
