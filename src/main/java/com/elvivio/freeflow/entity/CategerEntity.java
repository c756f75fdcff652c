/*
 * Holds a categoryId, a categoryName and a logo string as get/set pairs. CategerBaseEn keeps a
 * list of them.
 */
package com.elvivio.freeflow.entity;

/**
 * A category as the category tab lists it.
 */
public class CategerEntity {
	private int categoryId;
	private String categoryName;
	private String logo;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
