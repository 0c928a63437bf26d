/*
 * Shows the wallpaper grid for the one category chosen on the category screen. onCreate reads the
 * category code from the intent and looks up that category's Wallpaper list in the static
 * Images.walls map. A worker thread turns that list into full-size and thumbnail URLs in the
 * static Images arrays, and ImageGridFragment is added afterwards. When the map has no list for
 * the code, a toast is shown, a return to the category screen is posted, and the fragment is still
 * added; when the map itself is null, the fragment is added at once. Nothing is added if a
 * fragment with the tag already exists, so a recreated activity keeps its current one.
 */
package cn.ixdenix.suizuguan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import cn.ixdenix.suizuguan.bean.Images;
import cn.ixdenix.suizuguan.bean.Wallpaper;
import cn.ixdenix.suizuguan.utils.DefUtils;

import java.util.ArrayList;

/**
 * 图片grid的activity，主要是装载fragment
 * 
 */
public class ImageGridActivity extends FragmentActivity {
	private static final String TAG = "ImageGridFragment";

	protected static final int GET_WPATHS_SUCCESS = 120;
	public String[] wallpapers;// 壁纸路径

	private ProgressDialog pd_set_wallpaper_dialog;// 加载数据进度条
	private AsyncTask<Void, Void, Void> loadTask;// 加载当前分类壁纸数据的任务

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPd();
		if (getSupportFragmentManager()
				.findFragmentByTag("ImageGridFragment") == null) {
			final FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// A missing extra gives null, and since the parsed map's keys come from getString,
			// null finds no list.
			String category_code = getIntent().getStringExtra("category_code");

			Log.i(TAG, "请求的分类编号是：" + category_code);
			if (Images.walls != null) {
				Log.i(TAG, "Images.walls不为空！");
				final ArrayList<Wallpaper> wallpapers = Images.walls
						.get(category_code);

				// A code stored with a null value and a code that is absent both take the else
				// branch.
				if (wallpapers != null) {
					Log.i(TAG, wallpapers.toString());

					// setData runs on a background thread and writes the static Images arrays;
					// the fragment, which reads them, is added only after it has run.
					loadTask = new AsyncTask<Void, Void, Void>() {

						@Override
						protected void onPreExecute() {
						}

						@Override
						protected Void doInBackground(Void... params) {
							// 将当前分类的壁纸数据加载到内存中
							setData(wallpapers);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// commitAllowingStateLoss is needed because this callback may run
							// after the activity has saved its state, where commit would throw.
							ft.add(android.R.id.content, new ImageGridFragment(), TAG);
							ft.commitAllowingStateLoss();
						}

					}.execute();
					// Returning here keeps the code below from adding a second fragment; the task
					// adds it when done.
					return;
				} else {
					DefUtils.toast(this,
							getResources().getString(
									R.string.get_category_wallpaper_failed_text));
					// MyHandler later sends the user back to the category screen; execution still
					// continues below and adds the fragment meanwhile.
					new Handler().postAtTime(new MyHandler(), 1500);
				}
			}
			ft.add(android.R.id.content, new ImageGridFragment(), TAG);
			ft.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化进度条对话框
	 */
	private void initPd() {
		// The dialog is built but not shown here; the dismiss calls in onDestroy and
		// DownLoadImagePath only act when it is showing.
		pd_set_wallpaper_dialog = new ProgressDialog(ImageGridActivity.this);
		pd_set_wallpaper_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_set_wallpaper_dialog.setTitle(R.string.settting_wall_dialog_title);
		pd_set_wallpaper_dialog.setMessage(getResources().getString(
				R.string.setting_wall_dialog_text));
		pd_set_wallpaper_dialog.setIcon(R.drawable.set_wall_icon);
		pd_set_wallpaper_dialog.setIndeterminate(false);
		pd_set_wallpaper_dialog.setCancelable(false);
	}

	@Override
	protected void onDestroy() {
		if (loadTask != null) {
			// cancel(false) does not interrupt setData, but a cancelled AsyncTask skips
			// onPostExecute, so no fragment transaction runs on a destroyed activity.
			loadTask.cancel(false);
		}
		if (pd_set_wallpaper_dialog != null
				&& pd_set_wallpaper_dialog.isShowing()) {
			pd_set_wallpaper_dialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 将壁纸列表转换为原图和缩略图的url，并加载到内存中<br>
	 * 
	 * @param wallpaperList
	 *            壁纸集合
	 */
	public void setData(ArrayList<Wallpaper> wallpaperList) {
		int size = wallpaperList.size();
		String[] sm_urls = new String[size];
		String[] nm_urls = new String[size];
		for (int i = 0; i < size; i++) {
			String item = wallpaperList.get(i).wPath;
			// 获得落点前的字符串
			int index = item.indexOf(".");
			String ext = item.substring(index);
			// wallpaper:1/123312312.jpg
			// wallpaper:1/123312312_s.jpg
			sm_urls[i] = "http://wallpaper-server.example:8080/"
					+ item.substring(0, index) + "_s" + ext;
			nm_urls[i] = "http://wallpaper-server.example:8080/" + item;
		}
		// Both arrays have one slot per wallpaper in list order, so index i of the thumbnail array
		// matches index i of the full-size one.
		Images.imageUrls = nm_urls;
		Images.imageThumbUrls = sm_urls;

		Log.i(TAG, "从内存缓存中改变的");
	}

	/**
	 * 下载壁纸路径
	 */
	private class DownLoadImagePath extends AsyncTask<String, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// params[0] is the URL and params[1] must parse as an int, otherwise a
			// NumberFormatException ends the task; json2Array throws on a malformed reply.
			String accessUrl = params[0];
			Integer.parseInt(params[1]);
			String jsonStr = ClientAPI.accessData(accessUrl);
			ClientAPI.json2Array(jsonStr);
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (pd_set_wallpaper_dialog != null
					&& pd_set_wallpaper_dialog.isShowing()) {
				pd_set_wallpaper_dialog.dismiss();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

	}

	class MyHandler implements Runnable {
		@Override
		public void run() {
			// Opens the category list and finishes this screen so it does not stay on the back
			// stack.
			startActivity(new Intent(ImageGridActivity.this,
					MoreWallCategoryActivity.class));
			ImageGridActivity.this.finish();
		}
	}

}
