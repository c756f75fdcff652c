/*
 * Holds an id, a categoryName and a list of Appdata. Unlike CategerEntity, it carries its apps and
 * names its key id rather than categoryId.
 */
package com.elvivio.freeflow.entity;

import java.util.List;

/**
 * A category block on the home page with its apps.
 */
public class CategoryEntity {
	private int id;
	private String categoryName;
	private List<Appdata> apps;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public List<Appdata> getApps() {
		return apps;
	}

	public void setApps(List<Appdata> apps) {
		this.apps = apps;
	}
}
