/*
 * A plain bean of one app's list fields. AppContent, BeanerEntity and CategoryEntity each hold
 * lists of it, and AppdeltisObj extends it, so a detail object can go wherever an Appdata is
 * expected.
 */
package com.elvivio.freeflow.entity;

/**
 * Appdata is one app as the server lists it; isdownlad and finished are set locally from downloadinfo.
 */
public class Appdata {
	private int id;
	private String appName;
	private String logo;
	private String title;
	/**
	 * fileSize is a long here, while DownloadEntity keeps filesize as a String, so moving a size
	 * between them needs a conversion.
	 */
	private long fileSize;
	private int downloadCount;
	/**
	 * grade is a bare int with no range enforced in this class.
	 */
	private int grade;
	private String version;
	/**
	 * versionId is a String, the same type as DownloadEntity's versionid.
	 */
	private String versionId;
	/**
	 * A boolean field defaults to false when no value sets it.
	 */
	private boolean free;
	/**
	 * The three province fields are plain strings and are not split or checked here.
	 */
	private String cmProvinces;
	private String cuProvinces;
	private String ctProvinces;
	private boolean isdownlad;
	private boolean finished;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getDownloadCount() {
		return downloadCount;
	}

	public void setDownloadCount(int downloadCount) {
		this.downloadCount = downloadCount;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersionId() {
		return versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}

	public boolean isFree() {
		return free;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public String getCmProvinces() {
		return cmProvinces;
	}

	public void setCmProvinces(String cmProvinces) {
		this.cmProvinces = cmProvinces;
	}

	public String getCuProvinces() {
		return cuProvinces;
	}

	public void setCuProvinces(String cuProvinces) {
		this.cuProvinces = cuProvinces;
	}

	public String getCtProvinces() {
		return ctProvinces;
	}

	public void setCtProvinces(String ctProvinces) {
		this.ctProvinces = ctProvinces;
	}

	/**
	 * The bean naming of a boolean field called isdownlad gives the getter the name isIsdownlad.
	 */
	public boolean isIsdownlad() {
		return isdownlad;
	}

	public void setIsdownlad(boolean isdownlad) {
		this.isdownlad = isdownlad;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}
}
