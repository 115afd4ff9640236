package com.creatreal.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.Map;

/**
 * Small helpers shared by the application and the SDK wrapper.
 */
public class CommonUtil {

	/**
	 * The application's manifest meta-data value for key, or null where the key or the package
	 * info is missing.
	 */
	public static String GetMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			// metaData is null when the manifest declares no meta-data. getString also gives null
			// for an absent key or a value that is not a string.
			return metaData == null ? null : metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The map as the text of one JSON object, its values as strings.
	 */
	public static String packJson(Map<String, String> map) {
		return new JSONObject(map).toString();
	}
}
