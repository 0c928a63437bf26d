/*
 * Helper that shows the given text as a short toast on the given context.
 */
package cn.ixdenix.suizuguan.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 通用工具
 * 
 */
public class DefUtils {
	/**
	 * 显示短时间的Toast
	 */
	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
