/*
 * Static helpers for the login screens: dp-to-pixel conversion, resource and orientation lookups,
 * a network check that toasts on failure, toasts, saving the current user to SharedPreferences,
 * and a phone-number pattern check.
 */
package com.pelratix.account.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.pelratix.account.model.UserTO;

public class Util {
	/** dp转为像素 */
	public static int getInt(Context context, int dp) {
		// Adding 0.5 before truncating rounds the result: 3 dp at density 1.5 is 4.5, plus 0.5 is
		// 5.0, giving 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/** 是否竖屏 */
	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/** 检查网络，没有网络时提示用户 */
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		showToast(context, "网络不可用，请检查网络设置...");
		return false;
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/** 保存当前登录的用户 */
	public static void saveUser(Context context, UserTO user) {
		SharedPreferences sp = context.getSharedPreferences("sdk_user", Context.MODE_PRIVATE);
		// apply writes in the background; the uid, token and userName keys overwrite the previous
		// user's values.
		sp.edit().putString("uid", user.getUid()).putString("token", user.getToken()).putString("userName", user.getUserName()).apply();
	}

	/** 是否手机号码 */
	public static boolean isPhone(String phone) {
		// Requires a leading 1, a second digit from 3 to 9, then nine more digits, eleven in all;
		// null returns false.
		return phone != null && phone.matches("^1[3-9][0-9]{9}$");
	}
}
