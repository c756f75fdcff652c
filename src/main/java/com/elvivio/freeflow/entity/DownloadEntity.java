/*
 * A mutable bean for one downloadinfo row. It holds identity strings (uuid, versionid, filename),
 * app fields (appid, appname, logo, apptitle, version, filesize, mobile) and the changing state in
 * progress, progressText and status. Every field is a plain get/set pair with no checks.
 */
package com.elvivio.freeflow.entity;

/**
 * One row of downloadinfo; isexist is set locally when the downloaded package is installed.
 */
public class DownloadEntity {
	private String uuid;
	private String versionid;
	private String filename;
	/**
	 * time is kept as an int, and this class applies no unit to it.
	 */
	private int time;
	private int appid;
	private String appname;
	private String logo;
	/**
	 * progress is an int with no range enforced here. progressText is stored separately, so the
	 * two differ if only one is updated.
	 */
	private int progress;
	private String progressText;
	private String apptitle;
	/**
	 * status is a bare int, and this class defines no values for it.
	 */
	private int status;
	private String mobile;
	private String version;
	/**
	 * filesize is a String here, while Appdata keeps fileSize as a long.
	 */
	private String filesize;
	private boolean isexist;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getVersionid() {
		return versionid;
	}

	public void setVersionid(String versionid) {
		this.versionid = versionid;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getProgressText() {
		return progressText;
	}

	public void setProgressText(String progressText) {
		this.progressText = progressText;
	}

	public String getApptitle() {
		return apptitle;
	}

	public void setApptitle(String apptitle) {
		this.apptitle = apptitle;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	/**
	 * The bean naming of a boolean field called isexist gives the getter the name isIsexist.
	 */
	public boolean isIsexist() {
		return isexist;
	}

	public void setIsexist(boolean isexist) {
		this.isexist = isexist;
	}
}
