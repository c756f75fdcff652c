// Stand-in for the YouTui share SDK's share content: only the image path is kept.
package cn.pelrito.ytcore.data;

public class ShareData {
	private String imagePath;

	public void setAppShare(boolean appShare) {
	}

	public void setDescription(String description) {
	}

	public void setTitle(String title) {
	}

	public void setText(String text) {
	}

	public void setImage(int type, String image) {
		this.imagePath = image;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setPublishTime(String publishTime) {
	}

	public void setTargetId(String targetId) {
	}

	public void setTargetUrl(String targetUrl) {
	}
}
