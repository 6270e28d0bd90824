/*
 * Reads display values from the context's resources: dp to px, screen width and status bar height.
 */
package com.aldeza.util;

import android.content.Context;

/**
 * 屏幕尺寸相关
 */
public class ScreenUtil {

	private ScreenUtil() {
	}

	/**
	 * dp转px（四舍五入）
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest value for non-negative input. For
		// example, 10 dp at density 2.75 gives 28.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 屏幕宽度（px）
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 状态栏高度（px），系统没有给出时为0
	 */
	public static int getStatusHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
