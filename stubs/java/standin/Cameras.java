// Stand-in data: loads the cameras the stand-in camera SDK and cloud serve (stubs/cameras.json or -Dstandin.cameras).
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Cameras {

	public static class Camera {
		public final String id, name, model, user, password, detailType, rtspHost, rtspUrl;
		public final int channels, rtspPort;
		public final boolean fisheye, online, demo, rtspOnly, ptz;
		public final List<int[]> spans = new ArrayList<int[]>();
		/** HD, BD, Fluent: 1 when the camera offers that stream */
		public final int[] streams = new int[3];
		private final List<Integer> days = new ArrayList<Integer>();

		Camera(JSONObject o) {
			id = o.optString("id");
			name = o.optString("name");
			model = o.optString("model");
			channels = o.optInt("channels", 1);
			user = o.optString("user");
			password = o.optString("password");
			fisheye = o.optBoolean("fisheye");
			detailType = o.optString("detailType");
			rtspUrl = o.optString("rtspUrl");
			URI u = URI.create(rtspUrl);
			rtspHost = u.getHost();
			rtspPort = u.getPort();
			online = o.optBoolean("online", true);
			demo = o.optBoolean("demo");
			rtspOnly = o.optBoolean("rtspOnly");
			ptz = o.optBoolean("ptz");
			JSONArray a = o.optJSONArray("spans");
			for (int i = 0; a != null && i < a.length(); i++) {
				spans.add(new int[] { a.optJSONArray(i).optInt(0), a.optJSONArray(i).optInt(1) });
			}
			a = o.optJSONArray("streams");
			for (int i = 0; a != null && i < 3; i++) {
				streams[i] = a.optInt(i);
			}
			a = o.optJSONArray("days");
			for (int i = 0; a != null && i < a.length(); i++) {
				days.add(a.optInt(i));
			}
		}

		/** The recording spans of the day of c (none on a weekday not in "days"). */
		public List<int[]> spansOn(Calendar c) {
			if (days.isEmpty() || days.contains(c.get(Calendar.DAY_OF_WEEK))) {
				return spans;
			}
			return Collections.emptyList();
		}
	}

	private static String loadedPath;
	private static List<Camera> cameras;

	public static synchronized List<Camera> all() {
		String path = System.getProperty("standin.cameras", "stubs/cameras.json");
		if (!path.equals(loadedPath)) {
			List<Camera> list = new ArrayList<Camera>();
			try {
				InputStream in = new FileInputStream(new File(path));
				byte[] b = new byte[(int) new File(path).length()];
				int n = 0;
				while (n < b.length) {
					n += in.read(b, n, b.length - n);
				}
				in.close();
				JSONArray a = new JSONObject(new String(b, "UTF-8")).getJSONArray("cameras");
				for (int i = 0; i < a.length(); i++) {
					list.add(new Camera(a.getJSONObject(i)));
				}
			} catch (Exception e) {
				throw new IllegalStateException("cannot read cameras from " + path, e);
			}
			cameras = Collections.unmodifiableList(list);
			loadedPath = path;
		}
		return cameras;
	}

	public static Camera find(String id) {
		for (Camera c : all()) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** The camera at the url's host and port (user info and path are not compared). */
	public static Camera findByRtsp(String url) {
		try {
			URI u = URI.create(url);
			for (Camera c : all()) {
				if (c.rtspUrl.equals(url) || (c.rtspHost.equals(u.getHost()) && c.rtspPort == u.getPort())) {
					return c;
				}
			}
		} catch (Exception e) {
			// not a url
		}
		return null;
	}
}
