/*
 * Fetches text from the wallpaper server over HTTP GET and turns the JSON replies into string
 * arrays, category lists and per-category wallpaper maps. accessData makes the request and passes
 * the response body to inStream2String, and the parsers then build String, CategoryInfo or
 * Wallpaper values from that text. All five methods are static and share no state. In the shown
 * callers, the network call runs on a worker thread and its string goes to one parser. accessData,
 * json2Array4DB and getCategoryList report failure through null or partial results, while
 * json2Array and inStream2String throw.
 */
package cn.ixdenix.suizuguan;

import android.util.Log;

import cn.ixdenix.suizuguan.bean.CategoryInfo;
import cn.ixdenix.suizuguan.bean.Wallpaper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端API，从服务器访问数据，并将其返回；
 * 
 */
public class ClientAPI {
	private static final String TAG = "ClientAPI";

	// Handler.what
	public static final int GET_CATEGORYINFO_SUCCESS = 1001;

	/**
	 * 访问给定的url路径，获得数据
	 * 
	 * @param accessUrl
	 *            访问的路径
	 * @return 返回服务器上的数据，失败时返回null
	 */
	public static String accessData(String accessUrl) {
		// A new client is built for each call, and the finally block shuts its connection manager
		// down, so no connection is reused between calls.
		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet get = new HttpGet(accessUrl);
			HttpResponse response = client.execute(get);
			// 如果请求成功的话
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				// A null stream is only logged; the following inStream2String call then throws,
				// and the catch blocks turn that into the null return at the end.
				if (is == null) {
					Log.e(TAG, "从服务器中未获取到任何信息");
				}
				// 将输入流转换为字符串
				return inStream2String(is);
			} else {
				// Any status other than 200 is only logged and falls through to the null return.
				Log.i(TAG,
						"响应码是：" + response.getStatusLine().getStatusCode());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// This broad catch means any failure ends in the null return below, including a
			// malformed URL rejected by the HttpGet constructor.
			e.printStackTrace();
		} finally {
			// 关闭连接，释放套接字
			client.getConnectionManager().shutdown();
		}
		// Reached on a non-200 status or any exception, so callers must treat null as "no data".
		return null;
	}

	/**
	 * 将输入流转换为字符串
	 * 
	 * @param in
	 *            输入流
	 * @return 转换后的字符串
	 */
	public static String inStream2String(InputStream in) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int len = 0;
		byte[] buffer = new byte[4096];
		// Reads in 4096-byte chunks until read returns -1, so the whole stream is consumed before
		// decoding.
		while ((len = in.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		// Bytes are decoded with the platform default charset.
		return new String(baos.toByteArray());
	}

	/**
	 * 将json数据解析为壁纸路径数组，解析异常时抛出RuntimeException；<br>
	 * 
	 * @param jsonStr
	 *            json格式的壁纸路径数据
	 * @return 返回当前壁纸路径数组；
	 */
	public static String[] json2Array(String jsonStr) {
		try {
			// The input must be a JSON array of objects that each hold a string wPath; any other
			// shape throws JSONException, which is rethrown unchecked. For example,
			// [{"wPath":"1/a.jpg"}] gives {"1/a.jpg"}.
			JSONArray jsonArray = new JSONArray(jsonStr);
			String[] returnArray = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				returnArray[i] = obj.getString("wPath");
			}
			return returnArray;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * 将json数据解析为按分类编号分组的壁纸列表<br>
	 * 若某分类的wPaths为"null"，则该分类对应的值为null<br>
	 * 
	 * @param jsonStr
	 *            json数据
	 * @return 返回多个分类的壁纸列表
	 */
	public static HashMap<String, ArrayList<Wallpaper>> json2Array4DB(
			String jsonStr) {
		HashMap<String, ArrayList<Wallpaper>> returnWallpaperMaps = null;
		try {
			// If this outer parse fails, the method returns null; if a later element fails, the
			// map built so far is returned.
			JSONArray cArray = new JSONArray(jsonStr);
			int size = cArray.length();
			// 相当于返回结果
			returnWallpaperMaps = new HashMap<String, ArrayList<Wallpaper>>();
			for (int i = 0; i < size; i++) {
				JSONObject itemCategory = cArray.getJSONObject(i);
				String categoryCode = itemCategory.getString("categoryCode");
				// The literal string "null" maps the code to a null value explicitly, so the key
				// is present but has no list.
				if (itemCategory.getString("wPaths").equals("null")) {
					Log.i(TAG, "wPaths equals null");
					returnWallpaperMaps.put(categoryCode, null);
				} else {
					JSONArray wPaths = itemCategory.getJSONArray("wPaths");
					ArrayList<Wallpaper> wallpapers = new ArrayList<Wallpaper>();
					// isNull(0) is also true for an empty array, so an empty list, or one whose
					// first element is null, leaves the code out of the map entirely.
					if (!wPaths.isNull(0)) {
						Log.i(TAG, "SDRG不为空，正在设置值" + categoryCode);
						int pathSize = wPaths.length();
						for (int j = 0; j < pathSize; j++) {
							Wallpaper wallpaper = new Wallpaper();
							JSONObject obj = wPaths.getJSONObject(j);
							// Each element must carry an int id and a string wPath. For example,
							// categoryCode "A" with wPaths [{"id":3,"wPath":"1/x.jpg"}] yields "A"
							// -> one Wallpaper with id 3.
							wallpaper.id = obj.getInt("id");
							wallpaper.wPath = obj.getString("wPath");
							wallpapers.add(wallpaper);
						}
						Log.i(TAG,
								"分类编号：" + categoryCode
										+ wallpapers.toString());
						// 对returnMaps进行设置；
						returnWallpaperMaps.put(categoryCode, wallpapers);
					} else {
						Log.i(TAG, "SDRG为空");
					}
				}
			}
			return returnWallpaperMaps;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnWallpaperMaps;
	}

	/**
	 * 处理json数据，将其封装为客户端list
	 * 
	 * @param jsonStr
	 *            壁纸列表的json数据
	 * @return 返回壁纸列表
	 */
	public static ArrayList<CategoryInfo> getCategoryList(String jsonStr) {
		// 处理JSON数据将其处理为类实体
		ArrayList<CategoryInfo> returnList = null;
		try {
			// The list is created before parsing starts, so the result is never null; on a parse
			// error it holds the categories read before the bad element.
			returnList = new ArrayList<CategoryInfo>();
			JSONArray jsonArray = new JSONArray(jsonStr);
			int arrayLength = jsonArray.length();
			for (int i = 0; i < arrayLength; i++) {
				CategoryInfo item = new CategoryInfo();
				JSONObject categoryItem = jsonArray.getJSONObject(i);
				// Each element needs an int id and string cName, cPath and code; code is what the
				// category screen passes on as the category key.
				item.id = categoryItem.getInt("id");
				item.cName = categoryItem.getString("cName");
				item.cPath = categoryItem.getString("cPath");
				item.code = categoryItem.getString("code");
				returnList.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnList;
	}

}
