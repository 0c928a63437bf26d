package cn.ixdenix.suizuguan.bean;

/**
 * 壁纸分类信息
 * 
 */
public class CategoryInfo {
	/**
	 * The field names match the keys of the category JSON.
	 */
	public int id;
	public String cName;// 分类名称
	public String cPath;// 分类图标路径
	public String code;// 分类编号
}
