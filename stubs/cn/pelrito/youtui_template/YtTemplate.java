// Stand-in for the YouTui share SDK's share template: it takes its settings and shows nothing.
package cn.pelrito.youtui_template;

import android.app.Activity;

import cn.pelrito.ytcore.YtShareListener;
import cn.pelrito.ytcore.data.ShareData;

public class YtTemplate {

	public YtTemplate(Activity activity, int templateType, boolean hasAct) {
	}

	public static void init(Activity activity) {
	}

	public static void release(Activity activity) {
	}

	public static void dismiss() {
	}

	public void setShareData(ShareData shareData) {
	}

	public void setScreencapVisible(boolean visible) {
	}

	public void setToastVisible(boolean visible) {
	}

	public void setPopwindowHeight(int height) {
	}

	public void addListeners(YtShareListener listener) {
	}

	public void setTemplateType(int templateType) {
	}

	public void setHasAct(boolean hasAct) {
	}

	public void show() {
	}
}
