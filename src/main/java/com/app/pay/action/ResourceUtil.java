/*
 * Looks up resource ids by name at runtime in the app's own package, so layouts, views and
 * drawables can be found without compile-time R references.
 */
package com.app.pay.action;

import android.content.Context;

/**
 * 按名称查找应用包中的资源id
 */
public class ResourceUtil {
	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	private static int getIdentifier(Context context, String name, String type) {
		// Returns 0 when no resource with that name and type exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
