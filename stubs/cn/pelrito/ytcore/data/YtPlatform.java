// Stand-in for the YouTui share SDK's share target (a named platform).
package cn.pelrito.ytcore.data;

public class YtPlatform {
	private String name;

	public YtPlatform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
