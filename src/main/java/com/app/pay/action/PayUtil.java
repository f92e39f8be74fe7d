/*
 * Static helpers for the payment screens. They read manifest meta-data and turn a JSON array of
 * objects into the List<Map> shape that ListAdapter displays. They also produce a 15-digit
 * timestamp string and strings of random digits drawn from one shared Random.
 */
package com.app.pay.action;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayUtil {
	/**
	 * Every rand call shares this one instance; java.util.Random is thread-safe, so concurrent
	 * callers can use it.
	 */
	private static final Random random = new Random();

	/**
	 * 读取AndroidManifest.xml中application的meta-data，数字也作为字符串返回
	 */
	public static String getApplicationData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Null comes back when the app has no meta-data bundle, the key is absent or the
			// lookup throws; an integer value 100 comes back as "100".
			if (info.metaData != null && info.metaData.get(name) != null) {
				return String.valueOf(info.metaData.get(name));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * JSON数组转为列表，每个对象一个Map；格式不正确时返回null
	 */
	public static List<Map<String, Object>> getJsonListMap(String json) {
		try {
			JSONArray array = new JSONArray(json);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			// Values are stored as org.json returns them, so nested objects stay JSONObject or
			// JSONArray and JSON null becomes JSONObject.NULL; one element that is not an object
			// makes the whole result null.
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				Iterator<String> keys = obj.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					map.put(key, obj.get(key));
				}
				list.add(map);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 15位时间：年(2位)月日时分秒毫秒
	 */
	public static String date15() {
		// The pattern yields 2+2+2+2+2+2+3 = 15 digits in local time; a new formatter per call
		// means no SimpleDateFormat instance is shared between threads.
		return new SimpleDateFormat("yyMMddHHmmssSSS", Locale.CHINA).format(new Date());
	}

	/**
	 * n位随机数字
	 */
	public static String rand(int n) {
		StringBuilder sb = new StringBuilder();
		// Each digit is drawn independently from 0 to 9 and leading zeros are kept, so rand(3) may
		// return "042"; n of 0 or less gives "".
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}
}
