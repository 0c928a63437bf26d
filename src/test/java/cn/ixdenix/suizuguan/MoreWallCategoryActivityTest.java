package cn.ixdenix.suizuguan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Browsing the categories and opening one, against the stand-in server with its sample data in
 * stubs/data.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreWallCategoryActivityTest {
	/**
	 * The categories in their served order; NAMES[i] pairs with CODES[i].
	 */
	static final String[] NAMES = { "Nature", "City", "Sea", "Space" };
	static final String[] CODES = { "nature", "city", "sea", "space" };

	static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandIn.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.destroy();
		server.waitFor();
	}

	/**
	 * Returns only after both waves have run, so grid1 already holds its items with their icons
	 * set.
	 */
	static MoreWallCategoryActivity launch() throws Exception {
		MoreWallCategoryActivity activity = Robolectric
				.buildActivity(MoreWallCategoryActivity.class).setup().get();
		StandIn.settle(); // the categories
		StandIn.settle(); // the icons of the grid's items
		return activity;
	}

	static int iconColour(View item) {
		ImageView iv = (ImageView) item;
		// Only the top-left pixel is compared, so two sample files are told apart only if that
		// pixel differs.
		return ((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void showsCategoriesWithTheirIcons() throws Exception {
		// the loading task is held back until the loading state is seen
		ArrayList<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		MoreWallCategoryActivity activity = Robolectric
				.buildActivity(MoreWallCategoryActivity.class).setup().get();
		// The executor is restored before the replay, so tasks started by the held ones run
		// normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		TextView notice = activity.findViewById(R.id.tv_pb_notice);
		assertEquals(View.VISIBLE,
				activity.findViewById(R.id.pb_category_info).getVisibility());
		assertEquals(activity.getString(
				R.string.get_categoryInfo_data_load_toast_text) + "...",
				notice.getText().toString());

		// The held tasks run now, then two settles follow, as in launch.
		held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
		StandIn.settle();
		StandIn.settle();
		assertEquals(View.GONE, notice.getVisibility());
		GridView grid = activity.grid1;
		// getChildCount counts only laid-out children, so this relies on all four items fitting on
		// screen.
		assertEquals(NAMES.length, grid.getChildCount());
		for (int i = 0; i < NAMES.length; i++) {
			View item = grid.getChildAt(i);
			assertEquals(NAMES[i], ((TextView) item.findViewById(R.id.textView1))
					.getText().toString());
			assertEquals(StandIn.colour("icon/" + CODES[i] + ".png"),
					iconColour(item.findViewById(R.id.imageView1)));
			assertEquals(View.GONE,
					item.findViewById(R.id.pb_category_icon).getVisibility());
		}
	}

	@Test
	public void unreachableServerGivesFailedNotice() throws Exception {
		// The server is stopped so the connection fails, and it is restarted in finally so the
		// later tests in the class still have it.
		stopServer();
		try {
			MoreWallCategoryActivity activity = Robolectric
					.buildActivity(MoreWallCategoryActivity.class).setup().get();
			StandIn.settle();
			assertEquals(activity.getString(
					R.string.get_categoryInfo_failed_notice),
					ShadowToast.getTextOfLatestToast());
		} finally {
			startServer();
		}
	}

	@Test
	public void openingCategoryShowsItsThumbnails() throws Exception {
		MoreWallCategoryActivity launcher = launch();
		GridView categories = launcher.grid1;
		// Clicking the first item must start ImageGridActivity with that item's code in the
		// "category_code" extra.
		categories.performItemClick(categories.getChildAt(0), 0, 0);
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(ImageGridActivity.class.getName(),
				intent.getComponent().getClassName());
		assertEquals(CODES[0], intent.getStringExtra("category_code"));

		// a slow background: the category's data is set only after the screen is up
		ArrayList<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ImageGridActivity activity = Robolectric
				.buildActivity(ImageGridActivity.class, intent).setup().get();
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
		StandIn.settle();
		StandIn.settle();
		GridView grid = (GridView) ((ViewGroup) activity
				.getSupportFragmentManager()
				.findFragmentByTag("ImageGridFragment").getView()).getChildAt(0);
		// The nature category has three thumbnails, named 1_s to 3_s, so three cells are expected.
		assertEquals(3, grid.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(StandIn.colour("wallpaper/nature/" + (i + 1) + "_s.png"),
					iconColour(grid.getChildAt(i)));
		}
	}

	@Test
	public void categoryWithoutWallpapersGoesBack() throws Exception {
		launch();
		// Space, CODES[3], has no wallpapers. Opening it after launch() has loaded the data must
		// show the failure toast.
		Intent intent = new Intent().putExtra("category_code", CODES[3]);
		ImageGridActivity activity = Robolectric
				.buildActivity(ImageGridActivity.class, intent).setup().get();
		assertEquals(activity.getString(
				R.string.get_category_wallpaper_failed_text),
				ShadowToast.getTextOfLatestToast());

		// Moving the main looper 1.5 s ahead runs whatever was posted within that time. This must
		// include going back to the categories screen and finishing.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(MoreWallCategoryActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent()
						.getClassName());
		assertTrue(activity.isFinishing());
	}
}
