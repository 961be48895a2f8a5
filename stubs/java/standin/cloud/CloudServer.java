// Stand-in for the app's cloud service (account, profile, devices, groups, demo cameras, versions): a loopback HTTP server.
package standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.Cameras;

public class CloudServer implements HttpHandler {

	static class Account {
		String pwd, nick = "", real = "";
		Map<String, String> cates = new LinkedHashMap<String, String>();
		int next;
	}

	static class Bind {
		String owner, name, cate = "0", user = "", pwd = "";
	}

	private HttpServer http;
	private ExecutorService pool;
	private final SecureRandom rnd = new SecureRandom();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, String> captchas = new HashMap<String, String>();
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, String[]> resets = new HashMap<String, String[]>();
	private final Map<String, Bind> binds = new LinkedHashMap<String, Bind>();
	private final Map<String, Integer> plays = new HashMap<String, Integer>();

	public static CloudServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		CloudServer s = new CloudServer();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.http.createContext("/", s);
		s.pool = Executors.newCachedThreadPool();
		s.http.setExecutor(s.pool);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		CloudServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("cloud: listening, -Dfreeip.server=http://127.0.0.1:" + s.port() + "/as/");
	}

	static File versionFile() {
		return new File(System.getProperty("standin.version", "stubs/version.json"));
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), sid = "", line;
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null)
			for (String c : cookie.split(";"))
				if (c.trim().startsWith("PHPSESSID="))
					sid = c.trim().substring(10);
		byte[] in = read(ex.getRequestBody()), out;
		String type = "application/json; charset=utf-8";
		int st = 200;
		try {
			if (path.equals("/as/account/getCaptcha")) {
				out = captcha(sid);
				type = "image/png";
				line = out == null ? "refused" : "captcha " + captchas.get(sid);
			} else if (path.startsWith("/files/")) {
				out = file(path.substring(7));
				type = "application/octet-stream";
				line = out == null ? "not found" : out.length + " bytes";
			} else {
				String body = new String(in, "UTF-8").trim();
				Object param = body.isEmpty() ? "" : new JSONObject(body).opt("param");
				JSONObject r;
				synchronized (this) {
					r = path.startsWith("/as/") ? call(path.substring(4), sid, param, ex) : null;
				}
				out = r == null ? null : r.toString().getBytes("UTF-8");
				line = r == null ? "not found" : r.toString();
			}
			if (out == null)
				st = 404;
		} catch (Exception e) {
			st = 400;
			out = null;
			line = e.toString();
		}
		System.out.println("cloud: " + path + " sid=" + sid + " -> " + st + " " + line);
		if (out == null)
			out = new byte[0];
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(st, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	static byte[] read(InputStream is) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = is.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	String id(int n) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < n)
			sb.append(Character.forDigit(rnd.nextInt(n > 6 ? 16 : 10), 16));
		return sb.toString();
	}

	static String arg(Object param, String key) {
		if (param instanceof JSONObject)
			return ((JSONObject) param).optString(key);
		return param == null ? "" : param.toString();
	}

	static JSONObject ok(Object data) throws Exception {
		JSONObject o = new JSONObject().put("code", 0);
		return data == null ? o : o.put("data", data);
	}

	static JSONObject no(int code, String msg) throws Exception {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	synchronized byte[] captcha(String sid) throws IOException {
		if (!sessions.containsKey(sid))
			return null;
		String text = "";
		while (text.length() < 4)
			text += "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(rnd.nextInt(32));
		captchas.put(sid, text);
		BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 40);
		for (int i = 0; i < 6; i++) {
			g.setColor(new Color(rnd.nextInt(200), rnd.nextInt(200), rnd.nextInt(200)));
			g.drawLine(rnd.nextInt(100), rnd.nextInt(40), rnd.nextInt(100), rnd.nextInt(40));
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
		for (int i = 0; i < 4; i++) {
			g.setColor(new Color(rnd.nextInt(150), rnd.nextInt(150), rnd.nextInt(150)));
			g.drawString(text.substring(i, i + 1), 10 + i * 22, 28 + rnd.nextInt(7) - 3);
		}
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	byte[] file(String name) throws Exception {
		File v = versionFile();
		String f = new JSONObject(new String(Files.readAllBytes(v.toPath()), "UTF-8")).optString(LINK);
		return name.equals(f) ? Files.readAllBytes(new File(v.getParentFile(), f).toPath()) : null;
	}

	static final String LINK = "download_link";

	JSONObject device(Cameras.Camera c, Bind b) throws Exception {
		JSONObject o = new JSONObject().put("device_id", c.id).put("device_name", b == null ? c.name : b.name)
				.put("cate_id", b == null ? "0" : b.cate).put("device_modle", c.model)
				.put("if_online", c.online ? "1" : "0").put("device_detail_type", c.detailType);
		return b == null ? o : o.put("local_user", b.user).put("local_pwd", b.pwd);
	}

	JSONArray devices(String acc, int kind) throws Exception {
		JSONArray a = new JSONArray();
		for (Map.Entry<String, Bind> e : binds.entrySet()) {
			Cameras.Camera c = Cameras.find(e.getKey());
			if (c != null && e.getValue().owner.equals(acc) && (kind == 0 || c.fisheye == (kind == 2)))
				a.put(device(c, e.getValue()));
		}
		return a;
	}

	static final String ENDPOINTS = " account/getCookie account/login account/reAuthority account/checkUsername"
			+ " account/signupAdd account/sendForgetPwdMail account/resetPwd user/getUserInfo user/setNickName"
			+ " user/setRealName user/setPassword device/bindDevice device/setDeviceNameAndType device/setDeviceName"
			+ " device/breakDevice device/getAllDevices device/getLocaleDevices device/getVrDevices"
			+ " device/checkDeviceLocalUserPwd snDevice/getDeviceInfoByDid deviceCate/getFenZuList deviceCate/saveFenzu"
			+ " deviceCate/updateFenZu deviceCate/deleteFenZu deviceCate/changDeviceCate testDevice/getDeviceList"
			+ " testDevice/getDeviceVideo testDevice/ScanDeviceByName version/pro ";

	JSONObject call(String ep, String sid, Object p, HttpExchange ex) throws Exception {
		if (!ENDPOINTS.contains(" " + ep + " "))
			return null;
		if (ep.equals("account/getCookie")) {
			String s = id(26);
			sessions.put(s, null);
			return ok(s);
		}
		if (ep.equals("version/pro")) {
			JSONObject v = new JSONObject(new String(Files.readAllBytes(versionFile().toPath()), "UTF-8"));
			v.remove("_comment");
			return ok(v.put(LINK, "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/" + v.optString(LINK)));
		}
		if (ep.startsWith("testDevice/")) {
			if (ep.equals("testDevice/getDeviceList")) {
				JSONArray a = new JSONArray();
				for (Cameras.Camera c : Cameras.all())
					if (c.demo)
						a.put(new JSONObject().put("device_name", c.name).put("num", "" + count(c.name))
								.put("is_vr", c.fisheye ? 1 : 0).put("device_type", c.detailType.split("_")[0]));
				return ok(a);
			}
			Cameras.Camera d = null;
			for (Cameras.Camera c : Cameras.all())
				if (c.demo && c.name.equals(arg(p, "device_name")))
					d = c;
			if (d == null)
				return no(1, "no such demo device");
			if (ep.equals("testDevice/ScanDeviceByName")) {
				plays.put(d.name, count(d.name) + 1);
				return ok(null);
			}
			return ok(new JSONObject().put("url", d.rtspUrl));
		}
		if (ep.equals("snDevice/getDeviceInfoByDid")) {
			Cameras.Camera c = Cameras.find(arg(p, "device_id"));
			return c == null ? no(1, "no such device") : ok(device(c, null));
		}
		if (ep.equals("device/checkDeviceLocalUserPwd")) {
			Cameras.Camera c = Cameras.find(arg(p, "device_id"));
			if (c == null)
				return no(1, "no such device");
			if (!c.user.equals(arg(p, "local_user")) || !c.password.equals(arg(p, "local_pwd")))
				return no(1, "wrong device user name or password");
			Bind b = binds.get(c.id);
			if (b != null && b.owner.equals(sessions.get(sid))) {
				b.user = c.user;
				b.pwd = c.password;
			}
			return ok(null);
		}
		if (!sessions.containsKey(sid))
			return no(800, "session expired");
		String user = arg(p, "user_name");
		Account a = accounts.get(user);
		if (ep.equals("account/checkUsername"))
			return a != null ? no(1, "this e-mail is already registered") : ok(null);
		if (ep.equals("account/signupAdd")) {
			String cap = captchas.get(sid);
			if (cap == null || !cap.equalsIgnoreCase(arg(p, "captcha")))
				return no(184, "wrong captcha");
			if (a != null)
				return no(1, "this e-mail is already registered");
			if (user.isEmpty() || arg(p, "password").isEmpty())
				return no(1, "user name and password required");
			a = new Account();
			a.pwd = arg(p, "password");
			a.cates.put("0", "Default");
			accounts.put(user, a);
			captchas.remove(sid);
			return ok(null);
		}
		if (ep.equals("account/login") || ep.equals("account/reAuthority")) {
			if (a == null || !a.pwd.equals(arg(p, "password")))
				return no(1, "wrong user name or password");
			sessions.put(sid, user);
			if (ep.equals("account/login"))
				return ok(null);
			String s = id(26);
			sessions.put(s, user);
			return ok(s);
		}
		if (ep.equals("account/sendForgetPwdMail")) {
			if (a == null)
				return no(1, "this e-mail is not registered");
			String code = id(6);
			resets.put(user, new String[] { sid, code });
			System.out.println("cloud: reset code for " + user + ": " + code);
			return ok(new JSONObject().put("email_addr", user).put("session_id", sid));
		}
		if (ep.equals("account/resetPwd")) {
			String[] r = resets.get(user);
			if (a == null || r == null || !r[0].equals(arg(p, "session_id")) || !r[1].equals(arg(p, "code")))
				return no(184, "wrong code");
			a.pwd = arg(p, "password");
			resets.remove(user);
			return ok(null);
		}
		String acc = sessions.get(sid);
		if (acc == null)
			return no(800, "not logged in");
		a = accounts.get(acc);
		if (ep.equals("user/getUserInfo"))
			return ok(new JSONObject().put("email_addr", acc).put("email_check", "0").put("phone_number", "")
					.put("real_name", a.real).put("nickname", a.nick).put("user_img", ""));
		if (ep.equals("user/setNickName")) {
			a.nick = arg(p, "nickname");
			return ok(null);
		}
		if (ep.equals("user/setRealName")) {
			a.real = arg(p, "real_name");
			return ok(null);
		}
		if (ep.equals("user/setPassword")) {
			if (!a.pwd.equals(arg(p, "old_pwd")))
				return no(1, "old password is wrong");
			a.pwd = arg(p, "new_pwd");
			return ok(null);
		}
		if (ep.equals("device/getAllDevices"))
			return ok(devices(acc, 0));
		if (ep.equals("device/getVrDevices"))
			return ok(devices(acc, 2));
		if (ep.equals("device/getLocaleDevices"))
			return ok(devices(acc, 3));
		if (ep.equals("deviceCate/getFenZuList")) {
			JSONArray l = new JSONArray();
			for (Map.Entry<String, String> e : a.cates.entrySet())
				l.put(new JSONObject().put("cate_id", e.getKey()).put("cate_name", e.getValue()));
			return ok(l);
		}
		boolean add = ep.equals("deviceCate/saveFenzu");
		String cate = add ? "" : arg(p, "cate_id"), name = arg(p, add ? "cat_name" : "cate_name");
		if (add || ep.equals("deviceCate/updateFenZu")) {
			if (!add && (cate.equals("0") || !a.cates.containsKey(cate)))
				return no(1, "this group can't be renamed");
			if (name.trim().isEmpty())
				return no(1, "group name required");
			for (Map.Entry<String, String> e : a.cates.entrySet())
				if (e.getValue().equals(name) && !e.getKey().equals(cate))
					return no(1, "a group with this name exists");
			a.cates.put(add ? "" + ++a.next : cate, name);
			return ok(null);
		}
		if (ep.equals("deviceCate/deleteFenZu")) {
			if (cate.equals("0") || a.cates.remove(cate) == null)
				return no(1, "this group can't be deleted");
			for (Bind b : binds.values())
				if (b.owner.equals(acc) && b.cate.equals(cate))
					b.cate = "0";
			return ok(null);
		}
		String did = arg(p, "device_id");
		Cameras.Camera c = Cameras.find(did);
		Bind b = binds.get(did);
		if (ep.equals("device/bindDevice")) {
			if (c == null)
				return no(1, "no such device");
			if (b != null && !b.owner.equals(acc))
				return no(1, "this device is bound to another account");
			if (b == null) {
				b = new Bind();
				b.owner = acc;
				b.name = c.name;
				binds.put(did, b);
			}
			b.user = arg(p, "local_user");
			b.pwd = arg(p, "local_pwd");
			return ok(null);
		}
		if (b == null || !b.owner.equals(acc))
			return no(1, "no such device in this account");
		if (ep.equals("device/breakDevice")) {
			binds.remove(did);
			return ok(null);
		}
		if (ep.equals("device/setDeviceName") || ep.equals("device/setDeviceNameAndType")) {
			if (arg(p, "device_name").trim().isEmpty())
				return no(1, "device name required");
			if (ep.endsWith("AndType") && !a.cates.containsKey(cate))
				return no(1, "no such group");
			b.name = arg(p, "device_name");
			if (ep.endsWith("AndType"))
				b.cate = cate;
			return ok(null);
		}
		if (!a.cates.containsKey(cate))
			return no(1, "no such group");
		b.cate = cate;
		return ok(null);
	}

	int count(String name) {
		Integer n = plays.get(name);
		return n == null ? 0 : n;
	}
}
