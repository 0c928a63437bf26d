/*
 * Lists wallpaper categories in a grid and opens the chosen category's wallpapers. onCreate shows
 * a progress notice and starts a background task. The task fetches the category list, trying up to
 * three times, and then the per-category wallpaper map, storing them in categorys and in the
 * static Images.walls. It then messages a main-thread handler, which hides the notice and installs
 * the adapter and click listener; the adapter reads categorys, so it is created only on success.
 * Category icons are downloaded per cell and cached by category id in a map shared by all cells.
 */
package cn.ixdenix.suizuguan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixdenix.suizuguan.bean.CategoryInfo;
import cn.ixdenix.suizuguan.bean.Images;
import cn.ixdenix.suizuguan.utils.DownLoadUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 壁纸分类的activity，将分类封装为GridView；
 * 
 * 
 */
@SuppressLint("HandlerLeak")
public class MoreWallCategoryActivity extends Activity {
	private static final String TAG = "MoreWallCategoryActivity";

	protected static final int GET_CATEGORYINFO_FAILED = 10001;
	protected static final int GET_CATEGORYINFO_SUCCESS = 10002;

	public GridView grid1;
	/**
	 * Set by the background task and read on the main thread only after the success message has
	 * been sent.
	 */
	private List<CategoryInfo> categorys;

	private ProgressBar pb_category_info;
	private TextView tv_pb_notice;
	private Resources res;

