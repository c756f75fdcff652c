// Stand-in for the YouTui share SDK's share callbacks.
package cn.pelrito.ytcore;

import cn.pelrito.ytcore.data.YtPlatform;

public abstract class YtShareListener {

	public abstract void onSuccess(YtPlatform platform, String nickName);

	public abstract void onPreShare(YtPlatform platform);

	public abstract void onError(YtPlatform platform, String nickName);

	public abstract void onCancel(YtPlatform platform);
}
