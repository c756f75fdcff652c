package com.elvivio.freeflow.entity;

/**
 * The latest app version: version is a versionCode as a string.
 */
public class ObjEntity {
	/**
	 * Being a String, it must be parsed before comparing it with an int versionCode.
	 */
	private String version;
	private String name;
	private String url;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