	/**
	 * Holds null for an id whose download failed, and getView treats that as a miss and downloads
	 * again.
	 */
	private HashMap<Integer, Bitmap> mCategory_Icon_Caches = new HashMap<Integer, Bitmap>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service);

		res = getResources();
		initView();

		pb_category_info.setVisibility(View.VISIBLE);
		tv_pb_notice.setVisibility(View.VISIBLE);
		tv_pb_notice.setText(res
				.getString(R.string.get_categoryInfo_data_load_toast_text)
				+ "...");
		asyncGetCategoryInfo();
	}

	/**
	 * 异步方式获取分类信息
	 */
	private void asyncGetCategoryInfo() {
		new AsyncTask<String, Void, Void>() {

			@Override
			protected Void doInBackground(String... params) {
				String accessUrl = params[0];

				// The default locale's country code is sent on both requests as countryCode.
				String country = Locale.getDefault().getCountry();

				String jsonStr = null;
				// 最多尝试3次从服务器获取分类数据
				int accessTime = 3;
				// Stops at the first non-empty reply; the logged attempt number counts from 0.
				for (int i = 0; i < accessTime; i++) {
					jsonStr = ClientAPI.accessData(accessUrl + "?countryCode="
							+ country);
					if (jsonStr != null && !"".equals(jsonStr)) {
						break;
					} else {
						Log.i(TAG, "正在尝试第" + i + "次获取数据，获取到的数据是：" + jsonStr);
					}

				}
				if (jsonStr != null && !"".equals(jsonStr)) {
					Log.i(TAG, "jsonStr数据是：" + jsonStr);
					// getCategoryList never returns null, but it may return an empty or partial
					// list.
					categorys = ClientAPI.getCategoryList(jsonStr);
					// 获取各分类的壁纸数据，获取失败时保留原有数据
					String wallsJson = ClientAPI.accessData(
							"http://wallpaper-server.example:8080/wallring/getWallpaperInfo?countryCode="
									+ country);
					// If the wallpaper fetch fails, Images.walls keeps its earlier value; a reply
					// that fails at the top-level parse sets it to null, and ImageGridActivity
					// then adds its grid without converting URLs.
					if (wallsJson != null) {
						Images.walls = ClientAPI.json2Array4DB(wallsJson);
					}
					handler.obtainMessage(GET_CATEGORYINFO_SUCCESS);
					// The handler was created on the main thread along with the activity, so
					// handleMessage runs there and may touch views.
					handler.sendEmptyMessage(GET_CATEGORYINFO_SUCCESS);
				} else {
					handler.obtainMessage(GET_CATEGORYINFO_FAILED);
					handler.sendEmptyMessage(GET_CATEGORYINFO_FAILED);
				}
				return null;
			}

		}.execute(
				"http://wallpaper-server.example:8080/wallring/getCategoryInfo");
	}

	/**
	 * 初始化组件
	 */
	public void initView() {
		pb_category_info = findViewById(R.id.pb_category_info);
		tv_pb_notice = findViewById(R.id.tv_pb_notice);
		grid1 = findViewById(R.id.grid1);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CATEGORYINFO_SUCCESS:
				Log.i(TAG, "数据获取成功了！");
				pb_category_info.setVisibility(View.GONE);
				tv_pb_notice.setVisibility(View.GONE);

				MyGridViewAdapter adapter = new MyGridViewAdapter(
						MoreWallCategoryActivity.this);
				grid1.setAdapter(adapter);

				grid1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long id) {
						Intent intent = new Intent(MoreWallCategoryActivity.this,
								ImageGridActivity.class);

						// position indexes categorys directly; the code becomes the category_code
						// extra that ImageGridActivity looks up in Images.walls.
						intent.putExtra("category_code", categorys.get(position).code);
						startActivity(intent);
					}
				});
				break;
			case GET_CATEGORYINFO_FAILED:
				// Only a toast is shown; the progress notice stays visible and no new fetch is
				// started.
				Toast.makeText(
						MoreWallCategoryActivity.this,
						res.getString(R.string.get_categoryInfo_failed_notice),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 自定义的grid适配器
	 * 
	 */
	class MyGridViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyGridViewAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// categorys is non-null here because the adapter is built only after a success
			// message.
			return categorys.size();
		}

		@Override
		public Object getItem(int position) {
			return categorys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CategoryInfo cInfo = categorys.get(position);
			// Views are reused while scrolling, so a recycled holder may still have a download
			// running for an earlier position; the tag on its image keeps that older icon out.
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.service_item, null);
				ViewHolder holder = new ViewHolder();
				holder.iv = convertView.findViewById(R.id.imageView1);
				holder.tv = convertView.findViewById(R.id.textView1);
				holder.pb = convertView.findViewById(R.id.pb_category_icon);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// cPath is a path relative to the server base.
			String url = "http://wallpaper-server.example:8080/" + cInfo.cPath;

			holder.tv.setText(cInfo.cName);
			int cId = cInfo.id;
			holder.iv.setTag(cId);
			// 优先使用内存缓存中的分类图标
			Bitmap cacheBitmap = mCategory_Icon_Caches.get(cId);
			if (cacheBitmap != null) {
				holder.iv.setImageBitmap(cacheBitmap);
				holder.pb.setVisibility(View.GONE);
			} else {
				holder.pb.setVisibility(View.VISIBLE);
				// Clearing the bitmap stops a recycled cell from showing the previous category's
				// icon while this one loads.
				holder.iv.setImageBitmap(null);
				new DownLoadImage(holder.iv, holder.pb, cId).execute(url);
			}
			return convertView;
		}
	}

	/**
	 * 下载分类图标的异步任务
	 */
	class DownLoadImage extends AsyncTask<String, Void, Bitmap> {
		public ImageView iv;
		public ProgressBar pb;
		private int cId;

		public DownLoadImage(ImageView iv, ProgressBar pb, int cId) {
			this.iv = iv;
			this.pb = pb;
			this.cId = cId;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Runs on the worker thread, and whatever downloadImage returns becomes
			// onPostExecute's argument.
			return DownLoadUtils.downloadImage(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// 下载结束后，就将当前的图片加入到内存缓存中
			mCategory_Icon_Caches.put(cId, result);
			// Compares the boxed tag with the autoboxed cId; on a mismatch, the progress bar is
			// left for the newer task to clear.
			if (result != null && iv.getTag().equals(cId)) {
				iv.setImageBitmap(result);
				pb.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * viewholder
	 * 
	 */
	class ViewHolder {
		public ImageView iv;
		public TextView tv;
		ProgressBar pb;
	}

}
