package com.elvivio.freeflow.utils;

import com.elvivio.freeflow.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class BitmapUtils {

	/**
	 * Shows the nopic placeholder while loading, for an empty link and on failure.
	 */
	public static DisplayImageOptions getDisPlay() {
		// Pictures are cached in memory and on disk, so a repeated link is not fetched again.
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.nopic)
				.showImageForEmptyUri(R.drawable.nopic).showImageOnFail(R.drawable.nopic)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}
}
