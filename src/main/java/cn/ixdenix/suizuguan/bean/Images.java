/*
 * Static holders for the wallpaper data shared across screens: the per-category map and the
 * current category's full-size and thumbnail URL arrays.
 */
package cn.ixdenix.suizuguan.bean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 内存中的壁纸数据
 * 
 */
public class Images {
	// 按分类编号分组的壁纸列表
	public static HashMap<String, ArrayList<Wallpaper>> walls;
	// 当前分类的原图和缩略图url
	public static String[] imageUrls;
	/**
	 * ImageGridFragment reads this array when it is created.
	 */
	public static String[] imageThumbUrls;
}
