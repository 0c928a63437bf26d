/*
 * Shows the current category's thumbnails in a three-column grid and downloads each missing one in
 * the background. onCreateView builds the GridView with an ImageAdapter. getView reuses or creates
 * an ImageView, tags it with its position and shows the cached bitmap; when none is cached it
 * starts a DownLoadThumb. That task stores its result in the shared position-keyed cache on the
 * main thread. It sets the image only if the view's tag still matches, so a recycled view never
 * gets a stale picture.
 */
package cn.ixdenix.suizuguan;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.ixdenix.suizuguan.bean.Images;
import cn.ixdenix.suizuguan.utils.DownLoadUtils;

import java.util.HashMap;

/**
 * 壁纸缩略图的grid，缩略图在后台下载
 * 
 */
public class ImageGridFragment extends Fragment {
	/**
	 * The array reference is read once, when the fragment is created, so a later reassignment of
	 * Images.imageThumbUrls is not seen here; a null array gives an empty grid.
	 */
	private String[] thumbUrls = Images.imageThumbUrls;
	/**
	 * A failed download stores null under its position, which reads the same as a missing entry,
	 * so getView tries that position again on its next bind.
	 */
	private HashMap<Integer, Bitmap> mThumb_Caches = new HashMap<Integer, Bitmap>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(3);
		grid.setAdapter(new ImageAdapter());
		return grid;
	}

	/**
	 * 缩略图适配器
	 */
	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return thumbUrls == null ? 0 : thumbUrls.length;
		}

		@Override
		public Object getItem(int position) {
			return thumbUrls[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = (ImageView) convertView;
			if (iv == null) {
				iv = new ImageView(getActivity());
				iv.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, 240));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setBackgroundColor(Color.DKGRAY);
			}
			// 标记当前位置，避免复用的视图收到之前位置的缩略图
			iv.setTag(position);
			Bitmap cacheBitmap = mThumb_Caches.get(position);
			iv.setImageBitmap(cacheBitmap);
			// Each bind of an uncached position starts its own download, so scrolling back before
			// the first task finishes starts a second task for the same URL.
			if (cacheBitmap == null) {
				new DownLoadThumb(iv, position).execute(thumbUrls[position]);
			}
			return iv;
		}
	}

	/**
	 * 下载缩略图的异步任务
	 */
	class DownLoadThumb extends AsyncTask<String, Void, Bitmap> {
		private ImageView iv;
		private int position;

		public DownLoadThumb(ImageView iv, int position) {
			this.iv = iv;
			this.position = position;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return DownLoadUtils.downloadImage(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			mThumb_Caches.put(position, result);
			// The tag holds a boxed Integer, so equals compares position values rather than
			// identity.
			if (iv.getTag().equals(position)) {
				iv.setImageBitmap(result);
			}
		}
	}
}
