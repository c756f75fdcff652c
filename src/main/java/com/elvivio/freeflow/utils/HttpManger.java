package com.elvivio.freeflow.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Requests to the app store server, built as DownloadThread builds them: the parameter map as
 * DES-encrypted JSON in "params", plus timestamp, platform, source and version.
 */
public class HttpManger {

	/**
	 * The answer's body on HTTP 200, else "ERROR"; never null.
	 */
	public static String getStringContents(Context context, String url, Map<String, String> map) {
		try {
			String timestamp = String.valueOf(System.currentTimeMillis());
			// The map becomes JSON, then DES plus Base64. The key has to match the one the server
			// decrypts with.
			String params = DesUtils.encryptDES(JSON.toJSONString(map), "YOUR_KEY");
			StringBuffer sb = new StringBuffer(url);
			// Base64 can contain +, / and =, so this value is URL-encoded. The other parameters
			// are appended unencoded.
			sb.append("?params=").append(URLEncoder.encode(params, "utf-8"));
			sb.append("&timestamp=" + timestamp);
			sb.append("&platform=" + Address.platform);
			sb.append("&source=" + Address.source);
			// Empty if the package info can't be read.
			sb.append("&version=").append(Constant.getVersionName(context));
			HttpResponse res = new DefaultHttpClient().execute(new HttpGet(sb.toString()));
			if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(res.getEntity(), "utf-8");
			}
			// A non-200 answer falls through to "ERROR", so callers never get null.
			Log.i("HttpManger", url + " answered " + res.getStatusLine().getStatusCode());
		} catch (Exception e) {
			// An encryption or network failure also ends in "ERROR".
			Log.e("HttpManger", url, e);
		}
		return "ERROR";
	}

	/**
	 * The JSON as a T, or null when it is empty or can't be parsed.
	 */
	public static <T> T getData(String json, Class<T> clazz) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return JSON.parseObject(json, clazz);
		} catch (Exception e) {
			return null;
		}
	}
}
