/*
 * One wallpaper entry, made of a numeric id and its path.
 */
package cn.ixdenix.suizuguan.bean;

/**
 * 壁纸信息
 * 
 */
public class Wallpaper {
	public int id;
	public String wPath;// 壁纸路径
}
