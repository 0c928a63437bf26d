package cn.ixdenix.suizuguan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.ixdenix.suizuguan.bean.CategoryInfo;
import cn.ixdenix.suizuguan.bean.Wallpaper;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The parsing rules that ClientAPI's comments state.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientAPITest {

	@Test
	public void categoryListKeepsWhatParsedBeforeBadJson() {
		// Input that is not JSON gives an empty list, not null. In the second call, the second
		// object lacks its fields, so parsing stops there and only the first item is kept.
		assertTrue(ClientAPI.getCategoryList("not json").isEmpty());
		ArrayList<CategoryInfo> list = ClientAPI.getCategoryList(
				"[{\"id\":7,\"cName\":\"A\",\"cPath\":\"a.png\",\"code\":\"a\"},{\"id\":8}]");
		assertEquals(1, list.size());
		assertEquals(7, list.get(0).id);
		assertEquals("a.png", list.get(0).cPath);
	}

	@Test
	public void wallpaperMapRules() {
		// Of the four entries, "a" with null wPaths stays as a key mapped to null. "b" with an
		// empty array and "d" with no wPaths are both left out, and "c" maps to its one Wallpaper.
		HashMap<String, ArrayList<Wallpaper>> walls = ClientAPI.json2Array4DB(
				"[{\"categoryCode\":\"a\",\"wPaths\":null},"
						+ "{\"categoryCode\":\"b\",\"wPaths\":[]},"
						+ "{\"categoryCode\":\"c\",\"wPaths\":[{\"id\":3,\"wPath\":\"c/3.jpg\"}]},"
						+ "{\"categoryCode\":\"d\"}]");
		assertTrue(walls.containsKey("a"));
		assertNull(walls.get("a"));
		assertFalse(walls.containsKey("b"));
		assertEquals("c/3.jpg", walls.get("c").get(0).wPath);
		assertEquals(3, walls.get("c").get(0).id);
		assertFalse(walls.containsKey("d"));
		// For the map, input that is not JSON gives null rather than an empty map.
		assertNull(ClientAPI.json2Array4DB("not json"));
	}

	@Test
	public void wallpaperPathsThrowOnBadInput() {
		assertEquals("x/1.jpg", ClientAPI.json2Array("[{\"wPath\":\"x/1.jpg\"}]")[0]);
		try {
			// An item without wPath throws instead of being skipped.
			ClientAPI.json2Array("[{\"id\":1}]");
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void accessDataGivesNullUnlessOk() throws Exception {
		// The finally block destroys the server and waits for it to exit, so port 8080 is free for
		// the next start.
		Process server = StandIn.start();
		try {
			// A missing file gets a 404 from the server, which gives null.
			assertNull(ClientAPI.accessData(
					"http://wallpaper-server.example:8080/no/such/file"));
			assertNotNull(ClientAPI.accessData(
					"http://wallpaper-server.example:8080/categories.txt"));
		} finally {
			server.destroy();
			server.waitFor();
		}
	}
}
