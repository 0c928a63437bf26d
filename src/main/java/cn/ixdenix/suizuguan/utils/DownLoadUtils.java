/*
 * Fetches an image over HTTP with a new Apache client for each call and decodes the body into a
 * Bitmap. It returns null on a non-200 status, on any exception, or when decoding fails.
 */
package cn.ixdenix.suizuguan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载工具
 * 
 */
public class DownLoadUtils {
	/**
	 * 下载给定url的图片
	 * 
	 * @param url
	 *            图片的路径
	 * @return 返回图片，失败时返回null
	 */
	public static Bitmap downloadImage(String url) {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			// Any status other than 200 falls through to the final return of null.
			if (response.getStatusLine().getStatusCode() == 200) {
				// The return value is fully decoded before the finally block shuts the connection
				// manager down.
				return BitmapFactory.decodeStream(response.getEntity()
						.getContent());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关闭连接，释放套接字
			client.getConnectionManager().shutdown();
		}
		return null;
	}
}
