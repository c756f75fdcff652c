/*
 * Holds four lists: Beaner banners, two Appdata lists, and CategoryEntity blocks that each carry
 * their own Appdata list. HomeEntity carries it as obj.
 */
package com.elvivio.freeflow.entity;

import java.util.List;

/**
 * The home page's answer: banners, the hot and recommended rows and the category blocks.
 */
public class BeanerEntity {
	private List<Beaner> banners;
	private List<Appdata> hotApps;
	private List<Appdata> recommandApps;
	/**
	 * Any list that is never set stays null rather than empty.
	 */
	private List<CategoryEntity> categorys;

	public List<Beaner> getBanners() {
		return banners;
	}

	public void setBanners(List<Beaner> banners) {
		this.banners = banners;
	}

	public List<Appdata> getHotApps() {
		return hotApps;
	}

	public void setHotApps(List<Appdata> hotApps) {
		this.hotApps = hotApps;
	}

	public List<Appdata> getRecommandApps() {
		return recommandApps;
	}

	public void setRecommandApps(List<Appdata> recommandApps) {
		this.recommandApps = recommandApps;
	}

	public List<CategoryEntity> getCategorys() {
		return categorys;
	}

	public void setCategorys(List<CategoryEntity> categorys) {
		this.categorys = categorys;
	}
}
